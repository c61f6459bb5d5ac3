package unnamed;

// Frees the data cached in static tables when the game shuts down.
public final class Resources {
	private Resources() {
	}

	public static final void release() {
		// MathUtil's tables are the only static data released here.
		MathUtil.releaseTables();
	}
}
