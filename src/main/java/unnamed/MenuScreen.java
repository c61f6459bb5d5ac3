/*
 * Shows an end-of-match menu screen whose look depends on the current controller's game-over flag:
 * element 17 after a game over, element 14 otherwise. Marker elements -60 and -61 are placed and
 * shown when showMarkers is set. A qualifying key goes back in the controller and dispatches a
 * GameEvent for this object. onLoaded fills the score rows and the two team-name labels from the
 * current controller.
 */
package unnamed;

/*
* MenuScreen
*/
public final class MenuScreen extends TextForm
{
  private int posX;
  private int posY;
  private GameController state;
  private boolean gameOver;
  
  public final void load(final DataReader data) throws Exception
  {
    super.load(data);
    posX = data.readInt();
    posY = data.readInt();
    state = GameController.current();
    // The game-over flag picks both which element is shown here and which keys advance in
    // onKeyPressed.
    gameOver = state.gameOver;
    if(gameOver)
      Element.setActive(17, true);
    else Element.setActive(14, true);
    // markerX and markerY place marker -60, while posX and posY read above place marker -61.
    if(showMarkers)
    {
      Entity.setPosition(-60, markerX, markerY);
      Element.setActive(-60, true);
      Entity.setPosition(-61, posX, posY);
      Element.setActive(-61, true);
    }
  }
        
  public final boolean onKeyPressed(final int keyCode) throws Exception
  {
    // Without a game over only keys -6 and -8 leave the screen; after one, keys -7, 8 and 53 do.
    // The method returns false for every key.
    if((!gameOver && (-6 == keyCode || -8 == keyCode)) || (gameOver && (-7 == keyCode || 8 == keyCode || 53 == keyCode)))
    {
      GameContext.midlet.collectGarbage();
      state.goBack();
      GameContext.display.dispatchEvent(new GameEvent(1, 1, objectId));
    }
    return false;
  }

  /**
   * For type 1, event id 0 increments the busy count and event id 1 hides both markers; every
   * event returns true.
   */
  public final boolean handleEvent(final GameEvent event) throws Exception
  {
    if(1 == event.type)
    {
      if(0 == event.eventId)
        GameController.incrementBusy();
      else if(1 == event.eventId)
      {
        Element.setActive(-60, false);
        Element.setActive(-61, false);
      }
    }
    return true;
  }
    
  public final void onLoaded() throws Exception
  {
    final GameController controller = GameController.current();
    
    buildRows(controller.homeStats, controller.scoreboard.homeScore, controller.awayStats, controller.scoreboard.awayScore);
    TextLabel2.setTextById(15, controller.homeRoster.name);
    TextLabel2.setTextById(16, controller.awayRoster.name);
  }
}
