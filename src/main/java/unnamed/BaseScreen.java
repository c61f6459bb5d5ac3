package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A table of TextLabel2 cells, slotCount columns wide, that grows by rows as cells are set. The
 * cells are drawn only through the table: a cell's own x and y are offsets from the left edge of
 * its column and the top of its row.
 */
public class BaseScreen extends Element
{
	// Top of the first row.
	public int panelY;
	// Room kept between the panel top and the bottom of the display, for panels placed there.
	public int bottomMargin;
	/**
	 * Cells per row; every row array is this long.
	 */
	public int slotCount;
	// Right edge of each column; a column starts where the one before it ends, the first at 0.
	public int[] positions;
	/**
	 * Row r starts at panelY + r * rowHeight.
	 */
	private int rowHeight;
	private Vector rows;

	/**
	 * Stream order is id, panelY, row height, bottomMargin, slot count and one position per slot,
	 * then layer and active. The table starts without rows.
	 */
	public void load (DataReader dr) throws Exception
	{
		inLayer = true;
		objectId = dr.readInt();
		panelY = dr.readInt();
		rowHeight = dr.readInt();
		bottomMargin = dr.readInt();
		slotCount = dr.readInt();
		positions = new int[slotCount];
		for (int i = 0; i < slotCount; i++)
		{
			positions[i] = dr.readInt();
		}
		layer = dr.readInt();
		active = dr.readBoolean();

		// Rows only grow from here; nothing in this class removes them until the next load.
		rows = new Vector();
	}

	/**
	 * Puts the label in the cell drawn with the given colour id; a null label empties the cell.
	 */
	public final void setSlot (int col, int row, int colorId, TextLabel2 label)
	{
		if (null != label)
		{
			label.setColorId(colorId);
		}
		showLabel(col, row, label);
	}

	/**
	 * Puts the label in the cell as it is, adding empty rows up to row.
	 */
	public final void showLabel (int col, int row, TextLabel2 label)
	{
		// Setting row 3 on an empty table adds rows 0 to 3, the lower ones empty. A col at or
		// above slotCount throws on the store.
		while (rows.size() <= row)
		{
			rows.addElement(new TextLabel2[slotCount]);
		}
		((TextLabel2[]) rows.elementAt(row))[col] = label;
	}

	/**
	 * Each label is moved to its cell only for the draw, then given back its own offsets.
	 */
	public void paint (Graphics g)
	{
		if (active)
		{
			int len = rows.size();
			for (int row = 0; row < len; row++)
			{
				TextLabel2[] cells = (TextLabel2[]) rows.elementAt(row);
				int rowY = panelY + row * rowHeight;
				for (int col = 0; col < slotCount; col++)
				{
					TextLabel2 label = cells[col];
					if (null != label)
					{
						int labelX = label.x;
						int labelY = label.y;
						// Column 0 starts at 0 and column c at positions[c - 1]. For example,
						// positions {40, 90} puts a column-1 cell with x 2 at 42.
						label.x = labelX + ((0 == col) ? 0 : positions[col - 1]);
						label.y = labelY + rowY;
						label.paint(g);
						// The offsets are put back so that the next paint adds the cell position
						// to the label's own offsets, not to those of the last draw.
						label.x = labelX;
						label.y = labelY;
					}
				}
			}
		}
	}
}
