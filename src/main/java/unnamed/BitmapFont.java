/*
 * Loads a bitmap font from a DataReader by cutting one image into frames with
 * GameScreen.splitFrames and pairing each frame with the character at the same position in the
 * charset string. load reads an object id, an image key, an int for splitFrames and then the
 * charset, in that order. getFrame and indexOfChar both rely on charset index i matching
 * frames[i].
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BitmapFont extends Element
{
  public String charset;
  public String imageKey;
  
  public Image[] frames;
  public int[] widths;
  
  public final void load(final DataReader data) throws Exception
  {
    inLayer = false;
    objectId = data.readInt();
    imageKey = data.readString();
    frames = GameScreen.splitFrames(Image.createImage(GameContext.midlet.resolvePath(imageKey)), data.readInt());
    // A null result aborts loading before widths or charset are set.
    if(null == frames)
      throw new IOException("Failed loading font frames.");
    
    widths = new int[frames.length];
    for (int i = 0; i < frames.length; i++)
    {
      widths[i] = frames[i].getWidth();
    }
    charset = data.readString();
  }
  
  public final void release() throws Exception
  {
    charset  = null;
    imageKey = null;
    if(frames != null)
    {
      for (int i = 0; i < frames.length; i++)
      {
        frames[i] = null;
      }
      frames = null;
    }
  }
  
  public final Image getFrame(final char character)
  {
    final int index;
    if(-1 < (index = charset.indexOf(character)))
      return frames[index];
    return null;
  }

  public final int indexOfChar(final char character)
  {
    return charset.indexOf(character);
  }

  /**
   * Takes the first frame's height; an empty frame array gives 0.
   */
  public final int getFrameHeight()
  {
    if(0 != frames.length)
      return frames[0].getHeight();
    return 0;
  }
}
