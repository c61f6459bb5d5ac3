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
		layerCount = 10;
		frameRate = 20;
		backBuffered = true;
		repeatDelay = 400;
		repeatInterval = 100;
	}

	// Free memory between heavy steps.
	public void collectGarbage() throws Exception {
		System.gc();
	}

	// Resources lie at the root of the jar.
	public String resolvePath(String path) {
		// For example, "game.txt" becomes "/game.txt", which getResourceAsStream finds at the jar
		// root.
		return "/" + path;
	}

	// Stop the sound now playing.
	public void stopSound() throws Exception {
		if ( null != player ) {
			// close releases the player's resources, which stopping alone would keep.
			player.close();
			player = null;
		}
	}

	// Play a MIDI or WAV resource once, replacing the sound now playing.
	public void playSound(String name) throws Exception {
		// Stopped first so that two sounds never overlap and the old player is released.
		stopSound();
		// A name not ending in ".mid" is given as WAV. A missing resource gives a null stream, and
		// createPlayer throws; player is still null, since stopSound ran first.
		player = Manager.createPlayer(getClass().getResourceAsStream(name),
			name.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
		player.start();
	}

	// Vibrate for the given milliseconds.
	public void vibrate(int duration) throws Exception {
		Display.getDisplay(this).vibrate(duration);
	}

	// Create the element of the class a script names. They are made here, not through
	// Class.forName, since a host's MIDlet class loader may refuse the reflection behind it.
	public Element createElement(String className) throws Exception {
		// A name not listed here gives null, so every element class a script names needs a branch.
		if ( "AudioPlayer".equals(className) ) {
			return new AudioPlayer();
		} else if ( "Ball".equals(className) ) {
			return new Ball();
		} else if ( "BaseScreen".equals(className) ) {
			return new BaseScreen();
		} else if ( "BitmapFont".equals(className) ) {
			return new BitmapFont();
		} else if ( "ChoiceScreen".equals(className) ) {
			return new ChoiceScreen();
		} else if ( "Color".equals(className) ) {
			return new Color();
		} else if ( "ConfigScreen".equals(className) ) {
			return new ConfigScreen();
		} else if ( "Entity".equals(className) ) {
			return new Entity();
		} else if ( "GameLoader".equals(className) ) {
			return new GameLoader();
		} else if ( "GameScreen2".equals(className) ) {
			return new GameScreen2();
		} else if ( "GameStartScreen".equals(className) ) {
			return new GameStartScreen();
		} else if ( "GaugeBar".equals(className) ) {
			return new GaugeBar();
		} else if ( "Hud".equals(className) ) {
			return new Hud();
		} else if ( "InfoScreen".equals(className) ) {
			return new InfoScreen();
		} else if ( "ListLayout".equals(className) ) {
			return new ListLayout();
		} else if ( "MemoryMonitor".equals(className) ) {
			return new MemoryMonitor();
		} else if ( "MenuScreen".equals(className) ) {
			return new MenuScreen();
		} else if ( "MenuSlide".equals(className) ) {
			return new MenuSlide();
		} else if ( "OptionSelector".equals(className) ) {
			return new OptionSelector();
		} else if ( "Panel".equals(className) ) {
			return new Panel();
		} else if ( "RectShape".equals(className) ) {
			return new RectShape();
		} else if ( "Ship".equals(className) ) {
			return new Ship();
		} else if ( "SlideShow".equals(className) ) {
			return new SlideShow();
		} else if ( "Team".equals(className) ) {
			return new Team();
		} else if ( "TeamsScreen".equals(className) ) {
			return new TeamsScreen();
		} else if ( "TextForm".equals(className) ) {
			return new TextForm();
		} else if ( "TextLabel".equals(className) ) {
			return new TextLabel();
		} else if ( "TextLabel2".equals(className) ) {
			return new TextLabel2();
		} else if ( "TiledSprite".equals(className) ) {
			return new TiledSprite();
		} else if ( "TopicLoader".equals(className) ) {
			return new TopicLoader();
		}
		return null;
	}

	public Font getFont() {
		return Font.getDefaultFont();
	}

	// The game draws the whole screen, soft keys included.
	public void prepareCanvas(Canvas c) {
		c.setFullScreenMode(true);
	}

	public GameDisplay createGameCanvas() throws Exception {
		return new GameDisplay(this);
	}

	// The controller, loaded at once; it opens the first screen on the start event.
	public Element createFirstScene() throws Exception {
		// load runs with a null reader, so the controller's load must not read from it.
		GameController controller = new GlyphLabel((byte)1);
		controller.load(null);
		return controller;
	}

	// Digits, '*', '#' and the soft and clear keys keep their codes; the rest become game actions
	// (up 1, left 2, right 5, down 6, fire 8).
	public int mapKey(int code) {
		// 48 to 57 are the keys '0' to '9', 42 is '*' and 35 is '#'.
		if ( (48 <= code && 57 >= code) || 42 == code || 35 == code
				|| (-8 <= code && -6 >= code) ) {
			return code;
		}
		try {
			// getGameAction throws IllegalArgumentException for a code that is no key. Any
			// exception maps to 0, no action.
			return GameContext.display.getGameAction(code);
		} catch ( Exception e ) {
			return 0;
		}
	}
}
