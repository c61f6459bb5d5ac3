package unnamed;

// Element holding an identifier and a single byte value.
public final class Color extends Element {
	public int rgb;

	// Read the element's parameters.
	public final void load(DataReader in) throws Exception {
		// Only the id and one signed byte are read; loaded stays false.
		inLayer = false;
		objectId = in.readInt();
		rgb = in.readByte();
	}
}
