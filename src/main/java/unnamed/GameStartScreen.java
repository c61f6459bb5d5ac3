package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

/**
 * Picks the two teams, loads their data and launches the game.
 */
public final class GameStartScreen
	extends Element
{
	private Random random = new Random();

	public final void load(DataReader file)
		throws Exception
	{
		super.inLayer = false;
		super.objectId = file.readInt();
		GameController controller = GameController.current();

		// Mode 1 starts a new game; any other mode resumes a saved one, unless the match (id -9999)
		// is still on the display and keeps its own.
		if (1 == controller.currentScreen.mode)
		{
			// Pick two different random teams
			byte homeTeam = (byte)((this.random.nextInt() >>> 1) % 30);
			byte awayTeam;
			// Redraws until the away team differs from the home team; unsigned shift keeps the
			// index in 0 to 29.
			for (awayTeam = (byte)((this.random.nextInt() >>> 1) % 30); awayTeam == homeTeam; awayTeam = (byte)((this.random.nextInt() >>> 1) % 30));
			Focus[] teams = controller.rosters;
			// A side whose team changes drops its player table, so loadData reads the new team's.
			if ((null == controller.homeRoster) || (controller.homeRoster.id != homeTeam))
			{
				controller.homeRoster = teams[homeTeam];
				controller.homePlayers = null;
			}
			if ((null == controller.awayRoster) || (controller.awayRoster.id != awayTeam))
			{
				controller.awayRoster = teams[awayTeam];
				controller.awayPlayers = null;
			}
			controller.showIcon(false, controller.homeRoster.icon);
			controller.showIcon(true, controller.awayRoster.icon);
			// Team table is released after both rosters are picked; the teams screen reloads it
			// when needed.
			controller.rosters = null;

			controller.scoreboard = new Scoreboard(controller.saveData.side, (byte)0);
			controller.homeStats = new Rect();
			controller.awayStats = new Rect();
			controller.gameOver = false;
			// Must run before speed is chosen, since it needs both rosters set.
			loadData(controller);
			// Side 3 uses mode 2; all others use 1.
			if (3 == controller.scoreboard.side)
				controller.scoreboard.mode = 2;
			else
				controller.scoreboard.mode = 1;
			controller.scoreboard.active = controller.scoreboard.mode;
			controller.scoreboard.quarter = 1;
		}
		else
			if ((null == GameContext.display.findObject(-9999)) && controller.loadGame())
			{
				controller.showIcon(false, controller.homeRoster.icon);
				controller.showIcon(true, controller.awayRoster.icon);
				controller.rosters = null;
				controller.gameOver = false;
				loadData(controller);
			}

		GameContext.midlet.collectGarbage();
	}

	public final void update()
		throws Exception
	{
		GameContext.display.removeObject(this, true);
	}

	private void loadData(GameController control)
		throws IOException
	{
		// Each side's player table is parsed only when missing; when both are missing, one pass
		// over Players.txt fills both.
		if (null == control.homePlayers)
		{
			if (null == control.awayPlayers)
			{
				control.homePlayers = new Hashtable();
				control.awayPlayers = new Hashtable();
				Profile.loadTables(control.homeRoster.id, control.homePlayers, control.awayRoster.id, control.awayPlayers, GameContext.midlet.resolvePath("Players.txt"));
			}
			else
				control.homePlayers = Profile.loadTable(control.homeRoster.id, GameContext.midlet.resolvePath("Players.txt"));
		}
		else
			if (null == control.awayPlayers)
				control.awayPlayers = Profile.loadTable(control.awayRoster.id, GameContext.midlet.resolvePath("Players.txt"));
		if (null == control.formations)
			control.formations = Formation.loadAll(GameContext.midlet.resolvePath("formbook.txt"));
		if (null == control.plays)
			control.plays = Frame.parse(GameContext.midlet.resolvePath("playbook.txt"));
	}
}
