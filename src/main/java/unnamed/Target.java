package unnamed;

// Up to three byte indices parsed from a comma-separated line.
public final class Target {
	// Target unit indices.
	public byte first, second, third;

	// Parses unit indices from string.
	public Target(String line) {
		int i, j;
		i = line.indexOf(',');
		// Missing parts are set to -128. Each number is cut to a byte, so "200" gives -56.
		if ( -1 == i ) {
			first = (byte)Integer.parseInt(line);
			third = second = -128;
			return;
		} else {
			first = (byte)Integer.parseInt(line.substring(0, i));
		}
		j = line.indexOf(',', ++i);
		if ( -1 == j ) {
			second = (byte)Integer.parseInt(line.substring(i,
				line.length()));
			third = -128;
			return;
		} else {
			second = (byte)Integer.parseInt(line.substring(i, j));
			// Everything after the second comma is parsed as the third index.
			third = (byte)Integer.parseInt(line.substring(++j,
				line.length()));
		}
	}
}
