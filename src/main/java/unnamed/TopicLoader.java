package unnamed;

import java.util.Vector;

// Form that shows the topic text for the current save stage.
public final class TopicLoader extends FormBase {
	public final void load(DataReader in) throws Exception {
		super.load(in);
		if ( GameController.current().saveData.loaded ) {
			Element.setActive(14, false);
		} else {
			Element.setActive(15, false);
		}
		byte b = GameController.current().saveData.stage;
		String s = null;
		DataReader reader = new DataReader();
		reader.open(GameContext.midlet.resolvePath("Topics.txt"));
		// Scans records until one matches the current stage or input ends; s stays null when no
		// record matches.
		for ( int i = reader.nextRecord(); -1 != i && null == s; ) {
			int j = reader.readInt();
			// A matching record is followed by two lines: the title for label 11, then the body
			// text.
			if ( j == b ) {
				TextLabel2.setTextById(
					11, Localizer.localize(reader.readString()));
				s = Localizer.localize(reader.readString());
				if ( 7 == b ) {
					// Insert game version in place of token.
					String v = GameContext.midlet.getAppProperty(
						"MIDlet-Version");
					// Replaces everything from the first '<' to the last '>', e.g. "v<x>." with
					// version 1.2 gives "v1.2.".
					String s1 = s.substring(0, s.indexOf('<'));
					String s2 = s.substring(s.lastIndexOf('>') + 1);
					StringBuffer buf = new StringBuffer();
					buf.append(s1);
					buf.append(v);
					buf.append(s2);
					s = buf.toString();
				}
			} else {
				i = reader.nextRecord();
			}
		}
		TextLabel2 label = createLabel(0, s);
		BaseScreen scr = screens[0];
		// Lines are wrapped to the width between the label's x and the screen's first position.
		Vector v1 = TextLabel2.wrapText(
			label, scr.positions[0] - label.x);
		TextLabel2[][] objects = new TextLabel2[v1.size()][];
		int[] ai = new int[v1.size()];
		for ( int i = 0; i < ai.length; i++ ) {
			if ( i < v1.size() ) {
				objects[i + 0] =
					createSlots(scr, (TextLabel2)v1.elementAt(i));
			}
			ai[i] = colorIds[0];
		}
		setRows(0, objects, ai);
	}

	// Prepare a slot row holding the given label first.
	private TextLabel2[] createSlots(BaseScreen scr, TextLabel2 label) {
		TextLabel2[] objects = new TextLabel2[scr.slotCount];
		objects[0] = label;
		return objects;
	}
}
