/*
 * Draws a rectangle element whose position, size, fill flag, layer, active flag and two colors are
 * read from a DataReader in that order. Each color comes from a single readByte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
* Rect shape
*/
public final class RectShape extends Element
{
  public int x;
  public int y;
  public int width;
  public int height;
  public boolean filled;
  public int strokeColor;
  public int fillColor;

  public final void load(final DataReader data) throws Exception
  {
    inLayer = true;
    objectId = data.readInt();
    x = data.readInt();
    y = data.readInt();
    width = data.readInt();
    height = data.readInt();
    filled = data.readBoolean();
    layer = data.readInt();
    active = data.readBoolean();
    strokeColor = data.readByte();
    fillColor = data.readByte();
  }
  
  public final void paint(final Graphics g)
  {
    if(active)
    {
      if(filled)
      {
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
      }
      // The outline is skipped only when the shape is filled and both colors match. Per MIDP,
      // drawRect covers one more pixel than fillRect in each direction.
      if(!filled  ||  strokeColor != fillColor)
      {
        g.setColor(strokeColor);
        g.drawRect(x, y, width, height);
      }
    }
  }
}
