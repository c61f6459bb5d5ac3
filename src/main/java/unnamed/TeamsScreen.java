/*
 * Loads the team list, and the position samples once the localizer is ready, each only if not yet
 * loaded, and clears formations and plays so they are reloaded later.
 */
package unnamed;

public final class TeamsScreen
	extends Element
{
	public final void load(DataReader file)
		throws Exception
	{
		super.inLayer = false;
		super.objectId = file.readInt();
		GameController control = GameController.current();
		if (null == control.rosters)
			control.rosters = Focus.parse(GameContext.midlet.resolvePath("Teams.txt"));
		if ((null == control.samples) && (Localizer.isReady()))
			control.samples = Sample.parse(GameContext.midlet.resolvePath("Positions.txt"));
		control.formations = null;
		control.plays = null;
	}
}
