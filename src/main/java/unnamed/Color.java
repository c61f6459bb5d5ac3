package unnamed;

// Element holding an identifier and a single byte value.
public final class Color extends Element {
	public int count;

	// Read the element's parameters.
	public final void load(DataReader in) throws Exception {
		// Only the id and one signed byte are read; loaded stays false.
		loaded = false;
		objectId = in.readInt();
		count = in.readByte();
	}
}
