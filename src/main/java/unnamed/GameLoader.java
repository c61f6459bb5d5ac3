package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class GameLoader extends Sprite {

    public final void load(DataReader reader) throws Exception {
        this.loaded = false;
        this.objectId = reader.readInt();
        // Save data and tables are loaded only while id -9999 is absent from the display.
        if(null == Engine.display.get(-9999)) {
            GameState game = GameState.current();
            // The store is opened with create set to false, so a missing store throws. The save is
            // read before the Scoreboard is built because the Scoreboard takes the saved team
            // values.
            RecordStore store = RecordStore.openRecordStore("NBALive2006", false);
            game.saveData.read(store);
            game.gameSettings = new Scoreboard(game.saveData.homeTeam, game.saveData.awayTeam);
            store.closeRecordStore();
            game.rosters = null;
            game.homeStats = new ListModel();
            game.awayStats = new ListModel();
            game.gameOver = false;
            // New games skip the player, formbook and playbook tables.
            if(!game.saveData.newGame) {
                // cachedScreens holds the home table and cachedImages holds the away table. When
                // both are missing, one loadTables pass fills both; otherwise only the missing one
                // is parsed.
                if(null == game.cachedScreens) {
                    if(null == game.cachedImages) {
                        game.cachedScreens = new Hashtable();
                        game.cachedImages = new Hashtable();
                        PlayersParser.loadTables(game.homeRoster.teamId, game.cachedScreens, game.awayRoster.teamId, game.cachedImages, Engine.midlet.resolvePath("Players.txt"));
                    } else {
                        game.cachedScreens = PlayersParser.loadTable(game.homeRoster.teamId, Engine.midlet.resolvePath("Players.txt"));
                    }
                } else if(null == game.cachedImages) {
                    game.cachedImages = PlayersParser.loadTable(game.awayRoster.teamId, Engine.midlet.resolvePath("Players.txt"));
                }

                if(null == game.pendingList) {
                    game.pendingList = FormbookParser.loadAll(Engine.midlet.resolvePath("formbook.txt"));
                }

                if(null == game.backlog) {
                    game.backlog = PlaybookParser.load(Engine.midlet.resolvePath("playbook.txt"));
                }
            }
        }

    }
}
