/*
 * Renders a short text in the bitmap font onto a 46 by 20 image filled with one team's icon
 * colour, with the glyphs centred horizontally. It installs that image as the only frame of a
 * display entity, -61 for away colours and -60 for home.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphLabel extends GameController {

    public GlyphLabel(byte id) {
        super(id);
    }

    public final void showIcon(boolean useAwayColors, String text) throws IOException {
        // If no entity has this id, nothing is drawn and the method returns quietly.
        int actorId = useAwayColors?-61:-60;
        Entity actor;
        if((actor = (Entity)GameContext.display.findObject(actorId)) != null) {
            Image label = Image.createImage(46, 20);
            BitmapFont font = (BitmapFont)GameContext.display.findObject(-1000);
            int[] glyphs = new int[text.length()];
            // Each glyph adds its width plus 1 pixel of spacing. For example, three glyphs 5
            // pixels wide give 18, so drawing starts at x = (46 - 18) / 2 = 14.
            int textWidth = 0;

            int index;
            for(index = 0; index < glyphs.length; ++index) {
                // Every character of text must be in font.charset. For any other character,
                // indexOf gives -1 and the widths lookup throws.
                glyphs[index] = font.charset.indexOf(text.charAt(index));
                textWidth += font.widths[glyphs[index]] + 1;
            }

            Graphics graphics;
            (graphics = label.getGraphics()).setColor(useAwayColors?this.awayRoster.iconColor:this.homeRoster.iconColor);
            graphics.fillRect(0, 0, 46, 20);

            // Draw the glyphs centered horizontally in the label
            int x;
            for(x = (46 - textWidth) / 2, index = 0; index < glyphs.length; ++index) {
                graphics.drawImage(font.frames[glyphs[index]], x, 7, Graphics.TOP | Graphics.LEFT);
                x += font.widths[glyphs[index]] + 1;
            }

            actor.frames = new Image[]{label};
        }
    }
}
