package unnamed;

import java.util.Vector;

// Cyclic list of targets read line by line.
public final class Brain {
	public Vector items;
	private int cursor;

	// Read one target per line until the input ends.
	public final void load(DataReader in) {
		items = new Vector(1);
		for ( String line = in.readString(); null != line;
				line = in.readString() ) {
			items.addElement(new Target(line));
		}
		cursor = 0;
	}

	// Return the next target, or null and rewind at the end.
	public final Target next() {
		Target target = null;
		// Past the end, one call returns null and rewinds, so the next call returns the first item
		// again.
		if ( cursor < items.size() ) {
			target = (Target)items.elementAt(cursor);
			cursor += 1;
		} else {
			cursor = 0;
		}
		return target;
	}

	// Set the cursor if the index is in range.
	public final void setCursor(byte index) {
		// Out-of-range indices leave the cursor unchanged.
		if ( 0 <= index && items.size() > index ) {
			cursor = index;
		}
	}
}
