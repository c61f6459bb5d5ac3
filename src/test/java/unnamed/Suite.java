package unnamed;

import java.io.File;

import org.microemu.app.Headless;

/**
 * Runs the suite in MicroEmulator's headless mode, with the JAD's properties and a record store
 * kept in files under target/, and presses keys on its canvas.
 */
public final class Suite
{
	private Suite()
	{
	}

	/**
	 * Starts the suite; a null locale leaves the language undetected. A fresh start empties the
	 * record store first.
	 */
	public static void start(String locale, boolean fresh) throws Exception
	{
		File home = new File("target/suite-home");
		if (fresh)
			delete(home);
		// The file record store goes under user.home, which this points into target/, so runs stay
		// apart and delete can empty it.
		System.setProperty("user.home", home.getAbsolutePath());
		if (null == locale)
			System.clearProperty("microedition.locale");
		else
			System.setProperty("microedition.locale", locale);
		// The system class loader makes the statics read here the same ones the game sets.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad",
			"target/game.jad", "unnamed.GameApp"});
		// Waits up to 10 s (100 x 100 ms) for the game's controller to exist.
		for (int i = 0; i < 100 && null == GameController.current(); i++)
			Thread.sleep(100);
	}

	/**
	 * Ends the suite as quit does and waits until the display has shut down.
	 */
	public static void stop() throws Exception
	{
		GameContext.display.stop();
		for (int i = 0; i < 100 && null != GameContext.display; i++)
			Thread.sleep(100);
	}

	/**
	 * Waits until the named screen is loaded and takes keys; returns false after the timeout.
	 */
	public static boolean waitFor(String name, int seconds) throws Exception
	{
		// Twenty checks a second at 50 ms each: seconds = 20 gives 400 tries.
		for (int i = 0; i < seconds * 20; i++)
		{
			try
			{
				// The display is read first; once it is null after stop, current() is not
				// consulted.
				GameController c = null == GameContext.display ? null : GameController.current();
				// A screen with input locked is shown but a key pressed then would not be taken.
				if (null != c && null != c.currentScreen && name.equals(c.currentScreen.name) && !c.inputLocked)
					return true;
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				// The engine thread was compacting its objects while this one looked; look again.
			}
			Thread.sleep(50);
		}
		return false;
	}

	public static String screen()
	{
		return GameController.current().currentScreen.name;
	}

	/**
	 * Presses and releases a key as the host reports it.
	 */
	public static void press(int key) throws Exception
	{
		GameDisplay display = GameContext.display;
		display.keyPressed(key);
		// The pauses give the engine thread time to handle each event before the next.
		Thread.sleep(150);
		display.keyReleased(key);
		Thread.sleep(150);
	}

	/**
	 * Starts with a detected language and goes on past the sound question (the first answer), the
	 * splash and the title page.
	 */
	public static void toMainMenu(boolean fresh) throws Exception
	{
		start("en-US", fresh);
		if (!waitFor("sound.txt", 20))
			throw new AssertionError(screen());
		press(-5);
		// The splash pictures go by themselves.
		if (!waitFor("topic.txt", 20))
			throw new AssertionError(screen());
		press(-7);
		if (!waitFor("main.txt", 20))
			throw new AssertionError(screen());
	}

	/**
	 * Starts afresh and opens a quick game from the main menu.
	 */
	public static void toQuickGame() throws Exception
	{
		toMainMenu(true);
		choose(100, 101);
		if (!waitFor("game.txt", 30))
			throw new AssertionError(screen());
	}

	/**
	 * Pauses the match with the left soft key and waits for the pause menu.
	 */
	public static void pause() throws Exception
	{
		press(-6);
		if (!waitFor("pause.txt", 10))
			throw new AssertionError(screen());
	}

	/**
	 * Moves down the vertical list to the item, then presses fire on it.
	 */
	public static void choose(int list, int item) throws Exception
	{
		// At most 20 presses down; if the item is never reached, fire still lands on whatever is
		// selected.
		for (int i = 0; i < 20 && item != ((ListLayout)GameContext.display.findObject(list)).getSelectedId(); i++)
			press(-2);
		press(-5);
	}

	private static void delete(File f)
	{
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] files = f.listFiles();
		if (null != files)
			for (int i = 0; i < files.length; i++)
				delete(files[i]);
		// Children go first, since File.delete fails on a directory that is not empty.
		f.delete();
	}
}
