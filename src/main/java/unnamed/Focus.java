package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A team: its names, colours and rating.
public final class Focus {
	// Position in the team table.
	public byte id;
	// Team name (lists, messages, score line), city, and the short code drawn on the team icon.
	public String name, label, icon;
	// Background of the team icon, and the team colour of the selection screen; 0xRRGGBB.
	public int iconColor, teamColor;
	// Rating shown on the selection screen.
	public int statValue;
	// Kit index: the controller adds 30 for the home side.
	public byte kit;

	// Only the id is saved; read finds the team again in the table.
	public final void write(DataOutputStream out) throws IOException {
		out.writeByte(id);
	}

	public static final Focus read(DataInputStream in, Focus[] table) throws IOException {
		// The byte is the index; a negative value or one past the table throws.
		return table[in.readByte()];
	}

	/**
	 * Teams.txt holds one record per team, 30 in all; the record's position is the team id:
	 *   name|label|icon|iconColor|position|statValue|score
	 * Colours are decimal 0xRRGGBB values (e.g. 16711680 for red).
	 */
	public static final Focus[] parse(String location) throws IOException {
		DataReader in = new DataReader();
		in.open(location);
		Focus[] teams = new Focus[in.recordCount()];
		for ( int i = 0; -1 != in.nextRecord(); i++ ) {
			Focus team = new Focus();
			// Stored in a byte, so ids stay non-negative only up to 127.
			team.id = (byte)i;
			team.name = in.readString();
			team.label = in.readString();
			team.icon = in.readString();
			team.iconColor = in.readInt();
			team.teamColor = in.readInt();
			team.statValue = in.readInt();
			// readByte returns the whole int; the cast keeps only its low byte.
			team.kit = (byte)in.readByte();
			teams[i] = team;
		}
		return teams;
	}
}
