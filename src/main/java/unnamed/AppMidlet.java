package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

// Interface to be implemented by game midlet base class.
public interface AppMidlet {
	// Retrieve the configured width.
	public abstract int getWidth();

	// Retrieve the configured height.
	public abstract int getHeight();

	// Retrieve whether the active flag is set.
	public abstract boolean isActive();

	// Retrieve offset X.
	public abstract int getOffsetX();

	// Retrieve offset Y.
	public abstract int getOffsetY();

	// Translate key based on platform.
	public abstract int mapKey(int keyCode);

	// Retrieve the entry point object.
	public abstract Element createFirstScene() throws Exception;

	// Create the game canvas.
	public abstract GameDisplay createGameCanvas() throws Exception;

	// Paint onto the given canvas.
	public abstract void paint(Canvas c);

	// Retrieve the font to use.
	public abstract Font getFont();

	// Prepare a new element for the scene manager.
	public abstract Element loadScene(String sceneDefinition) throws Exception;

	// Switch to the scene at the given position.
	public abstract void switchScene(int position) throws Exception;

	// Start playing sound.
	public abstract void playSound(String soundName) throws Exception;

	// Prepare to restart the game.
	public abstract void restartGame() throws Exception;

	// Prepare a complete resource path for the platform.
	public abstract String resolvePath(String resourcePath);

	// Retrieve an application property.
	public abstract String getAppProperty(String propertyName);

	// Notify that the application has been destroyed.
	public abstract void notifyDestroyed();

	// Initialize the game.
	public abstract void initGame() throws Exception;
}
