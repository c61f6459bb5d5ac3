/*
 * Team picker: load fills two 30-entry selectors from the controller's shared roster array and
 * saved indexes, places two markers and draws the current pairing. Keys either go back, save and
 * open the lineup screen, or toggle the side value. Change events from list 600 move the home or
 * away choice, stepping past the team held by the other side in the direction of the last key.
 * Rosters, save data and chosen rosters all live on the controller, and refreshView redraws from
 * them after each change.
 */
package unnamed;

import java.io.IOException;

/**
 * Element for picking the home and away teams from 30 rosters. The home index is stored in
 * saveData.homeTeam and the away index in saveData.awayTeam.
 */
public final class ConfigScreen extends Element
{
    /**
     * Set on every key press: the key code when it is 1, 50, 6 or 56, otherwise 0. handleEvent
     * reads it to choose which way to step past a clash.
     */
    public static int lastDirection = 0;
    /**
     * Marker positions read at the end of load: the first pair places object -60, the second pair
     * object -61.
     */
    private int areaX1;
    private int areaY1;
    private int areaX2;
    private int areaY2;
    private GameController controller;
    /**
     * The code treats a roster's id as its slot. load compares the id with the saved index, and
     * the selectors are positioned by id.
     */
    private Focus[] rosters;

    public ConfigScreen()
    {
    }

    public final void load(DataReader dataReader)
        throws Exception
    {
        // Cleared so addObject puts this element in no paint layer; it works only through other
        // objects by id.
        inLayer = false;
        objectId = dataReader.readInt();
        controller = GameController.current();
        byte homeIndex = controller.saveData.homeTeam;
        byte awayIndex = controller.saveData.awayTeam;
        rosters = controller.rosters;
        // A cached roster is replaced only when it is missing or its id differs, e.g. saved
        // homeTeam 4 with cached id 7 switches to rosters[4].
        if(null == controller.homeRoster || controller.homeRoster.id != homeIndex)
            controller.homeRoster = rosters[homeIndex];
        if(null == controller.awayRoster || controller.awayRoster.id != awayIndex)
            controller.awayRoster = rosters[awayIndex];
        // The selectors are filled only when list 600 exists; depths, markers and the view are set
        // up either way.
        ListLayout list = (ListLayout)GameContext.display.findObject(600);
        if(null != list)
        {
            applyPanelState(list.getSelectedId());
            OptionSelector homeSelector = (OptionSelector)list.findItemById(601);
            homeSelector.setItemCount(30);
            OptionSelector awaySelector = (OptionSelector)list.findItemById(603);
            awaySelector.setItemCount(30);
            for(int i = 0; 30 > i; i++)
            {
                Focus team;
                homeSelector.setItem(i, (team = rosters[i]).name);
                awaySelector.setItem(i, team.name);
            }

            homeSelector.enable();
            homeSelector.setText(new Integer(controller.homeRoster.id));
            awaySelector.enable();
            awaySelector.setText(new Integer(controller.awayRoster.id));
        }
        setDepth(1, 1000);
        setDepth(6015, 999);
        setDepth(6035, 999);
        setDepth(6016, 999);
        setDepth(6036, 999);
        setDepth(20, 998);
        setDepth(21, 998);
        areaX1 = dataReader.readInt();
        areaY1 = dataReader.readInt();
        areaX2 = dataReader.readInt();
        areaY2 = dataReader.readInt();
        // Markers -60 and -61 are placed and shown here; a type 1, id 1 event hides them again.
        Entity.setPosition(-60, areaX1, areaY1);
        setActive(-60, true);
        Entity.setPosition(-61, areaX2, areaY2);
        setActive(-61, true);
        refreshView();
    }

    public final boolean onKeyPressed(int keyCode)
        throws Exception
    {
        // Reset first so a direction from an earlier key is never reused.
        lastDirection = 0;
        if(keyCode == 1 || keyCode == 50 || keyCode == 6 || keyCode == 56)
            lastDirection = keyCode;
        boolean propagate = true;
        switch(keyCode)
        {
        // Back: the posted type 1, id 1 event later reaches handleEvent, which hides both markers;
        // returning false keeps the key from later elements.
        case -8: 
        case -6: 
            controller.goBack();
            GameContext.display.postEvent(new GameEvent(1, 1, objectId));
            propagate = false;
            break;

        case -7: 
        case 8:
        case 53:
            // The lineup screen's GameLoader reads the side and teams back from the store.
            controller.saveProgress();
            controller.showScreen(new Screen("setrst.txt", controller.currentScreen, true), false);
            GameContext.display.postEvent(new GameEvent(1, 1, objectId));
            propagate = false;
            break;

        // Toggles side between 1 and 3; any other value becomes 3.
        case 48:
            if(controller.saveData.side == 1)
                controller.saveData.side = 3;
            else
                controller.saveData.side = 1;
            refreshView();
            propagate = false;
            break;
        }
        return propagate;
    }

    public final boolean handleEvent(GameEvent gameEvent)
        throws Exception
    {
        // Only type 4 events from list 600 are handled here, and they are consumed by returning
        // false. eventId 0 gives the newly selected item in param2; eventId 3 gives a new value
        // param3 for the selector named in param2.
        if(4 == gameEvent.type && 600 == gameEvent.param1)
        {
            switch(gameEvent.eventId)
            {
            case 0:
                applyPanelState(gameEvent.param2);
                break;

            case 3:
                if(601 == gameEvent.param2)
                {
                    // A clash with the away team steps one more in the last key's direction and
                    // wraps within 0..29, e.g. away 0 and a step with 1 or 50 onto 0 gives -1,
                    // wrapped to 29. The selector is then reset to show it.
                    if(controller.homeRoster.id != gameEvent.param3)
                    {
                        // skip over the team already chosen on the other side
                        if(gameEvent.param3 == controller.saveData.awayTeam)
                        {
                            if(lastDirection == 1 || lastDirection == 50)
                            {
                                gameEvent.param3--;
                                if(gameEvent.param3 < 0)
                                    gameEvent.param3 = 29;
                            } else
                            if(lastDirection == 6 || lastDirection == 56)
                            {
                                gameEvent.param3++;
                                if(gameEvent.param3 > 29)
                                    gameEvent.param3 = 0;
                            }
                            OptionSelector sel = (OptionSelector)((ListLayout)GameContext.display.findObject(600)).findItemById(601);
                            sel.setText(new Integer(gameEvent.param3));
                        }
                        // Cached roster and saved index are updated together so load keeps this
                        // roster.
                        controller.homeRoster = rosters[gameEvent.param3];
                        controller.saveData.homeTeam = (byte)gameEvent.param3;
                    }
                } else
                if(controller.awayRoster.id != gameEvent.param3)
                {
                    if(gameEvent.param3 == controller.saveData.homeTeam)
                    {
                        if(lastDirection == 1 || lastDirection == 50)
                        {
                            gameEvent.param3--;
                            if(gameEvent.param3 < 0)
                                gameEvent.param3 = 29;
                        } else
                        if(lastDirection == 6 || lastDirection == 56)
                        {
                            gameEvent.param3++;
                            if(gameEvent.param3 > 29)
                                gameEvent.param3 = 0;
                        }
                        OptionSelector sel = (OptionSelector)((ListLayout)GameContext.display.findObject(600)).findItemById(603);
                        sel.setText(new Integer(gameEvent.param3));
                    }
                    controller.awayRoster = rosters[gameEvent.param3];
                    controller.saveData.awayTeam = (byte)gameEvent.param3;
                }
                refreshView();
                break;
            }
            return false;
        }
        // Type 1: id 0 raises the controller's busy count, id 1 hides both markers; everything
        // else passes on.
        if(1 == gameEvent.type)
            if(0 == gameEvent.eventId)
                GameController.incrementBusy();
            else
            if(1 == gameEvent.eventId)
            {
                setActive(-60, false);
                setActive(-61, false);
            }
        return true;
    }

    /**
     * Side 1 or 3 shows one of 2101/2102 and one of 2201/2202; any other side leaves them
     * unchanged. Home uses rect 20, label 34 and showIcon(false, ...); away uses rect 21, label 36
     * and showIcon(true, ...).
     */
    private void refreshView()
        throws IOException
    {
        switch(controller.saveData.side)
        {
        case 1:
            setActive(2101, true);
            setActive(2102, false);
            setActive(2201, false);
            setActive(2202, true);
            break;

        case 3:
            setActive(2101, false);
            setActive(2102, true);
            setActive(2201, true);
            setActive(2202, false);
            break;
        }
        Focus home = controller.homeRoster;
        if(null != home)
        {
            setRectColor(20, home.teamColor);
            setStat(34, home.statValue);
            controller.showIcon(false, home.icon);
        }
        Focus away = controller.awayRoster;
        if(null != away)
        {
            setRectColor(21, away.teamColor);
            setStat(36, away.statValue);
            controller.showIcon(true, away.icon);
        }
    }

    /**
     * Writes the value as decimal text, e.g. 75 becomes "75".
     */
    private void setStat(int labelId, int statValue)
    {
        TextLabel2.setTextById(labelId, Integer.toString(statValue));
    }

    private void setRectColor(int rectId, int color)
    {
        RectShape rect = (RectShape)GameContext.display.findObject(rectId);
        if(null != rect)
        {
            rect.strokeColor = color;
            rect.fillColor = color;
        }
    }

    /**
     * 601 shows 6015 and 6036 and hides 6035, 6016 and 6031; any other id, including 603, gives
     * the reverse.
     */
    private void applyPanelState(int selectedId)
    {
        if(601 == selectedId)
        {
            setActive(6015, true);
            setActive(6035, false);
            setActive(6016, false);
            setActive(6036, true);
            setActive(6031, false);
        } else
        {
            setActive(6015, false);
            setActive(6035, true);
            setActive(6016, true);
            setActive(6036, false);
            setActive(6031, true);
        }
    }
}
