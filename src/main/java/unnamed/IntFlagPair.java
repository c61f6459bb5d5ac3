package unnamed;

// Integer value with parameter flag.
public final class IntFlagPair {
	public int value;
	public boolean enabled;

	// Prepare parameter implementation.
	public IntFlagPair(int v, boolean f) {
		// Both values are stored as given, without checks.
		value = v;
		enabled = f;
	}
}
