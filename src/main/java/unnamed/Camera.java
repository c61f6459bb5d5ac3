package unnamed;

/**
 * The match view: projects court points onto the screen. Positions are 16.16 fixed point; angles
 * are 16.16 too, 256 steps per turn, and headings count from +z (0) toward +x (64) as in MathUtil.
 * eyePos is where the camera stands and eyeAngles holds its pitch (x, a tilt down) and yaw (y); the
 * target pair holds the preset they were last set to.
 */
public final class Camera
{
	public Vector3 eyePos = new Vector3();
	public Vector3 eyeAngles = new Vector3();
	public Vector3 targetPos = new Vector3();
	public Vector3 targetAngles = new Vector3();
	/**
	 * Focal length in sixteenths of the view width, so 16 sees 1 unit across at 1 unit's depth as
	 * the whole width.
	 */
	public int focalLength = 16;

	private short viewW;
	private short viewH;
	private byte heading;
	private Matrix3 rotation = new Matrix3();
	private Matrix3 yawMatrix = new Matrix3();
	private Matrix3 pitchMatrix = new Matrix3();
	private Vector3 local = new Vector3();

	public Camera(short viewW, short viewH)
	{
		this.viewW = viewW;
		this.viewH = viewH;
	}

	/**
	 * The yaw as a byte heading.
	 */
	public final byte getHeading()
	{
		return heading;
	}

	/**
	 * Turns the view to yaw, then tilts it down by pitch. MathUtil gives a heading's x and z parts,
	 * so each angle gets a quarter turn more: the matrices then map x onto the screen's right, y onto
	 * its up and z onto the depth.
	 */
	public final void setAngles(int yaw, int pitch)
	{
		// Integer part of the yaw, cut to a byte: 64 << 16 gives 64, and 192 << 16 gives -64.
		heading = (byte)(yaw >> 16);
		// 4194304 is 64 << 16, the quarter turn.
		Matrix3.setRotationY(yawMatrix, yaw + 4194304);
		Matrix3.setRotationX(pitchMatrix, pitch + 4194304);
		Matrix3.multiply(rotation, yawMatrix, pitchMatrix);
	}

	/**
	 * Writes the screen point of shape.primary into sizeX and sizeY, and its depth in 1/256 units
	 * into sizeZ. A point at or behind the eye gets a depth of 0 or less and keeps its screen point.
	 */
	public final void project(ShapeData shape)
	{
		local.x = shape.primary.x - eyePos.x;
		local.y = shape.primary.y - eyePos.y;
		local.z = shape.primary.z - eyePos.z;
		Matrix3.transformVector(local, rotation, local);
		// Depth is kept in 1/256 units to fit a short: 10 units (655360) is stored as 2560. Depths
		// of 128 units or more wrap.
		shape.sizeZ = (short)(local.z >> 8);
		// Only a positive depth is divided by. Otherwise the old screen values stay, so callers
		// test sizeZ first.
		if (0 < shape.sizeZ)
		{
			// With the view 176 wide and focalLength 16, focal is 176.
			int focal = viewW * focalLength >> 4;
			shape.sizeX = (short)((viewW >> 1) + (MathUtil.divide(local.x, local.z) * focal >> 16));
			// Screen y grows downward, so the up component is taken from the centre.
			shape.sizeY = (short)((viewH >> 1) - (MathUtil.divide(local.y, local.z) * focal >> 16));
		}
	}
}
