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
		super.loaded = false;
		super.objectId = file.readInt();
		GameController controller = GameController.current();

		// Stage 1 starts a new game; any other stage resumes a saved one.
		if (1 == controller.currentScreen.stage)
		{
			// Pick two different random teams
			byte homeTeam = (byte)((this.random.nextInt() >>> 1) % 30);
			byte awayTeam;
			// Redraws until the away team differs from the home team; unsigned shift keeps the
			// index in 0 to 29.
			for (awayTeam = (byte)((this.random.nextInt() >>> 1) % 30); awayTeam == homeTeam; awayTeam = (byte)((this.random.nextInt() >>> 1) % 30));
			Focus[] teams = controller.rosters;
			if ((null == controller.homeRoster) || (controller.homeRoster.id != homeTeam))
				controller.homeRoster = teams[homeTeam];
			if ((null == controller.awayRoster) || (controller.awayRoster.id != awayTeam))
				controller.awayRoster = teams[awayTeam];
			controller.showIcon(false, controller.homeRoster.name);
			controller.showIcon(true, controller.awayRoster.name);
			// Team table is released after both rosters are picked; the teams screen reloads it
			// when needed.
			controller.rosters = null;

			controller.gameSettings = new GameSettings(controller.saveData.seasonId, (byte)0);
			controller.homeStats = new Rect();
			controller.awayStats = new Rect();
			controller.gameOver = false;
			// Must run before speed is chosen, since it needs both rosters set.
			loadData(controller);
			// Difficulty 3 uses speed 2; all others use 1.
			if (3 == controller.gameSettings.difficulty)
				controller.gameSettings.speedSetting = 2;
			else
				controller.gameSettings.speedSetting = 1;
			controller.gameSettings.defaultSpeed = controller.gameSettings.speedSetting;
			controller.gameSettings.period = 1;
		}
		else
			if (controller.loadGame())
			{
				controller.showIcon(false, controller.homeRoster.name);
				controller.showIcon(true, controller.awayRoster.name);
				controller.rosters = null;
				controller.gameOver = false;
				loadData(controller);
			}

		GameContext.midlet.startGame();
	}

	public final void update()
		throws Exception
	{
		GameContext.display.setEnabled(this, true);
	}

	private void loadData(GameController control)
		throws IOException
	{
		// Each side's player table is parsed only when missing; when both are missing, one pass
		// over Players.txt fills both.
		if (null == control.cachedScreens)
		{
			if (null == control.cachedImages)
			{
				control.cachedScreens = new Hashtable();
				control.cachedImages = new Hashtable();
				Profile.parse(control.homeRoster.id, control.cachedScreens, control.awayRoster.id, control.cachedImages, GameContext.midlet.openResource("Players.txt"));
			}
			else
				control.cachedScreens = Profile.parse(control.homeRoster.id, GameContext.midlet.openResource("Players.txt"));
		}
		else
			if (null == control.cachedImages)
				control.cachedImages = Profile.parse(control.awayRoster.id, GameContext.midlet.openResource("Players.txt"));
		if (null == control.pendingList)
			control.pendingList = Formation.parse(GameContext.midlet.openResource("formbook.txt"));
		if (null == control.backlog)
			control.backlog = Frame.parse(GameContext.midlet.openResource("playbook.txt"));
	}
}
