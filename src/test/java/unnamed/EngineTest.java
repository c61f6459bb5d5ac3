package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

/**
 * The engine: the text reader every script and table goes through, and GameDisplay reading a
 * script into elements.
 */
public class EngineTest
{
	/**
	 * Keeps the events that reach it.
	 */
	static final class Recorder extends Element
	{
		GameEvent last;

		public void load(DataReader file)
		{
		}

		public boolean handleEvent(GameEvent evt)
		{
			// Type 0 and id 6 is the event carrying the loaded script's name in object1.
			if (0 == evt.type && 6 == evt.eventId)
				last = evt;
			return true;
		}
	}

	@Test
	public void readerSplitsRecordsAndFields() throws Exception
	{
		DataReader in = new DataReader();
		in.open("/reader.txt");
		assertEquals(2, in.recordCount());
		// The first record of reader.txt is "Label|5||x" with an indented "second line"; the
		// second record starts with 'N'.
		assertEquals('L', in.nextRecord());
		assertEquals("Label", in.readString());
		assertEquals(5, in.readInt());
		// An empty field reads as unset.
		assertEquals(Integer.MIN_VALUE, in.readInt());
		// Passes over the "x" field.
		in.skipField();
		assertEquals("second line", in.readString());
		// Past the record's last field: no text, and an optional number throws.
		assertNull(in.readString());
		try
		{
			in.readInt();
			fail();
		}
		catch (ArrayIndexOutOfBoundsException expected)
		{
		}
		assertEquals('N', in.nextRecord());
		assertEquals(-1, in.nextRecord());
		// Past the end, nextRecord keeps returning -1.
		assertEquals(-1, in.nextRecord());
	}

	@Test
	public void lineDelimiterKeepsBarsInFields() throws Exception
	{
		DataReader in = new DataReader();
		in.open("/reader.txt");
		// Cutting only at line breaks keeps the bars inside the first field.
		in.setDelimiter('\n');
		in.nextRecord();
		assertEquals("Label|5||x", in.readString());
		assertEquals("second line", in.readString());
	}

	@Test
	public void displayLoadsScriptElementsAndPostsItsName() throws Exception
	{
		Suite.start("en-US", true);
		// Waits for the first screen so that the display exists before elements are added.
		assertTrue(Suite.waitFor("sound.txt", 20));
		Recorder recorder = new Recorder();
		// Added before loadScript so that the name event finds it.
		GameContext.display.addObject(recorder);
		GameContext.display.loadScript("/confirm.txt");
		// The script is loaded apart from the test thread, so the test polls up to 100 times at 50
		// ms.
		for (int i = 0; i < 100 && null == recorder.last; i++)
			Thread.sleep(50);
		assertEquals("/confirm.txt", recorder.last.object1);
		assertEquals("The saved game will be lost.", ((TextLabel2)GameContext.display.findObject(11)).text);
		// An id already on the display is kept, not loaded again.
		assertEquals("Enable sound?", ((TextLabel2)GameContext.display.findObject(10)).text);

		// A word wider than the line is cut where it overflows, and no letter is lost.
		TextLabel2 label = (TextLabel2)GameContext.display.findObject(11);
		label.setText("ab abcdefghijklmnopqrstuvwxyz");
		// A third of the width forces the 26-letter word to be cut.
		Vector lines = TextLabel2.wrapText(label, label.width / 3);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			joined.append(((TextLabel2)lines.elementAt(i)).text);
		assertEquals("ababcdefghijklmnopqrstuvwxyz", joined.toString());
		Suite.stop();
	}
}
