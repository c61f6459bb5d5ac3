package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The MIDlet of the suite: engine settings and the platform services the game asks for.
public final class GameApp extends GameMidlet {
	// Player of the sound now playing, if any.
	private Player player;

	public GameApp() {
		// Paint layers, frames per second, back buffer, key repeat delay and interval in ms.
		width = 10;
		height = 20;
		active = true;
		offsetX = 400;
		offsetY = 100;
	}

	// Free memory between heavy steps.
	public void initGame() throws Exception {
		System.gc();
	}

	// Resources lie at the root of the jar.
	public String resolvePath(String path) {
		return "/" + path;
	}

	// Stop the sound now playing.
	public void restartGame() throws Exception {
		if ( null != player ) {
			player.close();
			player = null;
		}
	}

	// Play a MIDI or WAV resource once, replacing the sound now playing.
	public void playSound(String name) throws Exception {
		restartGame();
		player = Manager.createPlayer(getClass().getResourceAsStream(name),
			name.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
		player.start();
	}

	// Vibrate for the given milliseconds.
	public void switchScene(int duration) throws Exception {
		Display.getDisplay(this).vibrate(duration);
	}

	// Create the element of the class a script names.
	public Element loadScene(String className) throws Exception {
		return (Element)Class.forName("unnamed." + className).newInstance();
	}

	public Font getFont() {
		return Font.getDefaultFont();
	}

	// The game draws the whole screen, soft keys included.
	public void paint(Canvas c) {
		c.setFullScreenMode(true);
	}

	public GameDisplay createGameCanvas() throws Exception {
		return new GameDisplay(this);
	}

	// The controller, loaded at once; it opens the first screen on the start event.
	public Element createFirstScene() throws Exception {
		GameController controller = new GlyphLabel((byte)1);
		controller.load(null);
		return controller;
	}

	// Digits, '*', '#' and the soft and clear keys keep their codes; the rest become game actions
	// (up 1, left 2, right 5, down 6, fire 8).
	public int mapKey(int code) {
		if ( (48 <= code && 57 >= code) || 42 == code || 35 == code
				|| (-8 <= code && -6 >= code) ) {
			return code;
		}
		try {
			return GameContext.display.getGameAction(code);
		} catch ( Exception e ) {
			return 0;
		}
	}
}
