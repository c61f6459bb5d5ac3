/*
 * Loads team formations from a record file into a Vector, one per record, each holding five X and
 * Z byte offsets and tagged with its zero-based record position.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

// Representation of a team formation.
public final class Formation {
	public byte index;
	public byte[] offsetZ, offsetX;

	// Read formation objects.
	public final void load(DataReader in) {
		offsetZ = new byte[5];
		offsetX = new byte[5];
		// The record's first field is skipped, then pairs are read X before Z; the byte casts wrap
		// values outside -128..127.
		in.skipField();
		int i;
		for ( i = 0; 5 > i; i++ ) {
			offsetX[i] = (byte)in.readInt();
			offsetZ[i] = (byte)in.readInt();
		}
	}

	// Load all formations from location.
	public static final Vector loadAll(String location) throws IOException {
		Vector v = new Vector();
		DataReader in = new DataReader();
		in.open(location);
		for ( int i = 0, ch = in.nextRecord(); -1 != ch; i++ ) {
			Formation formation = new Formation();
			formation.load(in);
			v.addElement(formation);
			formation.index = (byte)i;
			ch = in.nextRecord();
		}
		return v;
	}
 }
