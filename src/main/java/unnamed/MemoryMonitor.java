package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Shows an update counter and the free memory.
public final class MemoryMonitor extends Element {
	public int centerX, textY;
	private int counter, lastCount;
	private String text;
	private long nextUpdate;
	
	// Prepare the monitor at the bottom center of the display.
	public final void load(DataReader in) throws Exception {
		inLayer = true;
		objectId = in.readInt();
		// The text is centered horizontally and placed one default-font height above the bottom.
		centerX = GameContext.display.getWidth() >> 1;
		textY = GameContext.display.getHeight() -
			Font.getDefaultFont().getHeight();
		layer = in.readInt();
		active = in.readBoolean();
		depth = 0;
		text = "0:0";
		nextUpdate = System.currentTimeMillis() + 1000L;
	}
	
	// Count updates and refresh the text once per second.
	public final void update() throws Exception {
		long time = System.currentTimeMillis();
		// Before the deadline, each call only counts.
		if ( nextUpdate > time ) {
			counter += 1;
			return;
		}
		// The text is rebuilt only when the count changed, as "count:freeBytes", e.g. "30:123456".
		if ( lastCount != counter ) {
			StringBuffer buf = new StringBuffer();
			buf.append(Integer.toString(counter));
			buf.append(':');
			buf.append(Runtime.getRuntime().freeMemory());
			text = buf.toString();
			lastCount = counter;
		}
		// Starts at 1 so the current call is counted.
		counter = 1;
		// The deadline advances from the previous deadline, not from now. After a long stall it
		// fires on consecutive calls until it catches up.
		nextUpdate += 1000L;
	}

	// Draw measures' text.
	public final void paint(Graphics g) {
		if ( active ) {
			g.setColor(0x00ffffff);
			g.drawString(text, centerX, textY, Graphics.HCENTER +
				Graphics.TOP);
		}
	}
}
