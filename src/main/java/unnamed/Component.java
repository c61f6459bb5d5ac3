package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of a ListLayout. The list places it (posX, posY), gives it its orientation, ticks it,
 * hands it keys and paints it offset by the list origin; the display itself never paints it.
 * Focus changes and activation are reported to the list's owner as events of type 4.
 */
public abstract class Component extends Element
{
	public int posX;
	public int posY;
	public int width;
	public int height;
	public int orientation;
	// Id of the ListLayout holding this item.
	public int ownerId;
	public boolean enabled;

	/**
	 * Stream order is id, list id, width, height, enabled. The item is added to its list here, so
	 * the list must be loaded before it.
	 */
	public void load (DataReader dr) throws Exception
	{
		// Kept out of the display layers; the list paints it with its own offsets.
		inLayer = false;
		objectId = dr.readInt();
		ownerId = dr.readInt();
		width = dr.readInt();
		height = dr.readInt();
		enabled = dr.readBoolean();

		((ListLayout) GameContext.display.findObject(ownerId)).addItem(this);
	}

	public abstract void tick ();

	/**
	 * Returns true if the key was not consumed.
	 */
	public abstract boolean onKey (int key);

	public abstract void paint (Graphics g, int xOffset, int yOffset);

	public abstract void setText (Object data);

	/**
	 * Takes the focus; returns true if the item could take it.
	 */
	public abstract boolean focus ();

	public abstract void blur ();

	public abstract void enable ();

	public final void setX (int x)
	{
		posX = x;
	}

	public final void setY (int y)
	{
		posY = y;
	}

	/**
	 * Event (4, 0): the item took the focus.
	 */
	public static final void notifyFocused (int listId, int itemId)
	{
		GameContext.display.postEvent(new GameEvent(4, 0, listId, itemId));
	}

	/**
	 * Event (4, 1): the item lost the focus.
	 */
	public static final void notifyBlurred (int listId, int itemId, Object data)
	{
		// Only the blur event carries data; focus and choice send the ids alone.
		GameContext.display.postEvent(new GameEvent(4, 1, listId, itemId, data));
	}

	/**
	 * Event (4, 2): the item was chosen.
	 */
	public static final void notifyChosen (int listId, int itemId)
	{
		GameContext.display.postEvent(new GameEvent(4, 2, listId, itemId));
	}
}
