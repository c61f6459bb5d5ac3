package unnamed;

// Entry of the controller's screen stack: a screen script and what was chosen on it.
public final class Screen {
	public String name;
	public Screen parent;
	// Temporary screens are dropped from the stack by dropTransientScreens.
	public boolean temporary;
	public int mode;
	// List id and item id last chosen on this screen; -1 while nothing was chosen.
	public int group, code;
	// Screen to enter, and its drop flag, once the pending transitions are done.
	public Screen pendingScreen;
	public boolean pendingEnter;
	// Raised by the game screen while it leaves its screen.
	public boolean exitRequested;

	// Prepare a screen entry; the mode is inherited from the parent.
	public Screen(String name, Screen parent, boolean temporary) {
		this.name = name;
		this.parent = parent;
		this.temporary = temporary;
		if ( null != parent ) {
			// A screen without a parent keeps mode 0.
			mode = parent.mode;
		}
		// Both start at -1: nothing chosen yet.
		group = -1;
		code = -1;
		pendingScreen = null;
		pendingEnter = false;
	}

	// Return the resource path of the screen script, as loadScript takes it.
	public final String scriptPath() {
		// The bare name is kept, and the path is built on each call; with GameApp, "main.txt"
		// gives "/main.txt".
		return GameContext.midlet.resolvePath(name);
	}
}
