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
		System.setProperty("user.home", home.getAbsolutePath());
		if (null == locale)
			System.clearProperty("microedition.locale");
		else
			System.setProperty("microedition.locale", locale);
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad",
			"target/game.jad", "unnamed.GameApp"});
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
		for (int i = 0; i < seconds * 20; i++)
		{
			GameController c = null == GameContext.display ? null : GameController.current();
			if (null != c && null != c.currentScreen && name.equals(c.currentScreen.name) && !c.inputLocked)
				return true;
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
		GameContext.display.keyPressed(key);
		Thread.sleep(150);
		GameContext.display.keyReleased(key);
		Thread.sleep(150);
	}

	private static void delete(File f)
	{
		File[] files = f.listFiles();
		if (null != files)
			for (int i = 0; i < files.length; i++)
				delete(files[i]);
		f.delete();
	}
}
