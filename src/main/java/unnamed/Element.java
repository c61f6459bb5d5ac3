package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for every display element, loaded from a data file and driven by update, event, paint and
 * key callbacks.
 */
public abstract class Element
{
	public int objectId;
	public int depth;
	public int layer;
	public boolean active;
 	public boolean inLayer;

	public abstract void load(DataReader file)
		throws Exception;

	public void update()
		throws Exception
	{
	}

	/**
	 * Returning true is the default for events; overrides here also always return true.
	 */
	public boolean handleEvent(GameEvent evt)
		throws Exception
	{
		return true;
	}

	public void paint(Graphics canvas)
		throws Exception
	{
	}

	public void release()
		throws Exception
	{
	}

	public boolean onKeyPressed(int keyCode)
		throws Exception
	{
		return true;
	}

	public boolean onKeyReleased(int keyCode)
		throws Exception
	{
		return true;
	}

	/**
	 * Does nothing when no element has this id.
	 */
	public static final void setDepth(int id, int param)
	{
		Element element = GameContext.display.findObject(id);
		if (null != element)
			element.depth = param;
	}

	/**
	 * Returns the Graphics anchor for the given alignment code, or 0 for an unknown code.
	 */
	public static final int anchorOf(int align)
	{
		int anchor = 0;
		switch (align)
		{
			// Known alignment codes are 0 (TOP|LEFT), 1 (TOP|HCENTER) and 2 (TOP|RIGHT); any
			// other code yields 0.
			case 0:	anchor = 20; break;
			case 1:	anchor = 17; break;
			case 2:	anchor = 24; break;
			default: break;
		}
		return anchor;
	}

	/**
	 * Does nothing when no element has this id.
	 */
	public static final void setActive(int id, boolean active)
	{
		Element e = GameContext.display.findObject(id);
		if (null != e)
			e.active = active;
	}
}
