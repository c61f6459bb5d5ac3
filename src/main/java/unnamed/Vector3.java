package unnamed;

/**
 * A point or direction in 16.16 fixed point, so 65536 is 1.0. Two vectors are equal when all three
 * components are.
 */
public final class Vector3
{
	public int x;
	public int y;
	public int z;

	public Vector3()
	{
	}

	public Vector3(final int x, final int y, final int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(final int x, final int y, final int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(final Vector3 v)
	{
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}

	public final void add(final Vector3 v)
	{
		this.x += v.x;
		this.y += v.y;
		this.z += v.z;
	}

	/**
	 * dst may alias a or b.
	 */
	public static final void add(final Vector3 a, final Vector3 b, final Vector3 dst)
	{
		// Each component is read before it is written, which is why dst may be a or b.
		dst.x = a.x + b.x;
		dst.y = a.y + b.y;
		dst.z = a.z + b.z;
	}

	/**
	 * k is 16.16 as well; the product is taken in long so it cannot overflow. dst may alias src.
	 */
	public static final void scale(final Vector3 src, final int k, final Vector3 dst)
	{
		// For example, x 3.0 (196608) by k 0.5 (32768) gives 1.5 (98304). A result beyond int
		// range still wraps in the cast.
		dst.x = (int) ((long) src.x * k >> 16);
		dst.y = (int) ((long) src.y * k >> 16);
		dst.z = (int) ((long) src.z * k >> 16);
	}

	public boolean equals(final Object o)
	{
		if (!(o instanceof Vector3))
		{
			return false;
		}
		final Vector3 v = (Vector3) o;
		return this.x == v.x && this.y == v.y && this.z == v.z;
	}
}
