package unnamed;

import java.io.IOException;

// A court position: the player kind it holds and its shown name.
public final class Sample {
	public byte kind;
	public String label;

	/**
	 * Positions.txt holds one record per position, in the order they are listed:
	 *   kind|label
	 * kind is the player kind (0-9) looked up in the team's player table; label is a localizer key,
	 * so the localizer must be ready before parsing.
	 */
	public static final Sample[] parse(String location) throws IOException {
		DataReader in = new DataReader();
		in.open(location);
		Sample[] samples = new Sample[in.recordCount()];
		for ( int i = 0; -1 != in.nextRecord(); i++ ) {
			Sample sample = new Sample();
			// The cast keeps the low byte; kinds 0 to 9 fit.
			sample.kind = (byte)in.readByte();
			// Localized once at parse time; the labels do not follow a later language change.
			sample.label = Localizer.localize(in.readString());
			samples[i] = sample;
		}
		return samples;
	}
}
