package unnamed;

import javax.microedition.lcdui.Graphics;

// Numeric progress bar driven by notifier events.
public final class GaugeBar extends Element {
	private int targetId;
	private boolean visible;
	private int total, amount, stepCount;
	private int[] childIds;
	private RectShape background, fillBar;

	// Read gauge bar parameters.
	public final void load(DataReader in) throws Exception {
		inLayer = true;
		objectId = in.readInt();
		targetId = in.readInt();
		int x = in.readInt();
		int y = in.readInt();
		int width = in.readInt();
		int height = in.readInt();
		visible = in.readBoolean();
		layer = in.readInt();
		active = in.readBoolean();
		// Colors are read as signed bytes.
		int fillColor1 = in.readByte();
		int strokeColor1 = in.readByte();
		total = 0;
		amount = 0;
		stepCount = 0;
		background = new RectShape();
		background.active = true;
		background.x = x;
		background.y = y;
		background.width = width;
		background.height = height;
		background.filled = true;
		background.fillColor = fillColor1;
		background.strokeColor = strokeColor1;
		int fillColor2 = in.readByte();
		int strokeColor2 = in.readByte();
		fillBar = new RectShape();
		fillBar.active = true;
		fillBar.x = x + 1;
		fillBar.y = y + 1;
		fillBar.width = width - 2;
		fillBar.height = height - 2;
		fillBar.filled = true;
		fillBar.fillColor = fillColor2;
		fillBar.strokeColor = strokeColor2;
		// With a zero or negative count, childIds stays null and forwardEvent sends nothing.
		int childCount = in.readInt();
		if ( 0 < childCount ) {
			childIds = new int[childCount];
			for ( int i = 0; i < childCount; i++ ) {
				childIds[i] = in.readInt();
			}
		}
	}

	// Evaluate received notifier events.
	public final boolean handleEvent(GameEvent e) throws Exception {
		// Only type-5 events addressed to targetId change the gauge; every event returns true.
		if ( 5 == e.type &&
				e.param1 == targetId ) {
			boolean changed = false;
			switch ( e.eventId ) {
			default: break;
			// Set the total the bar is scaled against.
			case 0:
				total = e.param2;
				changed = true;
				break;
			// Set the filled amount; hide the gauge and notify
			// the children once it reaches the total.
			case 1:
				amount = e.param2;
				// The gauge stays visible and children get event 4 only while total exceeds
				// amount; otherwise children get event 5.
				if ( total > amount ) {
					active = true;
					forwardEvent(new GameEvent(5, 4));
				} else {
					active = false;
					forwardEvent(new GameEvent(5, 5));
				}
				changed = true;
				break;
			// Move the bar offset forward.
			case 2:
				stepCount += 1;
				changed = true;
				break;
			// Move the bar offset back.
			case 3:
				stepCount -= 1;
				changed = true;
				break;
			}

			// Resize and place the fill bar.
			if ( changed && 0 < total && visible ) {
				// The fill is amount/total of the background height, in integer percent, minus
				// the border. For example, 3 of 4 with height 50 gives 300/4=75, 75*50/100=37, so
				// 35.
				fillBar.height = 
					amount * 100 /
					total * background.height /
					100 - 2;
				// When total equals amount plus stepCount, the bar sits flush at the bottom.
				// Otherwise it moves down stepCount/total of the height, e.g. 1 step of 4 at
				// height 50 gives y+13.
				if ( total == amount + stepCount ) {
					fillBar.y = background.y +
						(background.height -
						fillBar.height - 1);
				} else {
					fillBar.y = background.y +
						stepCount *
						background.height /
						total + 1;
				}
			}
		}
		return true;
	}
	
	// Draw background and active bar.
	public final void paint(Graphics g) {
		if ( active && visible ) {
			background.paint(g);
			if ( 0 < total ) {
				fillBar.paint(g);
			}
		}
	}

	// Forward event to the linked child elements.
	public final void forwardEvent(GameEvent e) throws Exception {
		if ( null != childIds ) {
			int count = childIds.length;
			for ( int i = 0; i < count; i++ ) {
				Element child = GameContext.display.
					findObject(childIds[i]);
				if ( null != child ) {
					child.handleEvent(e);
				}
			}
		}
	}
}
