package unnamed;

import java.io.IOException;
import java.util.Vector;

// A play of the playbook: one script per player slot.
public final class Frame {
	public Brain[] scripts;
	public byte kind;

	/**
	 * playbook.txt holds six records per play, plays in index order from 0:
	 *   kind                  the play's kind (Ball tests it for 42)
	 * then five records, the scripts of slots 0 to 4, one target per line (Brain.load), e.g.
	 *   1,4
	 *    3
	 *    25,2,1
	 * Only the first line of a record starts at column 0; the others are indented.
	 */
	public static final Vector parse(String location) throws IOException {
		Vector v = new Vector();
		DataReader in = new DataReader();
		in.open(location);
		while ( -1 != in.nextRecord() ) {
			Frame play = new Frame();
			// The cast keeps the low byte of the value read.
			play.kind = (byte)in.readByte();
			play.scripts = new Brain[5];
			for ( int i = 0; 5 > i; i++ ) {
				// Each slot script is a record of its own, read right after the kind record.
				in.nextRecord();
				play.scripts[i] = new Brain();
				play.scripts[i].load(in);
			}
			v.addElement(play);
		}
		return v;
	}
}
