/*
 * Entity that repeats its current frame in a grid covering width by height from x,y; load reads
 * the area size after the entity fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Tiled image sprite that fills an area.
public final class TiledSprite extends Entity {
	public int width, height;

	// Read the area size; negative values use the display size.
	public final void load(DataReader in) throws Exception {
		super.load(in);
		width = in.readInt();
		height = in.readInt();
		if ( 0 > width ) {
			width = GameContext.display.getWidth();
		}
		if ( 0 > height ) {
			height = GameContext.display.getHeight();
		}
	}
	
	// Draw image tiles.
	public final void paint(Graphics g) {
		if ( active ) {
			Image image = frames[frame];
			int drawX = x;
			int drawY = y;
			int tileWidth = image.getWidth();
			int tileHeight = image.getHeight();
			// One extra column is always drawn, but rows round up only on a remainder: width 100
			// and height 50 with 32-pixel tiles give 4 columns and 2 rows.
			int columnCount = width / tileWidth + 1;
			int rowCount = height / tileHeight;
			if ( 0 < height % tileHeight ) {
				rowCount += 1;
			}
			for ( int j = 0; j < rowCount; j++ ) {
				for ( int i = 0; i < columnCount; i++ ) {
					g.drawImage(image, drawX, drawY, Graphics.TOP + Graphics.LEFT);
					drawX += tileWidth;
				}
				drawX = x;
				drawY += tileHeight;
			}

		}
	}
}
