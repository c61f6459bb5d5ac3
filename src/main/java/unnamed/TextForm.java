/*
 * A form that loads localized labels and marker settings, then builds a seven-row table comparing
 * home values with away values. load reads the labels, sets the depth, reads the marker fields and
 * finally calls the empty onLoaded hook, which subclasses can override. buildRows creates each row
 * through buildRow and passes the rows, together with alternating colours, to setRows.
 */
package unnamed;

public class TextForm extends FormBase
{
	public String[] labels;
	public boolean showMarkers;
	public int markerX;
	public int markerY;
	
	public void load (DataReader dr) throws Exception
	{
		super.load(dr);
		
		int len = dr.readInt();
		labels = new String[len];
		for(int i = 0; i < len; i++)
		{
			labels[i] = Localizer.localize(dr.readString());
		}

		setDepth(1, 1000);
		
		// The three marker fields are read after the labels, so the data stream must keep this
		// order.
		showMarkers = dr.readBoolean();
		markerX = dr.readInt();
		markerY = dr.readInt();

		// onLoaded runs only after every field has been read, so an override can use the labels
		// and marker settings.
		onLoaded();
	}

	public void onLoaded () throws Exception
	{
	}

	/**
	 * Builds seven rows: the score, then the x, y, width, height, offsetX and offsetY values,
	 * each showing the home value against the away value. labels needs at least seven entries.
	 * Colours alternate between colorIds[0] and colorIds[1].
	 */
	public final void buildRows (Rect homeStats, short homeScore, Rect awayStats, short awayScore) throws Exception
	{
		int i = 0;
		int o = 0;

		// Both arrays are sized to labels.length, but only the first seven entries are filled; any
		// entries past index 6 stay null.
		TextLabel2[][] labelRows = new TextLabel2[labels.length][];
		int[] rowColors = new int[labels.length];
		
		// Every cell is laid out against the first screen.
		BaseScreen screen = screens[0];
		
		// Each row uses index i and then advances it, so label i always names row i; o stays 0, so
		// even rows take colorIds[0] and odd rows take colorIds[1].
		labelRows[i] = buildRow(screen, Integer.toString(homeScore), labels[i],  Integer.toString(awayScore));
		rowColors[i++] = colorIds[o];
		labelRows[i] = buildRow(screen, Integer.toString(homeStats.x), labels[i], Integer.toString(awayStats.x));
		rowColors[i++] = colorIds[1];
		labelRows[i] = buildRow(screen, Integer.toString(homeStats.y), labels[i], Integer.toString(awayStats.y));
		rowColors[i++] = colorIds[o];
		labelRows[i] = buildRow(screen, Integer.toString(homeStats.width), labels[i], Integer.toString(awayStats.width));
		rowColors[i++] = colorIds[1];
		labelRows[i] = buildRow(screen, Integer.toString(homeStats.height), labels[i], Integer.toString(awayStats.height));
		rowColors[i++] = colorIds[o];
		labelRows[i] = buildRow(screen, Integer.toString(homeStats.offsetX), labels[i], Integer.toString(awayStats.offsetX));
		rowColors[i++] = colorIds[1];
		labelRows[i] = buildRow(screen, Integer.toString(homeStats.offsetY), labels[i], Integer.toString(awayStats.offsetY));
		rowColors[i++] = colorIds[o];
		
		setRows(0, labelRows, rowColors);
	}

	public final TextLabel2[] buildRow (BaseScreen layout, String homeValue, String label, String awayValue)
	{
		// The array is sized by slotCount, but only slots 0 to 2 are filled, with the home value,
		// the label and the away value; a slotCount below 3 throws.
		TextLabel2[] cells = new TextLabel2[layout.slotCount];
		
		cells[0] = createLabel(0, homeValue);
		cells[1] = createLabel(1, label);
		cells[2] = createLabel(2, awayValue);
		
		return cells;
	}
}
