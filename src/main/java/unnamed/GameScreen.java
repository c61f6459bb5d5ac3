package unnamed;

import javax.microedition.lcdui.Image;

// Image helpers that cut sprite strips into frames.
public final class GameScreen {
	private GameScreen() {
	}

	// Load the strip path + ".png" and cut it into frames; null when it fails.
	public static final Image[] loadFrames(String path, int frameCount) {
		try {
			return splitFrames(Image.createImage(path + ".png"), frameCount);
		} catch ( Exception e ) {
			// Any failure gives null, a missing file or a frameCount of 0 among them, so callers
			// test the result.
			return null;
		}
	}

	// Cut an image into equal frames laid side by side, left to right.
	public static final Image[] splitFrames(Image image, int frameCount) {
		Image[] result = new Image[frameCount];
		// Integer division: 100 pixels in 3 frames gives 33-pixel frames, and the rightmost column
		// is left out.
		int w = image.getWidth() / frameCount;
		int h = image.getHeight();
		int[] rgb = new int[w * h];
		// Copied through ARGB so the frames keep their transparency.
		for ( int i = 0; i < frameCount; i++ ) {
			image.getRGB(rgb, 0, w, i * w, 0, w, h);
			result[i] = Image.createRGBImage(rgb, w, h, true);
		}
		return result;
	}
}
