/*
 * Shows a commentary message from a table of templates for a set time, with an optional sound.
 * load reads a label id, a display time in milliseconds and a list of sound file names, then fills
 * the template table from Comment.txt. An event of type 1000 with id 3 fills up to three fields of
 * the chosen template, wraps the text, shows up to two lines and sets an expiry time. An event
 * with id 4 queues a sound. update hides the panel once that time passes or the current screen is
 * not game.txt, and plays a queued sound.
 */
package unnamed;

import java.util.Vector;

/**
 * Shows a commentary message in a panel at the bottom of the screen for a
 * limited time.
 */
final public class InfoScreen extends BaseScreen
{
	private TextLabel2 messageLabel;

	private TextLabel2 blankLabel;

	private TextLabel2 wrappedLabel;

	private RectShape backdrop;

	private MenuItem[] comments;

	private long displayMillis;

	private long expireTime;

	private Entity footer;

	private int pendingSound;

	private int soundCount;

	private String[] soundFiles;

	public final void load(DataReader file) throws Exception
	{
		super.load(file);
		super.panelY = GameContext.display.getHeight() - bottomMargin;
		this.messageLabel = (TextLabel2)GameContext.display.findObject(file.readInt());
		// The original label stays hidden; handleEvent shows wrapped copies of it instead.
		this.messageLabel.active = false;
		this.blankLabel = new TextLabel2();
		this.blankLabel.setColorId(-1004);
		this.blankLabel.setText("");

		// How long a message stays up, e.g. 3000 keeps it for three seconds after handleEvent.
		this.displayMillis = file.readInt();
		this.soundCount = file.readInt();
		this.soundFiles = new String[soundCount];
		for (int i = 0; i < soundCount; i++)
			this.soundFiles[i] = file.readString();

		this.backdrop = (RectShape)GameContext.display.findObject(-1198);
		// Pins the backdrop to the bottom edge, e.g. a display 320 high and a backdrop 40 tall
		// gives y = 280, and stretches it across the full width.
		this.backdrop.y = GameContext.display.getHeight() - this.backdrop.height;
		this.backdrop.width = GameContext.display.getWidth();

		this.footer = (Entity)GameContext.display.findObject(-9197);

		DataReader reader = new DataReader();
		reader.open(GameContext.midlet.resolvePath("Comment.txt"));
		// Each record's first int is used as its index into this array, so indices must be below
		// the record count; slots no record names stay null, and handleEvent ignores them.
		this.comments = new MenuItem[reader.recordCount()];
		reader.nextRecord();

		int lineIndex = reader.readInt();
		String text = Localizer.localize(reader.readString());
		// Reading stops after the last record, or when localizing the text yields null.
		while (text != null)
		{
			this.comments[lineIndex] = new MenuItem(text, 94);
			if (-1 == reader.nextRecord())
				break;
			lineIndex = reader.readInt();
			text = Localizer.localize(reader.readString());
		}
		// -1 means no sound is queued.
		this.pendingSound = -1;
	}

	public final void release() throws Exception
	{
		GameContext.display.removeObject(this.backdrop, true);
		GameContext.display.removeObject(this.footer, true);

		GameContext.display.removeObject(this.messageLabel, true);
		GameContext.display.removeObject(GameContext.display.findObject(-9197), true);
	}

	public final void update() throws Exception
	{
		super.update();
		if (!"game.txt".equals(GameController.current().currentScreen.name))
			this.deactivate();
		// While expireTime is 0 it is always in the past, so the panel stays hidden until a
		// message sets a future time.
		if (this.expireTime < System.currentTimeMillis())
		{
			deactivate();
			this.expireTime = 0L;
		}
		if (-1 != this.pendingSound)
		{
			GameController.playSound(this.soundFiles[this.pendingSound]);
			this.pendingSound = -1;
		}
	}

	public final boolean handleEvent(final GameEvent evt) throws Exception
	{
		if (1000 == evt.type)
		{
			if (3 == evt.eventId)
			{
				MenuItem item = this.comments[evt.param1];
				if (null != item)
				{
					// Fields are filled in order: object2 is used only if object1 is set, and
					// object3 only if both are.
					if (null != evt.object1)
					{
						item.setField(0, (String)evt.object1);
						if (null != evt.object2)
						{
							item.setField(1, (String)evt.object2);
							if (null != evt.object3)
								item.setField(2, (String)evt.object3);
						}
					}
					this.messageLabel.setText(item.toString());
					this.wrappedLabel = (TextLabel2)this.messageLabel.copy();
					this.wrappedLabel.active = true;
					// The text is wrapped to the width in positions[0], and at most the first two
					// lines are shown.
					Vector lines = TextLabel2.wrapText(wrappedLabel, positions[0]);
					int lineCount = lines.size();
					for (int i = 0; (2 > i) && (lineCount > i); ++i)
						showLabel(0, i, (TextLabel2)lines.elementAt(i));
					// A one-line message blanks the second row so an earlier message's second line
					// does not remain.
					if (1 == lineCount)
						showLabel(0, 1, this.blankLabel);
					super.active = true;
					this.backdrop.active = true;
					this.footer.active = true;
					this.expireTime = System.currentTimeMillis() + this.displayMillis;
				}
			}
			else if (4 == evt.eventId)
			{
				// Indices at or beyond the loaded sound count are ignored.
				this.pendingSound = evt.param1;
				if (this.pendingSound >= this.soundCount)
					this.pendingSound = -1;
			}
		}
		return true;
	}

	public final void deactivate()
	{
		super.active = false;
		this.backdrop.active = false;
		this.footer.active = false;
	}
}
