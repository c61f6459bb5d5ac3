package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// Base class for the game application.
public abstract class GameMidlet extends MIDlet implements AppMidlet {
	/**
	 * Stays null until the first startApp, which marks first start.
	 */
	public Display display = null;
	public int layerCount, frameRate;
	public boolean backBuffered;
	public int repeatDelay;
	public int repeatInterval;

	// Register this instance as the current midlet.
	public GameMidlet() {
		// Registering here makes GameContext.midlet available before startApp creates the canvas.
		GameContext.midlet = this;
	}

	// Start application.
	public final void startApp() throws MIDletStateChangeException {
		try {
			// startApp runs again after every pause. The canvas is created, started and shown only
			// once; later calls only restart it.
			if ( null == display ) {
				GameContext.display = createGameCanvas();
				GameContext.display.start();
				display = Display.getDisplay(this);
				display.setCurrent((Canvas)GameContext.display);
			} else {
				GameContext.display.start();
			}
		} catch ( Exception e ) {
			// Any startup failure is reported as a MIDletStateChangeException, which tells the
			// platform the start did not happen.
			throw new MIDletStateChangeException(
				"Failed application startup.");
		}
	}

	// Pause application.
	public final void pauseApp() {
		GameContext.display.pause();
	}

	// Stop application.
	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// Destruction only pauses the display; the unconditional flag is not consulted and nothing
		// is thrown.
		GameContext.display.pause();
	}

	// Retrieve the number of paint layers.
	public final int getLayerCount() {
		return layerCount;
	}

	// Retrieve the frames per second.
	public final int getFrameRate() {
		return frameRate;
	}

	// Retrieve whether to paint through a back buffer.
	public final boolean isBackBuffered() {
		return backBuffered;
	}

	// Retrieve the key repeat delay in ms.
	public final int getRepeatDelay() {
		return repeatDelay;
	}

	// Retrieve the key repeat interval in ms.
	public final int getRepeatInterval() {
		return repeatInterval;
	}

	// Free memory between heavy steps.
	public abstract void collectGarbage() throws Exception;

	// Prepare full path for the platform.
	public abstract String resolvePath(String path);

	// Stop the sound now playing.
	public abstract void stopSound() throws Exception;

	// Start playing sound.
	public abstract void playSound(String name) throws Exception;

	// Vibrate for the given milliseconds.
	public abstract void vibrate(int duration) throws Exception;

	// Create the element of the class a script names.
	public abstract Element createElement(String className) throws Exception;

	// Retrieve the font to use.
	public abstract Font getFont();

	// Set up the given canvas before its loop starts.
	public abstract void prepareCanvas(Canvas c);

	// Create the game canvas.
	public abstract GameDisplay createGameCanvas() throws Exception;

	// Retrieve the entry point object.
	public abstract Element createFirstScene() throws Exception;

	// Translate key based on platform.
	public abstract int mapKey(int code);
}
