/*
 * Sets up a match by hand on the controller, saves it, clears the scoreboard and rosters, and
 * loads it back to check that each set field returns. It then restarts on the same record store to
 * check that the main menu enables the saved-match entry, and that confirming a quick game leaves
 * nothing to load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A match saved through the controller reads back whole, and a new game clears it.
 */
public class SaveGameTest
{
	@Test
	public void savedMatchLoadsBackAndNewGameClearsIt() throws Exception
	{
		Suite.toMainMenu(true);
		GameController game = GameController.current();
		game.homeRoster = game.rosters[4];
		game.awayRoster = game.rosters[17];
		game.scoreboard = new Scoreboard((byte)3, (byte)1);
		game.scoreboard.homeScore = 12;
		game.scoreboard.awayScore = 9;
		game.scoreboard.quarter = 2;
		game.scoreboard.backupClock = 75;
		game.scoreboard.awaySlots[0] = 7;
		game.homeStats = new Rect();
		game.homeStats.x = 3;
		game.awayStats = new Rect();
		game.awayStats.offsetY = 5;
		game.saveGame();

		// Clearing these means the checks below can only pass if the values come back from the
		// store.
		game.scoreboard = null;
		game.homeRoster = game.awayRoster = null;
		assertTrue(game.loadGame());
		assertEquals(12, game.scoreboard.homeScore);
		assertEquals(9, game.scoreboard.awayScore);
		assertEquals(2, game.scoreboard.quarter);
		// The clock is written through backupClock, yet the loaded match holds it in savedClock.
		assertEquals(75, game.scoreboard.savedClock);
		assertEquals(3, game.scoreboard.side);
		assertEquals(120, game.scoreboard.quarterLength);
		assertEquals(7, game.scoreboard.awaySlots[0]);
		assertEquals(3, game.homeStats.x);
		assertEquals(5, game.awayStats.offsetY);
		// The rosters come back as the same instances held in rosters, not as new objects.
		assertSame(game.rosters[4], game.homeRoster);
		assertSame(game.rosters[17], game.awayRoster);

		// The main menu offers the saved match; a quick game asks first, then clears it.
		Suite.stop();
		// Not fresh, so the record store holding the save is kept.
		Suite.toMainMenu(false);
		assertTrue(((Panel)GameContext.display.findObject(103)).enabled);
		Suite.choose(100, 101);
		assertTrue(Suite.waitFor("confirm.txt", 20));
		// The right soft key accepts the confirmation.
		Suite.press(-7);
		assertTrue(Suite.waitFor("game.txt", 30));
		// Starting the quick game has cleared the save, so loading now fails.
		assertFalse(GameController.current().loadGame());
		Suite.stop();
	}
}
