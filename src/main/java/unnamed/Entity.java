package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Base class type for game entities.
public class Entity extends Element {
	// Current position X.
	public int x;

	// Current position Y.
	public int y;

	// Current frame anchor X.
	public int anchorX;

	// Current frame anchor Y.
	public int anchorY;

	// Current frame.
	public int frame;

	// Number of columns in sprite.
	public int columns;

	// Frames for the sprite.
	public Image[] frames;

	// Frame anchor offsets in X axis.
	public short[] frameOffsetX;

	// Frame anchor offsets in Y axis.
	public short[] frameOffsetY;

	// Identifier of the root sprite.
	public int parentId;

	// Read sprite parameters.
	public void load(DataReader in) throws Exception {
		inLayer = true;
		objectId = in.readInt();
		parentId = in.readInt();
		x = in.readInt();
		y = in.readInt();
		anchorX = in.readInt();
		anchorY = in.readInt();
		layer = in.readInt();
		active = in.readBoolean();
		frame = 0;

		// Load self-contained sprite by path.
		if ( 0 == parentId ) {
			String path = in.readString();
			path = path.trim();
			// A single .png becomes one frame. If loading fails, a 2x2 blank image keeps the
			// entity loadable.
			if ( path.endsWith(".png") ) {
				frames = new Image[1];
				try {
					frames[0] = Image.createImage(GameContext.
						midlet.resolvePath(path));
				} catch ( Exception e ) {
					frames[0] = Image.createImage(2, 2);
				}
			} else {
				columns = in.readInt();
				// A column count of -1 dispatches event type 2 with this entity before the frames
				// are loaded.
				if ( -1 == columns ) {
					GameContext.display.dispatchEvent(
						new GameEvent(2, 0, this));
				}
				frames = GameScreen.loadFrames(GameContext.midlet.
					resolvePath(path), columns);
			}
			if ( null == frames ) {
				throw new IOException(
					"Failed loading sprite frames.");
			}

			// If sprite anchor reference units are not given
			// as fixed value, prepare anchor coordinate array.
			if ( 0 > anchorX && 0 > anchorY ) {
				frameOffsetX = new short[frames.length];
				frameOffsetY = new short[frames.length];

				// If anchor units equal to two negative coordinates,
				// sprite defines frame origin for each frame.
				if ( -1 == anchorX && -1 == anchorY ) {
					// One X,Y pair must follow for every frame, in frame order.
					for ( int i = 0; i < frames.length; i++ ) {
						frameOffsetX[i] = (short)in.
							readInt();
						frameOffsetY[i] = (short)in.
							readInt();
					}

				// Set all entity frames' center as anchor point.
				} else if ( -2 == anchorX && -2 == anchorY ) {
					for ( int i = 0; i < frames.length; i++ ) {
						Image image = frames[i];
						// For example, a 32x48 frame gets offset 16,24 here, or 16,48 for
						// center-bottom.
						frameOffsetX[i] = (short)(image.
							getWidth() >> 1);
						frameOffsetY[i] = (short)(image.
							getHeight() >> 1);
					}

				// Set all sprite frames' center-bottom as anchor point.
				} else if ( -3 == anchorX && -3 == anchorY ) {
					for ( int i = 0; i < frames.length; i++ ) {
						Image image = frames[i];
						frameOffsetX[i] = (short)(image.
							getWidth() >> 1);
						frameOffsetY[i] = (short)
							image.getHeight();
					}
				}
			}

		// Resolve root sprite by identifier and clone elements.
		} else {
			// The root sprite must already be loaded. Frames and offset arrays are shared by
			// reference with it.
			Entity root = (Entity)GameContext.display.
				findObject(parentId);
			if ( null != root ) {
				frames = root.frames;
				anchorX = root.anchorX;
				anchorY = root.anchorY;
				frameOffsetX = root.frameOffsetX;
				frameOffsetY = root.frameOffsetY;
			} else {
				throw new IOException("Failed " +
					"locating root sprite: " +
					parentId);
			}
		}
	}

	// Release the frame resources.
	public void release() throws Exception {
		// Only this entity's references are dropped; sprites sharing the arrays keep them. Later
		// paints draw nothing, because the exception is swallowed.
		frameOffsetY = null;
		frameOffsetX = null;
		frames = null;
	}
	
	// Draw object sprite at defined position.
	public void paint(Graphics g) {
		GameScreen2 scene = null;
		// This entity is drawn only while screen -9999 has ball flag 4 set, flag 0x40000 clear,
		// and state not 0 or 3.
		if ( -5991 == objectId ) {
			scene = (GameScreen2)GameContext.display.
				findObject(-9999);
			if ( !scene.ball.hasFlag(4) ||
					scene.ball.hasFlag(0x40000) ||
					0 == scene.state ||
					3 == scene.state ) {
				return;
			}
		}
		if ( active ) {
			// Any drawing exception is ignored, e.g. a frame index out of range or missing frames.
			try {
				Image image = frames[frame];
				if ( null != frameOffsetX &&
						null != frameOffsetY ) {
					g.drawImage(image, x -
						frameOffsetX[frame], y -
						frameOffsetY[frame], Graphics.
						TOP + Graphics.LEFT);
				} else {
					g.drawImage(image, x - anchorX, y -
						anchorY, Graphics.TOP +
						Graphics.LEFT);
				}
			} catch ( Exception e ) {}
		}
	}

	// Retrieve sprite's frame count.
	public final int getFrameCount() {
		if ( null != frames ) {
			return frames.length;
		} else {
			return 0;
		}
	}

	// Retrieve current frame height.
	public final int getFrameHeight() {
		// Requires loaded frames and a valid frame index.
		return frames[frame].getHeight();
	}

	// Retrieve current frame width.
	public final int getFrameWidth() {
		return frames[frame].getWidth();
	}

	// Load frames for an entity.
	public final void loadFrames(String filePath, int columnCount)
			throws IOException {
		if ( filePath.endsWith(".png") ) {
			frames = new Image[1];
			frames[0] = Image.createImage(filePath);
		} else {
			frames = GameScreen.loadFrames(filePath,
				columnCount);
		}
		if ( null == frames ) {
			throw new IOException(
				"Failed loading sprite frames.");
		}
		// Clamps the current frame when the new set is shorter, e.g. frame 5 with 3 frames becomes
		// 2.
		if ( frames.length <= frame ) {
			frame = frames.length - 1;
		}
	}

	// Set sprite position.
	public static final void setPosition(int objectId, int x, int y) {
		// Unknown ids are ignored.
		Entity sprite = (Entity)GameContext.display.findObject(objectId);
		if ( null != sprite ) {
			sprite.x = x;
			sprite.y = y;
		}
	}

	// Evaluate received notifier events.
	public boolean handleEvent(GameEvent e) throws Exception {
		// Events 4 and 5 show or hide the sprite; every event returns true.
		if ( 5 == e.type ) {
			switch ( e.eventId ) {
			default: break;
			// Show the sprite.
			case 4:
				active = true;
				break;
			// Hide the sprite.
			case 5:
				active = false;
				break;
			}
		}
		return true;
	}
}
