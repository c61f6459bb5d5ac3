package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pause menu during a match: from the soft key and from the host, its entries, and a match
 * left by quit that comes back after a restart, quit after a lineup change, and a lineup change
 * that the match keeps.
 */
public class PauseTest
{
	@Test
	public void pauseEntriesAndResumeAfterRestart() throws Exception
	{
		Suite.toQuickGame();
		// The match clock runs first, so a later drop in savedClock can be seen.
		Thread.sleep(5000);
		Suite.pause();
		Scoreboard board = GameController.current().scoreboard;
		int clock = board.savedClock;
		Thread.sleep(2000);
		// The clocks stand while paused.
		assertEquals(clock, board.savedClock);
		Suite.choose(500, 501);
		assertTrue(Suite.waitFor("game.txt", 10));
		Thread.sleep(2000);
		// After resume the clock counts down again, so it ends below the value taken at the pause.
		assertTrue(clock > board.savedClock);

		// The host hiding and showing the suite pauses the match too, and the pause saves it.
		board.homeScore = 7;
		board.awayScore = 4;
		// The scores are set before this pause, so the save it makes holds 7 and 4.
		GameContext.display.hideNotify();
		GameContext.display.showNotify();
		assertTrue(Suite.waitFor("pause.txt", 10));
		Suite.choose(500, 503);
		assertTrue(Suite.waitFor("stats.txt", 10));
		Suite.press(-6);
		assertTrue(Suite.waitFor("pause.txt", 10));
		Suite.choose(500, 508);
		assertTrue(Suite.waitFor("quit.txt", 10));
		Suite.press(-5);
		assertTrue(Suite.waitFor("main.txt", 10));
		Suite.stop();

		// Not fresh, so the match saved by the pause is offered on the main menu as item 103.
		Suite.toMainMenu(false);
		Suite.choose(100, 103);
		assertTrue(Suite.waitFor("game.txt", 30));
		board = GameController.current().scoreboard;
		assertEquals(7, board.homeScore);
		assertEquals(4, board.awayScore);
		// The quarter stays 1 because the match was saved within its first quarter.
		assertEquals(1, board.quarter);
		Suite.stop();
	}

	@Test
	public void quitAfterLineupChangeEndsOnMainMenu() throws Exception
	{
		Suite.toQuickGame();
		Thread.sleep(3000);
		Suite.pause();
		Suite.choose(500, 504);
		assertTrue(Suite.waitFor("roster.txt", 10));
		Suite.press(-7);
		assertTrue(Suite.waitFor("game.txt", 30));
		Thread.sleep(3000);
		Suite.pause();
		Suite.choose(500, 501);
		assertTrue(Suite.waitFor("game.txt", 10));
		Thread.sleep(1000);
		Suite.pause();
		Suite.choose(500, 508);
		assertTrue(Suite.waitFor("quit.txt", 10));
		Suite.press(-5);
		assertTrue(Suite.waitFor("main.txt", 10));
		Suite.stop();
	}

	@Test
	public void lineupChangeInExhibitionStaysWithTheMatch() throws Exception
	{
		Suite.toMainMenu(true);
		Suite.choose(100, 102);
		assertTrue(Suite.waitFor("exhsel.txt", 20));
		Suite.press(-7);
		assertTrue(Suite.waitFor("setrst.txt", 20));
		Suite.press(-7);
		assertTrue(Suite.waitFor("game.txt", 30));
		Thread.sleep(1000);
		Suite.press(-5);
		Thread.sleep(2000);
		Suite.pause();
		Suite.choose(500, 504);
		assertTrue(Suite.waitFor("roster.txt", 10));
		Suite.press(-4);
		Suite.press(-7);
		assertTrue(Suite.waitFor("game.txt", 30));
		// The saves and the court go on from the match's own scoreboard, which holds the choice.
		Scoreboard board = GameController.current().scoreboard;
		// The court must hold the controller's own scoreboard, the same object, so later saves see
		// the lineup change.
		assertTrue(((GameScreen2)GameContext.display.findObject(-9999)).scoreboard == board);
		// side picks the player's team: 1 reads homeSlots, any other value awaySlots; the change
		// above must leave 5 first.
		assertEquals(5, (1 == board.side ? board.homeSlots : board.awaySlots)[0]);
		Suite.stop();
	}
}
