package unnamed;

import java.io.IOException;

/**
 * Element for picking the home and away teams from 30 rosters. The home index is stored in
 * saveData.health and the away index in saveData.coins.
 */
public final class ConfigScreen extends Element
{
    public static int lastDirection = 0;
    private int areaX1;
    private int areaY1;
    private int areaX2;
    private int areaY2;
    private GameController data;
    private Focus[] slots;

    public ConfigScreen()
    {
    }

    public final void load(DataReader dataReader)
        throws Exception
    {
        loaded = false;
        objectId = dataReader.readInt();
        data = GameController.current();
        byte saveVal1 = data.saveData.health;
        byte saveVal2 = data.saveData.coins;
        slots = data.rosters;
        // Roster ids are compared with slot indexes here and below, so each roster's id is
        // expected to equal its position in rosters.
        if(null == data.homeRoster || data.homeRoster.id != saveVal1)
            data.homeRoster = slots[saveVal1];
        if(null == data.awayRoster || data.awayRoster.id != saveVal2)
            data.awayRoster = slots[saveVal2];
        // When list 600 is absent, the two selectors are not filled.
        ListLayout list = (ListLayout)GameContext.display.findObject(600);
        if(null != list)
        {
            applyPanelState(list.getSelectedId());
            OptionSelector sel_h = (OptionSelector)list.findItemById(601);
            sel_h.setItemCount(30);
            OptionSelector sel_a = (OptionSelector)list.findItemById(603);
            sel_a.setItemCount(30);
            // The count of 30 is fixed, so rosters must hold at least 30 entries.
            for(int i = 0; 30 > i; i++)
            {
                Focus team;
                sel_h.setItem(i, (team = slots[i]).name);
                sel_a.setItem(i, team.name);
            }

            sel_h.activate();
            sel_h.setText(new Integer(data.homeRoster.id));
            sel_a.activate();
            sel_a.setText(new Integer(data.awayRoster.id));
        }
        setParam(1, 1000);
        setParam(6015, 999);
        setParam(6035, 999);
        setParam(6016, 999);
        setParam(6036, 999);
        setParam(20, 998);
        setParam(21, 998);
        // Four ints follow the object id in this order: the positions for elements -60 and -61.
        areaX1 = dataReader.readInt();
        areaY1 = dataReader.readInt();
        areaX2 = dataReader.readInt();
        areaY2 = dataReader.readInt();
        Entity.setPosition(-60, areaX1, areaY1);
        setActive(-60, true);
        Entity.setPosition(-61, areaX2, areaY2);
        setActive(-61, true);
        refreshView();
    }

    public final boolean onKeyPressed(int keyCode)
        throws Exception
    {
        // Only keys 1, 50, 6 and 56 are remembered; any other key clears the direction. The
        // team-change handler uses it to know which way to skip.
        lastDirection = 0;
        if(keyCode == 1 || keyCode == 50 || keyCode == 6 || keyCode == 56)
            lastDirection = keyCode;
        boolean propagate = true;
        switch(keyCode)
        {
        case -8: 
        case -6: 
            data.advanceScreen();
            GameContext.display.postEvent(new GameEvent(1, 1, objectId));
            propagate = false;
            break;

        case -7: 
        case 8:
        case 53:
            // The lineup screen's GameLoader reads the side and teams back from the store.
            data.saveProgress();
            data.showScreen(new Screen("setrst.txt", data.currentScreen, true), false);
            GameContext.display.postEvent(new GameEvent(1, 1, objectId));
            propagate = false;
            break;

        // Toggles ammo between 1 and 3; any other value becomes 3.
        case 48:
            if(data.saveData.ammo == 1)
                data.saveData.ammo = 3;
            else
                data.saveData.ammo = 1;
            refreshView();
            propagate = false;
            break;
        }
        return propagate;
    }

    public final boolean handleEvent(GameEvent gameEvent)
        throws Exception
    {
        // Handles events from list 600: eventId 0 means the focused item changed, 3 means a
        // selection changed. Returning false consumes the event.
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
                    if(data.homeRoster.id != gameEvent.param3)
                    {
                        // skip over the team already chosen on the other side
                        if(gameEvent.param3 == data.saveData.coins)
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
                            ListLayout list;
                            OptionSelector sel = (OptionSelector)(list = (ListLayout)GameContext.display.findObject(600)).findItemById(601);
                            sel.setText(new Integer(gameEvent.param3));
                        }
                        // The roster and its saved byte index change together.
                        data.homeRoster = slots[gameEvent.param3];
                        data.saveData.health = (byte)gameEvent.param3;
                    }
                } else
                if(data.awayRoster.id != gameEvent.param3)
                {
                    // Same skip for the away side, against the home index.
                    if(gameEvent.param3 == data.saveData.health)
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
                        ListLayout list;
                        OptionSelector sel = (OptionSelector)(list = (ListLayout)GameContext.display.findObject(600)).findItemById(603);
                        sel.setText(new Integer(gameEvent.param3));
                    }
                    data.awayRoster = slots[gameEvent.param3];
                    data.saveData.coins = (byte)gameEvent.param3;
                }
                refreshView();
                break;
            }
            return false;
        }
        // Type 1: eventId 0 increments the busy counter, and eventId 1 hides the two area markers.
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

    private void refreshView()
        throws IOException
    {
        // Values other than 1 or 3 leave these four elements unchanged.
        switch(data.saveData.ammo)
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
        Focus home = data.homeRoster;
        if(null != home)
        {
            setPosition(20, home.position);
            setStat(34, home.statValue);
            data.showIcon(false, home.icon);
        }
        Focus away = data.awayRoster;
        if(null != away)
        {
            setPosition(21, away.position);
            setStat(36, away.statValue);
            data.showIcon(true, away.icon);
        }
    }

    private void setStat(int objectId, int statValue)
    {
        TextLabel2.setTextById(objectId, Integer.toString(statValue));
    }

    private void setPosition(int objectId, int posIndex)
    {
        RectShape rect = (RectShape)GameContext.display.findObject(objectId);
        if(null != rect)
        {
            // The roster's position value is written to both colours.
            rect.strokeColor = posIndex;
            rect.fillColor = posIndex;
        }
    }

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
