/*
 * A Panel that cycles its label through a list of localized strings. load reads the count, the
 * starting index and the strings, or disables the selector when the count is zero. Arrow keys step
 * backwards or forwards depending on orientation, and fire always steps forwards; both directions
 * wrap around. Each change updates the label text and reports the new index to the owner through
 * notifyChange.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class OptionSelector extends Panel
{
	private String[] items;
	private int selectedIndex;

	public final void load (DataReader dr) throws Exception
	{
		super.load(dr);
		
		// A count of zero or less leaves items null, disables the selector and sets selectedIndex
		// to -1, so onKey then ignores every key.
		int len = dr.readInt();
		if (0 < len)
		{
			// The starting index comes before the strings and must be within 0 to len-1, because
			// the label is set from items[selectedIndex] straight after the loop.
			selectedIndex = dr.readInt();
			
			items = new String[len];
			for (int i = 0; i < len; i++)
			{
				items[i] = Localizer.localize(dr.readString());
			}
			label.setText(items[selectedIndex]);
		}
		else
		{
			enabled = false;
			selectedIndex = -1;
		}
	}
	
	public final boolean onKey (int key)
	{
		boolean doDefault = true;
		
		if (enabled)
		{
			// Up and down act only when orientation is 1, and left and right only when it is 0; a
			// handled key returns false so the caller skips its default handling.
			switch(key)
			{
			case Canvas.KEY_NUM2:
			case Canvas.UP:
				if (1 == orientation) { selectPrevious(); doDefault = false; }
				break;

			case Canvas.KEY_NUM6:
			case Canvas.RIGHT:
				if (0 == orientation) { selectNext(); doDefault = false; }
				break;

			case Canvas.KEY_NUM4:
			case Canvas.LEFT:
				if (0 == orientation) { selectPrevious(); doDefault = false; }
				break;

			case Canvas.KEY_NUM8:
			case Canvas.DOWN:
				if (1 == orientation) { selectNext(); doDefault = false; }
				break;
				
			// Fire and 5 advance whatever the orientation, so a single key can cycle through every
			// option.
			case Canvas.KEY_NUM5:
			case Canvas.FIRE:
				selectNext(); doDefault = false;
				break;
			}
		}
		return doDefault;
	}
	
	/**
	 * Replaces the array with count null entries and leaves selectedIndex and the label unchanged,
	 * so setItem has to fill the entries before they are shown.
	 */
	public final void setItemCount (int count)
	{
		items = new String[count];
	}
	
	public final void setItem (int index, String text)
	{
		if ((0 <= index) && (index < items.length))
		{
			items[index] = text;
		}
	}	

	/**
	 * Wraps the new index in a GameEvent of type 4, 3, addressed to receiverId and tagged with
	 * senderId, and posts it through the display.
	 */
	public final static void notifyChange (int receiverId, int senderId, int value)
	{
		GameContext.display.postEvent(new GameEvent(4, 3, receiverId, senderId, value));
	}

	public final void setText (Object value)
	{
		if (null != items)
		{
			// value must be an Integer; an index outside 0 to length-1 throws, and a null items
			// array makes the call do nothing.
			int index = ((Integer) value).intValue();
			if ((0 <= index) && (items.length > index))
			{
				selectedIndex = index;
				label.setText(items[selectedIndex]);

				notifyChange(ownerId, objectId, selectedIndex);
			}
			else
			{
				throw new IndexOutOfBoundsException("Setting item state to illegal value: " + index);
			}
		}
	}
	
	private void selectPrevious ()
	{
		//step back, wrapping to the last item
		--selectedIndex;
		if (0 > selectedIndex)
		{
			selectedIndex = items.length - 1;
		}

		label.setText(items[selectedIndex]);
		notifyChange(ownerId, objectId, selectedIndex);
	}
	
	private void selectNext ()
	{
		//step forward, wrapping to the first item
		++selectedIndex;
		if (items.length <= selectedIndex)
		{
			selectedIndex = 0;
		}

		label.setText(items[selectedIndex]);
		notifyChange(ownerId, objectId, selectedIndex);
	}
}
