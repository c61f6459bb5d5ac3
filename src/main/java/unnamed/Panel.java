package unnamed;

import javax.microedition.lcdui.Graphics;

public class Panel extends Component
{
  public TextLabel2 label;
  private Entity mainItem;
  private Entity topItem;
  private Entity bottomItem;
  private int activeValue;
  private int idleValue;
  private int hiddenValue;
  private boolean active;
  private boolean busy;

  /**
   * Stream order is idle, active, hidden colour ids, then label, top, bottom and main item ids; 0
   * means none. Each item is removed from the display list and drawn only through this panel.
   */
  public void readState(final DataReader data) throws Exception
  {
    super.readState(data);
    idleValue   = data.readInt();
    activeValue = data.readInt();
    hiddenValue = data.readInt();

    final int labelId = data.readInt();
    if(0 != labelId)
    {
      label = (TextLabel2)GameContext.display.get(labelId);
      GameContext.display.setActive(label, false);
      label.active = true;
    }

    final int topItemId = data.readInt();
    if(0 != topItemId)
    {
      topItem = (Entity)GameContext.display.get(topItemId);
      GameContext.display.setActive(topItem, false);
      topItem.active = true;
    }

    final int bottomItemId = data.readInt();
    if(0 != bottomItemId)
    {
      bottomItem = (Entity)GameContext.display.get(bottomItemId);
      GameContext.display.setActive(bottomItem, false);
      bottomItem.active = true;
    }

    final int mainItemId = data.readInt();
    if(0 != mainItemId)
    {
      mainItem = (Entity)GameContext.display.get(mainItemId);
      GameContext.display.setActive(mainItem, false);
      mainItem.active = true;
    }
  }

  public final boolean show()
  {
    if(visible)
    {
      active = true;
      Component.showChild(baseY, objectId);
    }
    return active;
  }

  public final void hide()
  {
    if(visible)
    {
      active = false;
      Component.hideChild(baseY, objectId, null);
    }
  }

  public boolean onKey(final int keyCode)
  {
    boolean processed = true;

    if(visible)
    {
      // Keys 8, -7 and 53 activate the panel and report the key as not processed.
      if(8 == keyCode || -7 == keyCode || 53 == keyCode)
      {
        Component.activate(baseY, objectId);
        processed = false;
      }
    }

    return processed;
  }

  /**
   * Main item index animates one frame per tick toward its last frame when active and toward 0
   * otherwise; busy stays true while it moves, which suppresses the label and side items in paint.
   */
  public final void tick()
  {
    busy = false;
    if(visible)
    {
      if(active)
      {
        if(null != label)
          label.setColorId(activeValue);

        if(null != mainItem && mainItem.size() - 1 > mainItem.index)
        {
          ++mainItem.index;
          busy = true;
          return;
        }
      }
      else
      {
        if(null != label)
          label.setColorId(idleValue);

        if(null != mainItem && 0 < mainItem.index)
        {
          --mainItem.index;
          busy = true;
          return;
        }
      }
    }
    else
    {
      if(null != label)
        label.setColorId(hiddenValue);

      if(null != mainItem && 0 < mainItem.index)
      {
        --mainItem.index;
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
        final int itemX = mainItem.x;
        final int itemY = mainItem.y;
        // Position is shifted only for this draw and restored afterwards so the item's stored
        // offsets stay relative to the panel.
        mainItem.x= itemX + indent + xOffset;
        mainItem.y = itemY + rowGap + yOffset;
        mainItem.paint(g);
        mainItem.x = itemX;
        mainItem.y = itemY;
      }

      if(!busy)
      {
        int itemOffset = 0;
        if(null != topItem && active)
        {
          final int itemX = topItem.x;
          final int itemY = topItem.y;
          topItem.x= itemX + indent + xOffset;
          topItem.y= itemY + rowGap + yOffset;
          topItem.paint(g);
          topItem.x= itemX;
          topItem.y= itemY;
          // The label starts after the top item: its own x plus its width.
          itemOffset = itemX + topItem.getWidth();
        }

        if(null != label)
        {
          final int labelX = label.x;
          final int labelY = label.y;
          label.x = labelX + indent + xOffset + itemOffset;
          label.y = labelY + rowGap + yOffset;
          label.paint(g);
          label.x = labelX;
          label.y = labelY;
        }
        if(null != bottomItem && active)
        {
          final int itemX = bottomItem.x;
          final int itemY = bottomItem.y;
          // Bottom item is right aligned, its x read as a margin from the panel's right edge.
          bottomItem.x= xOffset + indent + width - itemX - bottomItem.getWidth();
          bottomItem.y= itemY + rowGap + yOffset;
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
    visible = true;
  }

  public void setText(final Object data)
  {
    label.setText((String)data);
  }
}
