/*
 * Implements a focusable menu entry that takes its label and up to three entities out of the
 * display at load time and paints them itself, relative to its own position. tick moves the main
 * item's frame toward its last frame while focused and back to 0 otherwise, and sets the label
 * color for the current state. paint always draws the main item, but draws the label and the
 * focus-only top and bottom items only when tick left busy false. Choosing keys report to the
 * owner through Component.notifyChosen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Panel extends Component
{
  public TextLabel2 label;
  private Entity mainItem;
  private Entity topItem;
  private Entity bottomItem;
  private int activeColorId;
  private int idleColorId;
  private int hiddenColorId;
  private boolean focused;
  private boolean busy;

  public void load(final DataReader data) throws Exception
  {
    super.load(data);
    idleColorId   = data.readInt();
    activeColorId = data.readInt();
    hiddenColorId = data.readInt();

    // Each id of 0 means that part is absent; ids are read in the order label, top, bottom, main.
    final int labelId = data.readInt();
    if(0 != labelId)
    {
      label = (TextLabel2)GameContext.display.findObject(labelId);
      GameContext.display.removeObject(label, false);
      label.active = true;
    }

    final int topItemId = data.readInt();
    if(0 != topItemId)
    {
      topItem = (Entity)GameContext.display.findObject(topItemId);
      GameContext.display.removeObject(topItem, false);
      topItem.active = true;
    }

    final int bottomItemId = data.readInt();
    if(0 != bottomItemId)
    {
      bottomItem = (Entity)GameContext.display.findObject(bottomItemId);
      GameContext.display.removeObject(bottomItem, false);
      bottomItem.active = true;
    }

    final int mainItemId = data.readInt();
    if(0 != mainItemId)
    {
      mainItem = (Entity)GameContext.display.findObject(mainItemId);
      GameContext.display.removeObject(mainItem, false);
      mainItem.active = true;
    }
  }

  /**
   * When disabled the flag is left as it was, and that value is returned.
   */
  public final boolean focus()
  {
    if(enabled)
    {
      focused = true;
      Component.notifyFocused(ownerId, objectId);
    }
    return focused;
  }

  public final void blur()
  {
    if(enabled)
    {
      focused = false;
      Component.notifyBlurred(ownerId, objectId, null);
    }
  }

  /**
   * Returns false only when enabled and the key is 8, -7 or 53, after notifying the owner; every
   * other case returns true.
   */
  public boolean onKey(final int keyCode)
  {
    boolean processed = true;

    if(enabled)
    {
      if(8 == keyCode || -7 == keyCode || 53 == keyCode)
      {
        Component.notifyChosen(ownerId, objectId);
        processed = false;
      }
    }

    return processed;
  }

  /**
   * Main item index animates one frame per tick toward its last frame when focused and toward 0
   * otherwise; busy stays true while it moves, which suppresses the label and side items in paint.
   */
  public final void tick()
  {
    busy = false;
    if(enabled)
    {
      if(focused)
      {
        if(null != label)
          label.setColorId(activeColorId);

        if(null != mainItem && mainItem.getFrameCount() - 1 > mainItem.frame)
        {
          ++mainItem.frame;
          busy = true;
          return;
        }
      }
      else
      {
        if(null != label)
          label.setColorId(idleColorId);

        if(null != mainItem && 0 < mainItem.frame)
        {
          --mainItem.frame;
          busy = true;
          return;
        }
      }
    }
    else
    {
      if(null != label)
        label.setColorId(hiddenColorId);

      if(null != mainItem && 0 < mainItem.frame)
      {
        --mainItem.frame;
        busy = true;
      }
    }
  }

  public final void paint(final Graphics g, final int xOffset, final int yOffset)
  {
    try
    {
      if(null != mainItem)
      {
        // Coordinates are shifted by the panel position and paint offset only for this draw and
        // then restored, so stored item positions stay relative to the panel.
        final int itemX = mainItem.x;
        final int itemY = mainItem.y;
        mainItem.x= itemX + posX + xOffset;
        mainItem.y = itemY + posY + yOffset;
        mainItem.paint(g);
        mainItem.x = itemX;
        mainItem.y = itemY;
      }

      if(!busy)
      {
        int itemOffset = 0;
        if(null != topItem && focused)
        {
          final int itemX = topItem.x;
          final int itemY = topItem.y;
          topItem.x= itemX + posX + xOffset;
          topItem.y= itemY + posY + yOffset;
          topItem.paint(g);
          topItem.x= itemX;
          topItem.y= itemY;
          // The label is pushed right past the top item: a top item at x 2 with frame width 10
          // moves the label 12 pixels.
          itemOffset = itemX + topItem.getFrameWidth();
        }

        if(null != label)
        {
          final int labelX = label.x;
          final int labelY = label.y;
          label.x = labelX + posX + xOffset + itemOffset;
          label.y = labelY + posY + yOffset;
          label.paint(g);
          label.x = labelX;
          label.y = labelY;
        }
        if(null != bottomItem && focused)
        {
          final int itemX = bottomItem.x;
          final int itemY = bottomItem.y;
          // The bottom item's x counts as an inset from the panel's right edge: with width 100,
          // itemX 4 and frame width 8, it is drawn at xOffset + posX + 88.
          bottomItem.x= xOffset + posX + width - itemX - bottomItem.getFrameWidth();
          bottomItem.y= itemY + posY + yOffset;
          bottomItem.paint(g);
          bottomItem.x= itemX;
          bottomItem.y= itemY;
        }
      }
    }
    catch (Exception e) {}
  }

  public final void enable()
  {
    enabled = true;
  }

  /**
   * Needs a label; the data must be a String.
   */
  public void setText(final Object data)
  {
    label.setText((String)data);
  }
}
