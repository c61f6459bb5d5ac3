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
		byte stage = GameController.current().saveData.stage;
		String body = null;
		DataReader reader = new DataReader();
		reader.open(GameContext.midlet.resolvePath("Topics.txt"));
		// Scans records until one matches the current stage or input ends; body stays null when no
		// record matches.
		for ( int i = reader.nextRecord(); -1 != i && null == body; ) {
			int recordStage = reader.readInt();
			// A matching record is followed by two lines: the title for label 11, then the body
			// text.
			if ( recordStage == stage ) {
				TextLabel2.setTextById(
					11, Localizer.localize(reader.readString()));
				body = Localizer.localize(reader.readString());
				if ( 7 == stage ) {
					// Insert game version in place of token.
					String version = GameContext.midlet.getAppProperty(
						"MIDlet-Version");
					// Replaces everything from the first '<' to the last '>', e.g. "v<x>." with
					// version 1.2 gives "v1.2.".
					String head = body.substring(0, body.indexOf('<'));
					String tail = body.substring(body.lastIndexOf('>') + 1);
					StringBuffer buf = new StringBuffer();
					buf.append(head);
					buf.append(version);
					buf.append(tail);
					body = buf.toString();
				}
			} else {
				i = reader.nextRecord();
			}
		}
		TextLabel2 label = createLabel(0, body);
		BaseScreen screen = screens[0];
		// Lines are wrapped to the width between the label's x and the screen's first position.
		Vector lines = TextLabel2.wrapText(
			label, screen.positions[0] - label.x);
		TextLabel2[][] rows = new TextLabel2[lines.size()][];
		int[] rowColorIds = new int[lines.size()];
		for ( int i = 0; i < rowColorIds.length; i++ ) {
			if ( i < lines.size() ) {
				rows[i + 0] =
					createSlots(screen, (TextLabel2)lines.elementAt(i));
			}
			rowColorIds[i] = colorIds[0];
		}
		setRows(0, rows, rowColorIds);
	}

	// Prepare a slot row holding the given label first.
	private TextLabel2[] createSlots(BaseScreen screen, TextLabel2 label) {
		TextLabel2[] slots = new TextLabel2[screen.slotCount];
		slots[0] = label;
		return slots;
	}
}
