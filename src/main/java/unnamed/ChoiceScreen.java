package unnamed;

import java.util.Hashtable;

// Screen for selecting gameplay-related parameters.
public final class ChoiceScreen extends Element {
	private boolean showDebug;
	private int posX, posY;
	private GameController controller;
	private Hashtable entries;
	private byte[] slots;

	// Prepare view of available units.
	public final void load(DataReader in) throws Exception {
		inLayer = false;
		objectId = in.readInt();
		showDebug = in.readBoolean();
		posX = in.readInt();
		posY = in.readInt();
		controller = GameController.current();
		ListLayout menu = (ListLayout)GameContext.display.
			findObject(1200);
		Sample[] samples = controller.samples;
		StringBuffer buf = new StringBuffer(32);
		// Side 1 uses homePlayers and homeSlots, any other side uses awayPlayers and awaySlots.
		// The debug marker -60 or -61 is placed at posX,posY.
		if ( 1 == controller.scoreboard.side ) {
			entries = controller.homePlayers;
			slots = controller.scoreboard.homeSlots;
			if ( showDebug ) {
				Entity.setPosition(-60, posX, posY);
				Element.setActive(-60, true);
			}
			TextLabel2.setTextById(16, controller.homeRoster.name);
		} else {
			entries = controller.awayPlayers;
			slots = controller.scoreboard.awaySlots;
			if ( showDebug ) {
				Entity.setPosition(-61, posX, posY);
				Element.setActive(-61, true);
			}
			TextLabel2.setTextById(16, controller.awayRoster.name);
		}
		for ( int i = 0; i < samples.length; i++ ) {
			byte kind = samples[i].kind;
			Profile profile = Profile.find(kind, entries);
			buf.append(samples[i].label);
			buf.append(' ');
			buf.append(profile.label);
			boolean chosen = containsByte(kind, slots);
			int column;
			OptionSelector selector;
			// For kinds 0-9, the selector is 1201 + kind%5 and the column is kind/5, e.g. kind 7
			// is selector 1203, column 1.
			switch ( kind ) {
			default: selector = (OptionSelector)menu.
				findItemById(1205); column = 1; break;
			case 8: selector = (OptionSelector)menu.
				findItemById(1204); column = 1; break;
			case 7: selector = (OptionSelector)menu.
				findItemById(1203); column = 1; break;
			case 6: selector = (OptionSelector)menu.
				findItemById(1202); column = 1; break;
			case 5: selector = (OptionSelector)menu.
				findItemById(1201); column = 1; break;
			case 4: selector = (OptionSelector)menu.
				findItemById(1205); column = 0; break;
			case 3: selector = (OptionSelector)menu.
				findItemById(1204); column = 0; break;
			case 2: selector = (OptionSelector)menu.
				findItemById(1203); column = 0; break;
			case 1: selector = (OptionSelector)menu.
				findItemById(1202); column = 0; break;
			case 0: selector = (OptionSelector)menu.
				findItemById(1201); column = 0; break;
			}
			// The item text is the sample label, a space, then the profile label.
			selector.setItem(column, buf.toString());
			// Kinds already in slots preselect their column, and label 30+row shows the range.
			if ( chosen ) {
				selector.setText(new Integer(column));
				TextLabel2.setTextById(30 + kind % 5,
					Integer.toString(profile.range));
			}
			// The buffer is reused for every sample.
			buf.delete(0, buf.length());	
		}
	}

	// Handle received key events.
	public final boolean onKeyPressed(int keyCode) throws Exception {
		boolean propagate = true;
		switch ( keyCode ) {
		default: break;
		// These keys open game.txt, post event (1,1) and return false. -8 and -6 instead drop both
		// caches and advance.
		case -7:
		case 8:
		case 53:
			controller.showScreen(new Screen("game.txt",
				controller.currentScreen, true), true);
			GameContext.display.postEvent(
				new GameEvent(1, 1));
			propagate = false;
			break;
		case -8:
		case -6:
			controller.homePlayers = null;
			controller.awayPlayers = null;
			controller.goBack();
			GameContext.display.postEvent(new GameEvent(1, 1));
			propagate = false;
			break;
		}
		return propagate;
	}

	// Handle received notifier events.
	public final boolean handleEvent(GameEvent e) {
		if ( 4 == e.type &&
				1200 == e.param1 ) {
			if ( 3 == e.eventId ) {
				// Reverses the layout: kind = row + column*5, e.g. selector 1203 with column 1
				// gives 7. slots is indexed by row, so it needs at least five entries.
				Profile profile = Profile.find((byte)(e.param2 -
					1201 + e.param3 * 5), entries);
				TextLabel2.setTextById(30 + (e.param2 -
					1201), Integer.toString(profile.range));
				slots[e.param2 - 1201] = profile.id;
			}
			// Events for menu 1200 return false; all others return true.
			return false;
		}
		if ( 1 == e.type &&
				1 == e.eventId ) {
			// Event (1,1) hides both debug markers.
			Element.setActive(-60, false);
			Element.setActive(-61, false);
		}
		return true;
	}

	// Check whether the byte array contains the identifier.
	private boolean containsByte(int identifier, byte[] identifiers) {
		boolean result = false;
		// Stops at the first match.
		for ( int i = 0; !result && identifiers.length > i; i++ ) {
			if ( identifiers[i] == identifier ) {
				result = true;
			}
		}
		return result;
	}
}
