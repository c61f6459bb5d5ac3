package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class GameLoader extends Element {

    public final void load(DataReader reader) throws Exception {
        this.inLayer = false;
        this.objectId = reader.readInt();
        // Save data and tables are loaded only while id -9999 is absent from the display.
        if(null == GameContext.display.findObject(-9999)) {
            GameController game = GameController.current();
            // The store is opened with create set to false, so a missing store throws. The save is
            // read before the Scoreboard is built because the Scoreboard takes the saved side and
            // quarter length.
            RecordStore store = RecordStore.openRecordStore("NBALive2006", false);
            try {
                game.saveData.load(store);
                game.scoreboard = new Scoreboard(game.saveData.side, game.saveData.quarterSetting);
            } finally {
                store.closeRecordStore();
            }
            game.rosters = null;
            game.homeStats = new Rect();
            game.awayStats = new Rect();
            game.gameOver = false;
            // The player, formbook and playbook tables are skipped only while modified is set.
            if(!game.saveData.modified) {
                // homePlayers holds the home table and awayPlayers holds the away table. When
                // both are missing, one loadTables pass fills both; otherwise only the missing one
                // is parsed.
                if(null == game.homePlayers) {
                    if(null == game.awayPlayers) {
                        game.homePlayers = new Hashtable();
                        game.awayPlayers = new Hashtable();
                        Profile.loadTables(game.homeRoster.id, game.homePlayers, game.awayRoster.id, game.awayPlayers, GameContext.midlet.resolvePath("Players.txt"));
                    } else {
                        game.homePlayers = Profile.loadTable(game.homeRoster.id, GameContext.midlet.resolvePath("Players.txt"));
                    }
                } else if(null == game.awayPlayers) {
                    game.awayPlayers = Profile.loadTable(game.awayRoster.id, GameContext.midlet.resolvePath("Players.txt"));
                }

                if(null == game.formations) {
                    game.formations = Formation.loadAll(GameContext.midlet.resolvePath("formbook.txt"));
                }

                if(null == game.plays) {
                    game.plays = Frame.parse(GameContext.midlet.resolvePath("playbook.txt"));
                }
            }
        }

    }
}
