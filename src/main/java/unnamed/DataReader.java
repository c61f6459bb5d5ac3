package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reader of the text resources: screen scripts and data tables.
 *
 * A line that starts with a character other than a space or a tab begins a record; a line that
 * starts with a space or a tab continues the record above, its leading blanks dropped. Empty lines
 * are ignored. A record is cut into fields at every line break and at every delimiter character
 * ('|' unless setDelimiter gives another; '\n' leaves only the line breaks). The text is UTF-8.
 *
 * A screen script holds one record per element: class name, id, a free label, then the fields the
 * element's load reads, starting with its id again, e.g. "TextLabel2|13|title|13|...".
 */
public final class DataReader
{
	public String name;
	private Vector records;
	private int record;
	private String[] fields;
	private int field;
	private char delimiter = '|';

	/**
	 * Reads the whole resource, so callers need not catch errors while they parse.
	 */
	public final void open(String path)
		throws IOException
	{
		open(path, 0);
	}

	/**
	 * maxSize only sizes the first buffer.
	 */
	public final void open(String path, int maxSize)
		throws IOException
	{
		name = path;
		InputStream in = getClass().getResourceAsStream(path);
		if (null == in)
			throw new IOException(path);
		byte[] data = new byte[0 < maxSize ? maxSize : 4096];
		int len = 0;
		// The buffer doubles as soon as it is full, so the requested length never reaches 0. A
		// read of 0 bytes returns 0, not -1, and the loop would not end. For example, 10000 bytes
		// grow a 4096 buffer to 8192, then 16384.
		for (int n; -1 != (n = in.read(data, len, data.length - len)); )
		{
			len += n;
			if (len == data.length)
			{
				byte[] grown = new byte[len << 1];
				System.arraycopy(data, 0, grown, 0, len);
				data = grown;
			}
		}
		in.close();
		// Decoded only once every byte is in, so a multi-byte character split across reads stays
		// whole.
		String text = new String(data, 0, len, "UTF-8");
		records = new Vector();
		StringBuffer buf = null;
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf('\n', start);
			if (-1 == end)
				end = text.length();
			String line = text.substring(start, end);
			// A CRLF line end leaves a '\r' that would end up in the last field.
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			start = end + 1;
			if (0 == line.length())
				continue;
			char c = line.charAt(0);
			if (' ' == c || '\t' == c)
			{
				// A continuation line before any record has nothing to join and is dropped.
				if (null != buf)
					buf.append('\n').append(line.trim());
			}
			else
			{
				buf = new StringBuffer(line);
				records.addElement(buf);
			}
		}
		// Set to -1 so the first nextRecord lands on record 0. Until then, readString gives null
		// and the number reads throw.
		record = -1;
		fields = new String[0];
		field = 0;
	}

	public final void setDelimiter(char c)
	{
		delimiter = c;
	}

	public final int recordCount()
	{
		return records.size();
	}

	/**
	 * Makes the next record current and returns its first character, or -1 past the last record.
	 */
	public final int nextRecord()
	{
		field = 0;
		if (++record >= records.size())
		{
			// Held at the size, so repeated calls keep returning -1.
			record = records.size();
			fields = new String[0];
			return -1;
		}
		String s = records.elementAt(record).toString();
		Vector v = new Vector();
		int from = 0;
		// i runs up to the length, so the text after the last cut becomes the final field: "a||b"
		// gives "a", "" and "b".
		for (int i = 0; i <= s.length(); i++)
		{
			if (i == s.length() || '\n' == s.charAt(i) || delimiter == s.charAt(i))
			{
				v.addElement(s.substring(from, i));
				from = i + 1;
			}
		}
		fields = new String[v.size()];
		v.copyInto(fields);
		// A record always starts with a non-blank line, so it has a first character.
		return s.charAt(0);
	}

	public final void skipField()
	{
		field++;
	}

	/**
	 * Returns null past the last field of the record.
	 */
	public final String readString()
	{
		return field < fields.length ? fields[field++] : null;
	}

	/**
	 * An empty field gives Integer.MIN_VALUE; past the last field it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final int readInt()
	{
		String s = fields[field++].trim();
		// Text that is no integer throws NumberFormatException.
		return 0 == s.length() ? Integer.MIN_VALUE : Integer.parseInt(s);
	}

	public final boolean readBoolean()
	{
		String s = fields[field++].trim();
		// Any other text, the empty field included, reads as false.
		return "1".equals(s) || "true".equals(s);
	}

	public final short readShort()
	{
		// Narrowed without a check: 70000 reads as 4464.
		return (short)readInt();
	}

	/**
	 * Colours are read here too, so the whole value is returned: 0xRRGGBB passes through.
	 */
	public final int readByte()
	{
		return readInt();
	}
}
