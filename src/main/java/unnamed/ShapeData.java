/*
 * Plain holder of two Vector3 fields and three short size fields.
 */
package unnamed;

public final class ShapeData
{
	public Vector3 primary = new Vector3();
	public Vector3 secondary = new Vector3();
	public short sizeX;
	public short sizeY;
	public short sizeZ;
}
