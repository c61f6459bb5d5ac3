package unnamed;

import java.util.Vector;

/**
 * Shows a commentary message in a panel at the bottom of the screen for a
 * limited time.
 */
final public class InfoScreen extends BaseScreen
{
	/**
	 * Label of the current message, wrapped into at most two lines.
	 */
	private TextLabel2 menu;

	private TextLabel2 emptyMenu;

	private TextLabel2 resultMenu;

	private RectShape header;

	private MenuItem[] comments;

	private long displayMillis;

	private long expireTime;

	private Entity footer;

	private int selected;

	private int count;

	private String[] commentTexts;

	public final void load(DataReader file) throws Exception
	{
		super.load(file);
		// Panel sits bottomMargin above the bottom of the display.
		super.panelY = GameContext.display.getHeight() - bottomMargin;
		this.menu = (TextLabel2)GameContext.display.findObject(file.readInt());
		((Element)this.menu).active = false;
		this.emptyMenu = new TextLabel2();
		this.emptyMenu.setColorId(-1004);
		this.emptyMenu.setText("");

		this.displayMillis = file.readInt();
		this.count = file.readInt();
		this.commentTexts = new String[count];
		for (int i = 0; i < count; i++)
			this.commentTexts[i] = file.readString();

		this.header = (RectShape)GameContext.display.findObject(-1198);
		this.header.y = GameContext.display.getHeight() - this.header.height;
		this.header.width = GameContext.display.getWidth();

		this.footer = (Entity)GameContext.display.findObject(-9197);

		DataReader reader = new DataReader();
		reader.open(GameContext.midlet.resolvePath("Comment.txt"));
		// Comments are indexed by the line index in each record, so the indices must be below the
		// record count.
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
		this.selected = -1;
	}

	public final void onEnter() throws Exception
	{
		GameContext.display.removeObject(this.header, true);
		GameContext.display.removeObject(this.footer, true);

		GameContext.display.removeObject(this.menu, true);
		Element tmp = GameContext.display.findObject(-9197);
		GameContext.display.removeObject(tmp, true);
	}

	public final void update() throws Exception
	{
		super.update();
		// Panel is hidden whenever the current screen is not game.txt.
		if (!"game.txt".equals(GameController.current().currentScreen.name))
			this.deactivate();
		// Clearing expireTime to 0 keeps this branch firing each frame, so the panel stays hidden
		// until a new message sets it.
		if (this.expireTime < System.currentTimeMillis())
		{
			deactivate();
			this.expireTime = 0L;
		}
		// Sound queued by handleEvent is played on the next update and then cleared.
		if (-1 != this.selected)
		{
			GameController.playSound(this.commentTexts[this.selected]);
			this.selected = -1;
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
					// Fields fill in order; a later text is used only when all earlier ones are
					// present.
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
					String string = item.toString();
					this.menu.setText(string);
					this.resultMenu = (TextLabel2)this.menu.copy();
					((Element)this.resultMenu).active = true;
					Vector result = TextLabel2.wrapText(resultMenu, positions[0]);
					int length = result.size();
					// Only the first two wrapped lines show; a single line gets the blank label as
					// its second.
					for (int i = 0; (2 > i) && (length > i); ++i)
						showLabel(0, i, (TextLabel2)result.elementAt(i));
					if (1 == length)
						showLabel(0, 1, this.emptyMenu);
					super.active = true;
					this.header.active = true;
					this.footer.active = true;
					this.expireTime = System.currentTimeMillis() + this.displayMillis;
				}
			}
			else if (4 == evt.eventId)
			{
				// Indices at or beyond the loaded text count are ignored.
				this.selected = evt.param1;
				if (this.selected >= this.count)
					this.selected = -1;
			}
		}
		return true;
	}

	public final void deactivate()
	{
		super.active = false;
		this.header.active = false;
		this.footer.active = false;
	}
}
