package unnamed;

/**
 * A form whose labels are localized as they are read.
 */
public class TextForm extends FormBase
{
	public String[] labels;
	public boolean looping;
	public int lineCount;
	public int mode;
	
	public void load (DataReader dr) throws Exception
	{
		super.load(dr);
		
		int len = dr.readInt();
		labels = new String[len];
		for(int i = 0; i < len; i++)
		{
			labels[i] = Localizer.localize(dr.readString());
		}

		setParam(1, 1000);
		
		looping = dr.readBoolean();
		lineCount = dr.readInt();
		mode = dr.readInt();

		// This hook runs after every field has been read, so subclasses can use them all.
		onLoaded();
	}

	public void onLoaded () throws Exception
	{
	}

	/**
	 * Builds seven rows: the index, then the x, y, width, height, offsetX and offsetY values,
	 * each showing the current value against the next. labels needs at least seven entries.
	 * Colours alternate between colorIds[0] and colorIds[1].
	 */
	public final void buildRows (Rect currentFact, short index, Rect nextFact, short factCount) throws Exception
	{
		int i = 0;
		int o = 0;

		TextLabel2[][] labelRows = new TextLabel2[labels.length][];
		int[] rowColors = new int[labels.length];
		
		BaseScreen screen = screens[0];
		
		labelRows[i] = buildRow(screen, Integer.toString(index), labels[i],  Integer.toString(factCount));
		rowColors[i++] = colorIds[o];
		labelRows[i] = buildRow(screen, Integer.toString(currentFact.x), labels[i], Integer.toString(nextFact.x));
		rowColors[i++] = colorIds[1];
		labelRows[i] = buildRow(screen, Integer.toString(currentFact.y), labels[i], Integer.toString(nextFact.y));
		rowColors[i++] = colorIds[o];
		labelRows[i] = buildRow(screen, Integer.toString(currentFact.width), labels[i], Integer.toString(nextFact.width));
		rowColors[i++] = colorIds[1];
		labelRows[i] = buildRow(screen, Integer.toString(currentFact.height), labels[i], Integer.toString(nextFact.height));
		rowColors[i++] = colorIds[o];
		labelRows[i] = buildRow(screen, Integer.toString(currentFact.offsetX), labels[i], Integer.toString(nextFact.offsetX));
		rowColors[i++] = colorIds[1];
		labelRows[i] = buildRow(screen, Integer.toString(currentFact.offsetY), labels[i], Integer.toString(nextFact.offsetY));
		rowColors[i++] = colorIds[o];
		
		setRows(0, labelRows, rowColors);
	}

	/**
	 * The layout must have at least three label slots. Any extra slots stay null.
	 */
	public final TextLabel2[] buildRow (BaseScreen layout, String index, String label, String value)
	{
		TextLabel2[] labels = new TextLabel2[layout.slotCount];
		
		labels[0] = createLabel(0, index);
		labels[1] = createLabel(1, label);
		labels[2] = createLabel(2, value);
		
		return labels;
	}
}
