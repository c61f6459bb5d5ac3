package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A label drawn with a bitmap font looked up by colorId. Lines break at spaces once the text is
 * wider than the screen minus 10.
 */
public final class TextLabel extends TextLabel2
{
	private int spacing;
	private BitmapFont bitmapFont;
	private int marginFlag;
	
	public final void load (DataReader dr) throws Exception
	{
		super.load(dr);
		
		spacing = dr.readInt();
		// MIN_VALUE means the spacing is unset and counts as 0.
		if (Integer.MIN_VALUE == spacing)
		{
			spacing = 0;
		}
		width = measureText(text);
		
		// The margin flag is optional, and running past the end of the data leaves it at 0.
		try
		{
			marginFlag = dr.readInt();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			//no other data
		}
	}

	public final void release () throws Exception
	{
		super.release();
		
		// The font is cleared when entering. It is set again only by setColorId, and until then
		// paint draws nothing.
		bitmapFont = null;
	}
	
	public final void paint (Graphics g)
	{
		boolean popText = false;
		
		if (active && (null != bitmapFont) && (null != text))
		{
			// The literal "LOADING" is localized only for this draw and restored at the end, so
			// later equality checks still match.
			if (text.equals("LOADING"))
			{
				popText = true;
				text = Localizer.localize(text);
			}
			width = measureText(text);

			int len = text.length();
			int dx = x;
			int dy = this.y;
			char nextChar = 0;
			int wordAddfontSet = 0;
			int wordAdd = 0;
			
			switch(align)
			{
			case Graphics.HCENTER | Graphics.TOP:
				dx -= width >> 1;
				break;

			case Graphics.RIGHT | Graphics.TOP:
				dx -= width;
				break;
			}


			try
			{
				// Centring or right-aligning can push the text off the left edge. It is clamped to
				// 4, or to 12 when the flag is 1.
				if (dx <= 0)
				{
					dx = 4;
				}

				//keep a wider left margin when the margin flag is set
				if (marginFlag == 1 && dx < 12)
				{
					dx = 12;
				}

				int initialdx = dx;
				Image img = null;

				for (int i = 0; i < len; i++)
				{
					char c = text.charAt(i);
					int spaceIndex = bitmapFont.indexOfChar(' ');
					int spaceWidth = bitmapFont.widths[spaceIndex];

					int maxWidth = GameContext.display.getWidth();

					//when the text is wider than the screen, break the line before a word that would not fit
					if (width > maxWidth - 10)
					{
						if (' ' == c)
						{
							int wordWidth = 0;
							int ahead = 0;

							// The next word's width is measured ahead. Text that ends in a space
							// makes charAt throw, and the catch below ends the draw.
							nextChar = text.charAt(i + ahead + 1);

							while (((i + ahead + 2 < text.length()) && (nextChar != ' ')))
							{
								int index = 0;
								ahead++;
								nextChar = text.charAt(i + ahead + 1);
								index = bitmapFont.indexOfChar(nextChar);
								// A character missing from the font is not drawn, so it adds no width.
								if (-1 < index)
									wordWidth = wordWidth + bitmapFont.widths[index] + spacing;
							}

							if (dx + wordWidth >= maxWidth - 10)
							{
								dx = initialdx - spaceWidth;
								dy += getFontHeight();
								dy += 3;
							}
						}
					}

					img = null;

					// Each glyph gets up to three tries. If all fail, the character is skipped
					// without advancing.
					for (int retries = 0; (retries < 3) && (null == img); retries++)
					{
						try
						{
							img = bitmapFont.getFrame(c);
						}
						catch(Exception ex)
						{
							new StringBuffer().append("LV ").append(ex.getClass().getName()).toString();
						}
					}

					if (null != img)
					{
						//if the character's font index is higher than 43, then move it up by 3 pixels
						if (43 < bitmapFont.indexOfChar(c))
						{
							dy -= 3;
						}

						g.drawImage(img, dx, dy, Graphics.LEFT | Graphics.TOP);
						dx += bitmapFont.widths[bitmapFont.indexOfChar(c)] + spacing;

						//move the raised character's baseline back down
						if (43 < bitmapFont.indexOfChar(c))
						{
							dy += 3;
						}
					}
				}
			}
			catch(Throwable t)
			{
			}

		}

		if (popText) { text = "LOADING"; }
	}

	public final int getFontHeight ()
	{
		int retVal = 0;
		if( null != bitmapFont )
			retVal = bitmapFont.getFrameHeight();
		return retVal;
	}
		
	public final Object copy ()
	{
		TextLabel retVal = new TextLabel();

		retVal.inLayer = inLayer;
		// The copy gets id 0 and does not carry marginFlag over.
		retVal.objectId = 0;
		retVal.colorId = colorId;
		retVal.text = text;
		retVal.width = width;
		retVal.x = x;
		retVal.y = y;
		retVal.align = align;
		retVal.layer = layer;
		
		retVal.active = active;
		
		retVal.spacing = spacing;
		retVal.bitmapFont = bitmapFont;		
		
		return retVal;
	}
	
	public final void setColorId (int id)
	{
		colorId = id;
		bitmapFont = (BitmapFont)GameContext.display.findObject(colorId);
		width = measureText(text);
	}
	
	public final void setText (String value)
	{
		text = value;
		width = measureText(text);
	}
	
	
	/**
	 * Characters missing from the font add nothing. Spacing is added only between characters, so
	 * "ab" measures width(a)+spacing+width(b).
	 */
	private int measureText (String text)
	{
		int retVal = 0;
		
		if ((null != bitmapFont) && (null != text))
		{
			int len = text.length();

			for (int i = 0; i < len; i++)
			{
				char c = text.charAt(i);
				int charIndex = bitmapFont.indexOfChar(c);
				if (-1 < charIndex)
				{
					retVal += bitmapFont.widths[charIndex];
					if ((len - 1) > i)
					{
						retVal += spacing;
					}
				}
			}
		}
		
		return retVal;
	}
}
