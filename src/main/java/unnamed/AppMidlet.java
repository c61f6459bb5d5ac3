package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

// Interface to be implemented by game midlet base class.
public interface AppMidlet {
	// Retrieve the number of paint layers.
	public abstract int getLayerCount();

	// Retrieve the frames per second.
	public abstract int getFrameRate();

	// Retrieve whether to paint through a back buffer.
	public abstract boolean isBackBuffered();

	// Retrieve the key repeat delay in ms.
	public abstract int getRepeatDelay();

	// Retrieve the key repeat interval in ms.
	public abstract int getRepeatInterval();

	// Translate key based on platform.
	public abstract int mapKey(int keyCode);

	// Retrieve the entry point object.
	public abstract Element createFirstScene() throws Exception;

	// Create the game canvas.
	public abstract GameDisplay createGameCanvas() throws Exception;

	// Set up the given canvas before its loop starts.
	public abstract void prepareCanvas(Canvas c);

	// Retrieve the font to use.
	public abstract Font getFont();

	// Create the element of the class a script names.
	public abstract Element createElement(String className) throws Exception;

	// Vibrate for the given milliseconds.
	public abstract void vibrate(int duration) throws Exception;

	// Start playing sound.
	public abstract void playSound(String soundName) throws Exception;

	// Stop the sound now playing.
	public abstract void stopSound() throws Exception;

	// Prepare a complete resource path for the platform.
	public abstract String resolvePath(String resourcePath);

	// Retrieve an application property.
	public abstract String getAppProperty(String propertyName);

	// Notify that the application has been destroyed.
	public abstract void notifyDestroyed();

	// Free memory between heavy steps.
	public abstract void collectGarbage() throws Exception;
}
