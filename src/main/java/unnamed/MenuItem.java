package unnamed;

import java.util.Vector;

/**
 * A text template whose marker characters are filled, in order, by fields; e.g. "^ scores ^" with
 * fields "Reds" and "2" reads "Reds scores 2". A field not set yet reads as nothing, and a set
 * field keeps its text until set again.
 */
public final class MenuItem
{
	private String[] parts;
	private String[] fields;

	public MenuItem(String template, int marker)
	{
		Vector v = new Vector();
		int from = 0;
		// "^ scores ^" splits into "", " scores " and "". Two markers side by side leave an empty
		// part between them.
		for (int i; -1 != (i = template.indexOf(marker, from)); from = i + 1)
			v.addElement(template.substring(from, i));
		v.addElement(template.substring(from));
		parts = new String[v.size()];
		v.copyInto(parts);
		// One field per marker, so a template without markers takes no fields.
		fields = new String[parts.length - 1];
	}

	/**
	 * Fields past the template's markers are not shown, so they are dropped.
	 */
	public final void setField(int index, String text)
	{
		// Only indexes that are too large are dropped; a negative one throws.
		if (index < fields.length)
			fields[index] = text;
	}

	public final String toString()
	{
		StringBuffer sb = new StringBuffer(parts[0]);
		for (int i = 0; i < fields.length; i++)
		{
			if (null != fields[i])
				sb.append(fields[i]);
			sb.append(parts[i + 1]);
		}
		return sb.toString();
	}
}
