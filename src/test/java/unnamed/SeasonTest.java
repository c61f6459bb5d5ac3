package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Season screens: the slot chosen on seasel.txt is kept, the season menu opens after it, and the
 * standings lead on to the weekly rankings.
 */
public class SeasonTest
{
	@Test
	public void chosenSlotIsKeptAndOpensSeasonMenu() throws Exception
	{
		Suite.toMainMenu(true);
		Suite.choose(100, 104);
		assertTrue(Suite.waitFor("seasel.txt", 20));
		Suite.choose(700, 702);
		assertTrue(Suite.waitFor("seas.txt", 20));
		// Choosing item 702 must store lastSlot as 1.
		assertEquals(1, GameController.current().saveData.lastSlot);
		Suite.choose(800, 801);
		assertTrue(Suite.waitFor("seastd.txt", 20));
		Suite.choose(1100, 1101);
		assertTrue(Suite.waitFor("seapwk.txt", 20));
		// Each back key goes one screen up: rankings, standings, season menu, then main menu.
		Suite.press(-6);
		assertTrue(Suite.waitFor("seastd.txt", 20));
		Suite.press(-6);
		assertTrue(Suite.waitFor("seas.txt", 20));
		Suite.press(-6);
		assertTrue(Suite.waitFor("main.txt", 20));
		// With a slot kept, the season entry skips seasel.txt and opens seas.txt directly.
		Suite.choose(100, 104);
		assertTrue(Suite.waitFor("seas.txt", 20));
		Suite.stop();
	}
}
