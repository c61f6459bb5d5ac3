/*
 * Draws a single line of text with a font and a color object looked up by id in the display.
 * setText caches the text's pixel width, which wrapText uses to split an over-wide label into
 * copies that each fit a given width. Breaks fall at newlines, at the last space before the
 * overflow, or mid-word when there is no space.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
* TextLabel2
*/
public class TextLabel2 extends Element
{
  public int x;
  public int y;
  public int width;
  public int align;
  public int colorId;
  public String text;

  private Font font;
  private Color color;

  public void load(final DataReader data) throws Exception
  {
    font = GameContext.midlet.getFont();
    inLayer = true;
    objectId = data.readInt();
    // This one id gets the MIDP system face, plain style and small size instead of the midlet
    // font.
    if(objectId == -9199)
      font = Font.getFont(0,0,8);
    setColorId(data.readInt());
    // The font is set first so setText can measure the width.
    setText(Localizer.localize(data.readString()));
    x = data.readInt();
    y = data.readInt();
    align = Element.anchorOf(data.readInt());
    layer = data.readInt();
    active = data.readBoolean();
  }

  public void release() throws Exception
  {
    text = null;
    font = null;
    color = null;
  }

  public void paint(final Graphics g)
  {
    try
    {
      if(active)
      {
        g.setColor(color.rgb);
        g.setFont(font);
        // A null text or color throws here; the catch swallows it and nothing is drawn.
        if(text.equals("LOADING"))
          text = Localizer.localize(text);
        g.drawString(text, x, y, align);
      }
    }
    catch(Exception e)
    {
      String str =  e.getMessage() + " Text " + e.getClass().getName();
    }
  }

  public int getFontHeight()
  {
    int height = 0;

    if(null != font)
      height = font.getHeight();
    return height;
  }

  /**
   * Shares text, font and color with the original and sets objectId to 0.
   */
  public Object copy()
  {
    TextLabel2 copy;

    copy = new TextLabel2();
    copy.inLayer = inLayer;
    copy.objectId = 0;
    copy.colorId = colorId;
    copy.text = text;
    copy.width = width;
    copy.x = x;
    copy.y = y;
    copy.align = align;
    copy.layer = layer;
    copy.active = active;

    copy.font = font;
    copy.color = color;

    return copy;
  }

  public void setColorId(int id)
  {
    colorId = id;
    color   = (Color)GameContext.display.findObject(colorId);
  }

  /**
   * Width becomes 0 when the font or the text is null.
   */
  public void setText(String value)
  {
    text = value;
    if(null != font&&  null != value)
      width = font.stringWidth(text);
    else width = 0;
  }

  public static final void setTextById(final int objId, final String value)
  {
    final TextLabel2 textLabel = (TextLabel2)GameContext.display.findObject(objId);
    if(null != textLabel)
      textLabel.setText(value);
  }

  /**
   * A label that fits is returned as the only element; otherwise the copies are returned and the
   * original is not. Example, with room for ten characters: "hello big world" starts at 14
   * characters, halves to "hello b", grows to "hello big w", overflows, walks back to the space
   * and yields "hello big", then "world".
   */
  public static final Vector wrapText(final TextLabel2 label, final int maxWidth)
  {
    final Vector elements = new Vector();
    if(label.width <= maxWidth)
      elements.addElement(label);
    else
    {
      String rest;
      TextLabel2 item = null;
      int count = (rest = label.text).length() - 1;
      int last = -1;

      // Copies made after this start from the cleared text.
      label.setText(null);
      while(0 < rest.length())
      {
        if(null == item)
          item = (TextLabel2)label.copy();
        item.setText(rest.substring(0, count));

        while(item.width > maxWidth)
          item.setText(rest.substring(0, count >>= 1));

        boolean done = false;
        while(!done)
          {
          final int newline;
          if(-1 < (newline = item.text.indexOf('\n')))
          {
            item.setText(rest.substring(0, newline).trim());
            elements.addElement(item);
            item = null;
            // The next pass starts again from the full remaining text after the newline.
            count = (rest = rest.substring(newline + 1, rest.length())).length();
            done = true;
          }
          else if(count == rest.length())
          {
            item.setText(item.text.trim());
            elements.addElement(item);
            item = null;
            count = ((rest = "")).length();
            done = true;
          }
          else if(item.width > maxWidth)
            {
              // Walks back to the last space before the overflow; with no space the word is cut
              // where it overflows.
              final int fit = last;
              for(; ' ' != rest.charAt(last) && 0 < last; --last);
              final boolean space = ' ' == rest.charAt(last);
              if(!space)
                last = 0 < fit ? fit : 1;
              item.setText(rest.substring(0, last).trim());
              elements.addElement(item);
              item = null;
              count = (rest = rest.substring(space ? last + 1 : last, rest.length())).length();
              done = true;
            }
            else
            {
            last = count;
            item.setText(rest.substring(0, ++count));
          }
        }
      }
    }
    
    return elements;
  }
}
