package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Exhibition and quick game reach the match; a match left to itself runs to its results.
 */
public class MatchTest
{
	@Test
	public void exhibitionPlaysTheChosenTeams() throws Exception
	{
		Suite.toMainMenu(true);
		// Item 102 of list 100 opens the exhibition team selection.
		Suite.choose(100, 102);
		assertTrue(Suite.waitFor("exhsel.txt", 20));
		SaveData data = GameController.current().saveData;
		int home = data.homeTeam;
		// Key -1 changes the home choice; the test only needs it to differ.
		Suite.press(-1);
		assertTrue(home != data.homeTeam);
		home = data.homeTeam;
		int away = data.awayTeam;
		// -7 is in the soft key range mapKey passes through; it confirms each screen here.
		Suite.press(-7);
		assertTrue(Suite.waitFor("setrst.txt", 20));
		// Right on the first row puts the second column's player in slot 0.
		Suite.press(-4);
		Suite.press(-7);
		assertTrue(Suite.waitFor("game.txt", 30));
		GameController game = GameController.current();
		assertEquals(home, game.homeRoster.id);
		assertEquals(away, game.awayRoster.id);
		Scoreboard board = game.scoreboard;
		// side 1 means the controlled side is home.
		byte[] slots = 1 == board.side ? board.homeSlots : board.awaySlots;
		assertEquals(5, slots[0]);
		// -9999 is the id the match view is found under.
		GameScreen2 match = (GameScreen2)GameContext.display.findObject(-9999);
		// Profiles arrive after the screen shows, so the test polls up to 200 times.
		for (int i = 0; i < 200 && null == match.rightLane.getPlayer(0).profile; i++)
			Thread.sleep(50);
		// The controlled lane plays the choice; the other lane keeps its first player.
		assertEquals(slots[0], match.leftLane.getPlayer(0).profile.id);
		assertEquals(0, match.rightLane.getPlayer(0).profile.id);
		Suite.stop();
	}

	@Test
	public void idleQuickGameRunsToResults() throws Exception
	{
		Suite.toQuickGame();
		GameController game = GameController.current();
		Scoreboard board = game.scoreboard;
		// Four one-minute quarters; the stats page between them waits for a key.
		for (int i = 0; i < 600 && !"results.txt".equals(Suite.screen()); i++)
		{
			if (Suite.waitFor("stats.txt", 1))
				Suite.press(-6);
		}
		assertTrue(Suite.waitFor("results.txt", 1));
		assertTrue(game.gameOver);
		// quarter stays at 4 once the last quarter ends.
		assertEquals(4, board.quarter);
		assertTrue(0 < board.homeScore + board.awayScore);
		Suite.press(-7);
		assertTrue(Suite.waitFor("main.txt", 20));
		Suite.stop();
	}

	@Test
	public void shotOnTargetScores() throws Exception
	{
		Suite.toQuickGame();
		GameScreen2 match = (GameScreen2)GameContext.display.findObject(-9999);
		Ball ball = match.ball;
		// A shot needs a player holding the ball, so the test waits for an owner.
		for (int i = 0; i < 400 && null == ball.owner; i++)
			Thread.sleep(50);
		Ship shooter = ball.owner;
		Scoreboard board = match.scoreboard;
		int before = board.homeScore + board.awayScore;
		// Shots go in while the cheat says so.
		match.cheatsEnabled = true;
		// Both the cheat and the forced shot are set before startDock, so the shot already sees
		// them.
		ball.forcedShot = 1;
		shooter.startDock();
		for (int i = 0; i < 200 && before == board.homeScore + board.awayScore; i++)
			Thread.sleep(50);
		int points = board.homeScore + board.awayScore - before;
		// Two points, or three from beyond the arc.
		assertTrue(2 == points || 3 == points);
		Suite.stop();
	}
}
