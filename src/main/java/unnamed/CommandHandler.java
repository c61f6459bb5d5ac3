package unnamed;

/**
 * Drives the loading indicator: an Entity whose frames run from empty to full. While a script
 * loads, its frame shows how many of the script's elements have been added so far. The counts
 * are kept here, so they survive an indicator that is not loaded yet; ids with no element are
 * ignored.
 */
public final class CommandHandler
{
	private static int total;
	private static int count;

	private CommandHandler()
	{
	}

	/**
	 * Sets the number of steps that fill the indicator.
	 */
	public static final void setStepTotal (int id, int steps)
	{
		total = steps;
		show(id);
	}

	public static final void setStepsDone (int id, int value)
	{
		count = value;
		show(id);
	}

	/**
	 * Counts one more step done.
	 */
	public static final void addStep (int id)
	{
		count++;
		show(id);
	}

	/**
	 * With F frames, step n of total shows frame n * (F - 1) / total, so the last frame shows once
	 * every step is done.
	 */
	private static void show (int id)
	{
		Entity e = (Entity) GameContext.display.findObject(id);
		// A total of 0 would divide by zero, so nothing changes until a total is set.
		if ((null != e) && (0 < total))
		{
			// Clamped so that a count past the total still shows the last frame.
			int done = (count < total) ? count : total;
			// For example, 11 frames and 3 of 6 steps give 3 * 10 / 6, frame 5.
			e.frame = done * (e.getFrameCount() - 1) / total;
		}
	}
}
