/*
 * Holds a rectangle plus an offset pair and serializes it as six ints in the order x, y, width,
 * height, offsetX, offsetY. read must consume the same order write produces.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Rect
{
	public int x;
	public int y;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;

	public final void write(final DataOutputStream output) throws IOException
	{
		output.writeInt(x);
		output.writeInt(y);
		output.writeInt(width);
		output.writeInt(height);
		output.writeInt(offsetX);
		output.writeInt(offsetY);
	}

	public final void read(final DataInputStream input) throws IOException
	{
		x = input.readInt();
		y = input.readInt();
		width = input.readInt();
		height = input.readInt();
		offsetX = input.readInt();
		offsetY = input.readInt();
	}
}
