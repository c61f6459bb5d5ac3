package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling list of Components laid out one after another, either top to bottom (orientation 0)
 * or left to right (orientation 1), which keeps one focusable item selected.
 */
public class ListLayout extends Element
{ 
	public int originX;
	public int originY;

	//the dimensions of the drawable area - items beyond this area are hidden
	public int viewWidth;
	public int viewHeight;

	public int orientation;
	public boolean wrap;
	public Vector items;
	public int selectedIndex;
	
	private int[] targetIds;
	public int offsetX;
	public int offsetY;
	private int lastVisibleCount;
		
	/**
	 * The fields are read in a fixed order, so the stream must match it exactly. The item list and
	 * the scroll offsets always start empty.
	 */
	public void load (DataReader dr) throws Exception
	{
		inLayer = true;

		objectId = dr.readInt();
		originX = dr.readInt();
		originY = dr.readInt();
		viewWidth = dr.readInt();
		viewHeight = dr.readInt();
		layer = dr.readInt();

		active = dr.readBoolean();
		orientation = dr.readInt();
		wrap = dr.readBoolean();
		selectedIndex = dr.readInt();
	
		if (!GameController.soundOn) { System.gc(); }

		int targetCount = dr.readInt();
		// With a count of zero or less, targetIds stays null and notifyTargets sends nothing.
		if (0 < targetCount)
		{
			targetIds = new int[targetCount];
			for (int i = 0; i < targetCount; i++)
			{
				targetIds[i] = dr.readInt();
			}
		}
		
		items = new Vector();
		
		offsetX = 0;
		offsetY = 0;
		lastVisibleCount = 0;
	}
	
	/**
	 * Items get ticked only while the list is active.
	 */
	public void update () throws Exception
	{
		if (active)
		{
			int len = items.size();
			for (int i = 0; i < len; i++)
			{
				Component c = (Component)items.elementAt(i);
				c.tick();
			}		
		}
	}
	
	/**
	 * The selected item sees the key first. The list scrolls only when the item returns true, and
	 * only for the arrow keys of its own axis. Returns true if nobody consumed the key.
	 */
	public final boolean onKeyPressed (int key) throws Exception
	{
		boolean doDefault = true;
		
		if (active)
		{
			if (0 != items.size())
			{
				// This assumes selectedIndex lies within the list whenever the list is not empty.
				Component c = (Component) items.elementAt(selectedIndex);
				if (null != c) { doDefault = c.onKey(key); }
			}
			
			//if the item hasn't handled the event, then we can scroll the list
			if (doDefault)
			{
				switch (key)
				{
				case Canvas.UP:				
				case Canvas.KEY_NUM2:
					if (0 == orientation) { selectPrevious(); doDefault = false; }
					break;
				case Canvas.LEFT:
				case Canvas.KEY_NUM4:
					if (1 == orientation) { selectPrevious(); doDefault = false; }
					break;
				case Canvas.RIGHT:
				case Canvas.KEY_NUM6:
					if (1 == orientation) { selectNext(); doDefault = false; }
					break;
				case Canvas.DOWN:
				case Canvas.KEY_NUM8:
					if (0 == orientation) { selectNext(); doDefault = false; }
					break;
				}
			}
		}
		return doDefault;
	}	
	
	/**
	 * Fires event (5, 1) carrying the visible count whenever the number of drawn items differs
	 * from the previous paint. The very first paint with at least one visible item therefore
	 * reports.
	 */
	public final void paint (Graphics g) throws Exception
	{
		if (active)
		{
			int curCount = 0;
			for (int i = 0; i < items.size(); i++)
			{
				Component c = (Component) items.elementAt(i);
				
				//only items lying fully inside the list area are drawn, offset by the list origin
				if ((0 <= c.posX) && (viewWidth >= c.posX + c.width) && (0 <= c.posY) && (viewHeight >= c.posY + c.height))
				{
					c.paint(g, originX, originY);
					++curCount;
				}
			}
			if (curCount != lastVisibleCount)
			{
				notifyTargets(new GameEvent(5, 1, objectId, curCount));
				lastVisibleCount = curCount;
			}
		}
	}
	
	/**
	 * Returns -1 when nothing is selected or the slot holds null.
	 */
	public final int getSelectedId()
	{
		int retVal = -1;
		if (0 <= selectedIndex)
		{
			Element e = (Element) items.elementAt(selectedIndex);
			retVal = (null != e) ? e.objectId : -1;
		}
		return retVal;
	}	
	
	/**
	 * Each new item is placed at the running offset, which then grows by the item's height
	 * (vertical) or width (horizontal). For example, items 20 and 30 high land at y=0 and y=20,
	 * and offsetY ends at 50.
	 */
	public final void addItem (Component c) throws Exception
	{
		items.addElement(c);

		// The first focusable item added becomes the selection if none was set; otherwise the
		// item landing on the preset selection takes the focus.
		if ((0 > selectedIndex) && c.focus())
		{
			selectedIndex = items.size() - 1;
		}
		else if (items.size() - 1 == selectedIndex)
		{
			c.focus();
		}

		c.setX(offsetX);
		c.setY(offsetY);
		c.orientation = orientation;
		if (0 == orientation)
		{
			offsetY += c.height;
		}
		else if (1 == orientation)
		{
			offsetX += c.width;
		}
		
		// Event (5, 0) reports the new item count.
		notifyTargets(new GameEvent(5, 0, objectId, items.size()));
	}

	/**
	 * Searches from the end, so when ids repeat, the last matching item wins. Returns null if
	 * there is no match.
	 */
	public final Component findItemById (int itemId)
	{
		Component retVal = null;
		int len = items.size();
		for (int i = len - 1; (0 <= i) && (null == retVal); i--)
		{
			retVal = (Component) items.elementAt(i);
			if ((null != retVal) && (retVal.objectId != itemId))
			{
				retVal = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Targets are looked up by id on every call. Ids with no matching element are skipped.
	 */
	public final void notifyTargets (GameEvent event) throws Exception
	{
		if (null != targetIds)
		{
			int len = targetIds.length;
			for (int i = 0; i < len; i++)
			{
				Element e = GameContext.display.findObject(targetIds[i]);
				if (null != e) { e.handleEvent(event); }
			}		
		}
	}
	
	/**
	 * Moves focus to the previous focusable item, blurring the current one first. With wrap the
	 * search circles back to where it started. Without wrap it stops at index 0.
	 */
	private void selectPrevious () throws Exception
	{
		boolean success = false;
		Component c = null;
		
		int baseIndex;
		int len = items.size();
		int startIndex = selectedIndex;
		// An empty list has nothing to select.
		if (0 == len)
		{
			return;
		}
		
		// Nothing is selected, so the search starts at 0.
		if (-1 < selectedIndex)
		{
			//get the current item so we can deactivate it
			c = (Component) items.elementAt(selectedIndex);
			c.blur();
		}
		else
		{
			selectedIndex = 0;
		}

		//the search stops when it comes back to this index
		baseIndex = wrap ? selectedIndex : 0;

		//step backwards
		--selectedIndex;
		if (!wrap && (0 > selectedIndex))
		{
			selectedIndex = 0;
		}

		while (!success && (baseIndex != selectedIndex))
		{
			// Wrapping past the start jumps to the last item.
			if (-1 == selectedIndex)
			{
				selectedIndex = wrap ? len - 1 : 0;
			}
			success = (c = (Component) items.elementAt(selectedIndex)).focus();
			if (!success)
			{
				--selectedIndex;
			}
		}

		//the loop may stop on an item it never checked, so check it here
		if (!success)
		{
			success = (c = (Component) items.elementAt(selectedIndex)).focus();
		}

		if (success)
		{
			scrollToPrevious(c);
		}
		// With nothing focusable that way, the item that was left takes the focus back.
		else if (-1 < startIndex)
		{
			selectedIndex = startIndex;
			((Component) items.elementAt(selectedIndex)).focus();
		}
	}
	
	/**
	 * This mirrors selectPrevious. Without wrap the search stops at the last item, and with
	 * nothing selected it starts from the end.
	 */
	private void selectNext () throws Exception
	{
		boolean success = false;
		Component c = null;
		
		int len = items.size();
		int baseIndex;
		int startIndex = selectedIndex;
		// An empty list has nothing to select.
		if (0 == len)
		{
			return;
		}
		
		if (-1 < selectedIndex)
		{
			//get the current item so we can deactivate it
			c = (Component) items.elementAt(selectedIndex);
			c.blur();
		}
		else
		{
			selectedIndex = len - 1;
		}

		//the search stops when it comes back to this index
		baseIndex = wrap ? selectedIndex : len - 1;

		//step forwards
		++selectedIndex;
		if (!wrap && (len <= selectedIndex))
		{
			selectedIndex = len - 1;
		}

		while (!success && (baseIndex != selectedIndex))
		{
			// Wrapping past the end jumps to the first item.
			if (len == selectedIndex)
			{
				selectedIndex = wrap ? 0 : len - 1;
			}
			success = (c = (Component) items.elementAt(selectedIndex)).focus();
			if (!success)
			{
				++selectedIndex;
			}
		}

		//the loop may stop on an item it never checked, so check it here
		if (!success)
		{
			success = (c = (Component) items.elementAt(selectedIndex)).focus();
		}

		if (success)
		{
			scrollToNext(c);
		}
		// With nothing focusable that way, the item that was left takes the focus back.
		else if (-1 < startIndex)
		{
			selectedIndex = startIndex;
			((Component) items.elementAt(selectedIndex)).focus();
		}
	}

	/**
	 * Shifts every item one of its own sizes at a time until c lies fully inside the area, firing
	 * (5, 2) for each shift back and (5, 3) for each shift forward. The loop assumes items of
	 * equal size along the axis, or it may never settle.
	 */
	private void scrollToPrevious (Component c) throws Exception
	{
		int len = items.size();
		Component item = null;
		
		if (0 == orientation)
		{
			while ((0 > c.posY) || (viewHeight < (c.posY + c.height)))
			{
				int oldTop = c.posY;
				int oldBottom = c.posY + c.height;

				for (int i = 0; i < len; i++)
				{
					item = (Component) items.elementAt(i);

					if (viewHeight < oldBottom)
					{						
						item.posY -= item.height;
					}
					//the selected item is above the top edge, so shift the items back down
					else if (0 > oldTop)
					{
						item.posY += item.height;
					}
				}
				
				if (viewHeight < oldBottom)
				{
					notifyTargets(new GameEvent(5, 2, objectId));
				}
				else if (0 > oldTop)
				{
					notifyTargets(new GameEvent(5, 3, objectId));
				}
			}
			
		}
		else if (1 == orientation)
		{
			while ((0 > c.posX) || (viewWidth < (c.posX + c.width)))
			{
				int oldLeft = c.posX;
				int oldRight = c.posX + c.width;

				for (int i = 0; i < len; i++)
				{
					item = (Component) items.elementAt(i);

					if (viewWidth < oldRight)
					{						
						item.posX -= item.width;
					}
					//the selected item is left of the edge, so shift the items back right
					else if (0 > oldLeft)
					{
						item.posX += item.width;
					}
				}
				
				if (viewWidth < oldRight)
				{
					notifyTargets(new GameEvent(5, 2, objectId));
				}
				else if (0 > oldLeft)
				{
					notifyTargets(new GameEvent(5, 3, objectId));
				}
			}
			
		}
	}

	/**
	 * This has the same shifting rule as scrollToPrevious.
	 */
	private void scrollToNext (Component c) throws Exception
	{
		int len = items.size();
		Component item = null;
		
		if (0 == orientation)
		{
			while ((0 > c.posY) || (viewHeight < (c.posY + c.height)))
			{
				int oldTop = c.posY;
				int oldBottom = c.posY + c.height;

				for (int i = 0; i < len; i++)
				{
					item = (Component) items.elementAt(i);

					if (viewHeight < oldBottom)
					{						
						item.posY -= item.height;
					}
					//the selected item is above the top edge, so shift the items back down
					else if (0 > oldTop)
					{
						item.posY += item.height;
					}
				}
				
				if (viewHeight < oldBottom)
				{
					notifyTargets(new GameEvent(5, 2, objectId));
				}
				else if (0 > oldTop)
				{
					notifyTargets(new GameEvent(5, 3, objectId));
				}
			}
		}
		else if (1 == orientation)
		{
			while ((0 > c.posX) || (viewWidth < (c.posX + c.width)))
			{
				int oldLeft = c.posX;
				int oldRight = c.posX + c.width;

				for (int i = 0; i < len; i++)
				{
					item = (Component) items.elementAt(i);

					if (viewWidth < oldRight)
					{						
						item.posX -= item.width;
					}
					//the selected item is left of the edge, so shift the items back right
					else if (0 > oldLeft)
					{
						item.posX += item.width;
					}
				}
				
				if (viewWidth < oldRight)
				{
					notifyTargets(new GameEvent(5, 2, objectId));
				}
				else if (0 > oldLeft)
				{
					notifyTargets(new GameEvent(5, 3, objectId));
				}
			}
		}
	}

	/**
	 * These static helpers find the list by id and do nothing if either the list or the item is
	 * missing.
	 */
	public static final void enableItem (int listId, int itemId)
	{
		ListLayout list = (ListLayout) GameContext.display.findObject(listId);
		if (null != list)
		{
			Component c = list.findItemById(itemId);
			if (null != c)
			{
				c.enable();
			}
		}
	}

	public static final void selectItem (int listId, int itemId) throws Exception
	{
		ListLayout list = (ListLayout) GameContext.display.findObject(listId);
		if (null != list)
		{
			Component c = list.findItemById(itemId);
			if (null != c)
			{
				int itemIndex = list.items.indexOf(c);
				if ((-1 < itemIndex) && (itemIndex != list.selectedIndex) && c.focus())
				{
					// The direction decides which scroll routine runs. A higher index counts as
					// forwards.
					boolean forwards = false;
					
					// This needs a valid current selection. A value of -1 would make elementAt
					// throw.
					Component previous = (Component) list.items.elementAt(list.selectedIndex);
					previous.blur();

					//if the item being focused is higher in the list than the previously selected item, then we are scrolling forwards
					forwards = itemIndex > list.selectedIndex;
					list.selectedIndex = itemIndex;

					if (forwards)
					{
						list.scrollToNext(c);
					}
					else
					{
						list.scrollToPrevious(c);
					}
				}
			}
		}
	}

	public static final void setItemData (int listId, int itemId, Object data)
	{
		ListLayout list = (ListLayout) GameContext.display.findObject(listId);
		if (null != list)
		{
			Component c = list.findItemById(itemId);
			if (null != c)
			{
				c.setText(data);
			}
		}
	}
}
