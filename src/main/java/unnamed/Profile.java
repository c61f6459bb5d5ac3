/*
 * Loads unit profiles from a newline-delimited record file into Hashtables keyed by byte id, which
 * find looks up. Each record begins with a category, and only records whose category matches are
 * skipped one field and parsed by load.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

// Parameters belonging to an interactive element.
public final class Profile {
	public String label;
	public byte id;
	public short hitPoints, attack, defense, speed, range;
	public byte category;

	// Load profile elements.
	public final void load(DataReader in) {
		// The leading field is discarded, and the casts wrap values outside byte or short range.
		in.readInt();
		id = (byte)in.readInt();
		label = in.readString();
		// The label joins two string fields with a space, so "A" and "B" give "A B".
		label += ' ';
		label += in.readString();
		hitPoints = (short)in.readInt();
		attack = (short)in.readInt();
		defense = (short)in.readInt();
		speed = (short)in.readInt();
		range = (short)in.readInt();
		category = (byte)in.readInt();
	}

	// Load profiles region from defined file.
	public final static Hashtable loadTable(byte category, String location)
			throws IOException {
		Hashtable table = new Hashtable(32);
		DataReader in = new DataReader();
		in.open(location, 15000);
		in.setDelimiter('\n');
		// Stops at end of input or at 32 stored profiles; a repeated id replaces the earlier entry
		// without growing the table.
		for ( int i = in.nextRecord(); -1 != i && 32 > table.size(); ) {
			int c = in.readInt();
			if ( c == category ) {
				in.skipField();
				Profile profile = new Profile();
				profile.load(in);
				table.put(new Byte(profile.id), profile);
			}
			i = in.nextRecord();
		}
		return table;
	}

	// Load two profile collections at once.
	public final static void loadTables(byte category1, Hashtable table1,
			byte category2, Hashtable table2, String location)
			throws IOException {
		DataReader in = new DataReader();
		in.open(location, 15000);
		in.setDelimiter('\n');
		int gcCount = 0;
		// Continues while either table has room; if both categories are equal, each profile goes
		// into both tables.
		for ( int i = in.nextRecord(); -1 != i && (32 > table1.size() || 32 > table2.size()); ) {
			int c = in.readInt();
			if ( c == category1 || c == category2 ) {
				in.skipField();
				Profile profile = new Profile();
				profile.load(in);
				if ( c == category1 ) {
					table1.put(new Byte(profile.id), profile);
				}
				if ( c == category2 ) {
					table2.put(new Byte(profile.id), profile);
				}
			}
			i = in.nextRecord();
			// gcCount counts up to 11, so System.gc runs on every twelfth record.
			if ( gcCount > 10 ) {
				System.gc();
				gcCount = 0;
			} else {
				gcCount++;
			}
		}
	}

	// Retrieve specific profile from table.
	public final static Profile find(byte id, Hashtable table) {
		return (Profile)table.get(new Byte(id));
	}
}
