/*
 * Holds a row, column and value that copyFrom copies from another instance.
 */
package unnamed;

public final class CursorState
{
	public byte row;
	public byte column;
	public short value;
	
	public final void copyFrom (CursorState cs)
	{
		row = cs.row;
		column = cs.column;
		value = cs.value;
	}
}
