package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The match view: court points ahead of the camera land on the screen, points behind it do not.
 */
public class CameraTest
{
	@BeforeClass
	public static void tables() throws Exception
	{
		// Camera works through MathUtil, whose tables are loaded once for all tests.
		MathUtil.loadTables("/atan.bin", "/sin.bin");
	}

	private static ShapeData at(Camera camera, int x, int y, int z)
	{
		ShapeData shape = new ShapeData();
		shape.primary.set(x << 16, y << 16, z << 16);
		camera.project(shape);
		return shape;
	}

	@Test
	public void projectsPointsAheadAndHidesPointsBehind()
	{
		Camera camera = new Camera((short)176, (short)220);
		camera.setAngles(0, 0);
		ShapeData ahead = at(camera, 0, 0, 10);
		assertTrue(0 < ahead.sizeZ);
		// The centre of a 176 x 220 view is (88, 110). A point straight ahead lands there, within
		// a pixel of fixed-point rounding.
		assertEquals(88, ahead.sizeX, 1);
		assertEquals(110, ahead.sizeY, 1);
		assertTrue(0 >= at(camera, 0, 0, -10).sizeZ);
		// Right of the view lands right of the centre, above it lands higher.
		assertTrue(88 < at(camera, 2, 0, 10).sizeX);
		assertTrue(110 > at(camera, 0, 2, 10).sizeY);
		// Turned a quarter to the right, the camera sees +x ahead.
		camera.setAngles(64 << 16, 0);
		assertEquals(64, camera.getHeading());
		assertTrue(0 < at(camera, 10, 0, 0).sizeZ);
		assertTrue(0 >= at(camera, 0, 0, 10).sizeZ);
	}
}
