package unnamed;

/**
 * A snapshot of two vectors plus index, counter and flag. An index of -1 is the starting value.
 */
public final class SavedState
{
	public Vector3 primary = new Vector3();
	public Vector3 secondary = new Vector3();
	public int index = -1;
	public int counter;
	public boolean enabled;
	
	/**
	 * The vectors are copied into the existing ones, so this object never shares them with source.
	 */
	public final void copyFrom (SavedState source)
	{
		primary.set(source.primary);
		secondary.set(source.secondary);
		index = source.index;
		counter = source.counter;
		enabled = source.enabled;
	}
}
