/*
 * Runs the game's screen flow and its saved data, and finds itself as display object -1 so the
 * static helpers can reach it from anywhere. Screens are named script files: enterScreen pushes
 * the current one onto screenStack and loads the next, and goBack and showNextScreen pop it.
 * showScreen and goBack first dispatch an event, so other objects can hold the switch back through
 * busyDepth. Input stays locked from entering a screen until the type 0, id 6 event arrives. Key
 * presses and list events are routed by the current screen name and the list group in param1,
 * settings live in saveData, and a game snapshot goes to record 3 or 4.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Extends Element so the display can hold it as an object; load gives it id -1, which every
 * findObject(-1) lookup here relies on.
 */
public class GameController extends Element {
	
	// **************************************************************************************************************					
	// Global Static Members
	// **************************************************************************************************************								
	public static boolean fullVersion = false;	
	public static boolean firstRun = false;
	/**
	 * Normalised in load to off, static or wap; wapstatic is resolved there to one of the other
	 * two, so no other value remains afterwards.
	 */
	public static String moreGamesMode;
	public static String moreGamesUri;	
	/**
	 * Set when main menu item 108 opens the quit screen in wap mode; a confirming key on that
	 * screen then opens moreGamesUri before exiting, and any key on it clears the flag.
	 */
	private boolean wapQuitPending = false;	
	// **************************************************************************************************************					
	// Shared memory members
	// **************************************************************************************************************						
	public Screen currentScreen;				
	public SaveData saveData;							
	public Rect homeStats;
	public Rect awayStats;	
	public Scoreboard scoreboard;		
	public Focus homeRoster;
	public Focus awayRoster;		
	public Sample[] samples;
	public Focus[] rosters;					
	public boolean gameOver;					
	public Vector formations;					
	public Vector plays;	
	public Hashtable homePlayers;
	public Hashtable awayPlayers;	
	/**
	 * Screens to return to, most recent at index 0; enterScreen inserts there, and showNextScreen
	 * and dropTransientScreens take from there.
	 */
	private Vector screenStack;		
	/**
	 * Count of objects still busy with the current screen change; a held switch waits until type
	 * 1, id 1 events bring it back to zero or below.
	 */
	private int busyDepth;	
	/**
	 * Makes two-step flows act on the second of two events: the first sets it, the second clears
	 * it and acts, as on the load screen and in type 1, id 2 events.
	 */
	public boolean awaitingSecondTap;		
	/**
	 * True while a screen change is under way; showScreen and goBack do nothing and key presses
	 * are ignored until the type 0, id 6 event clears it.
	 */
	public boolean inputLocked = true;
	/**
	 * Set when no language was known at preload, so choosing a language leads on to the sound
	 * screen instead of the load screen.
	 */
	private boolean pendingSound = false;	
	public static boolean soundOn = true;		
	public boolean running;
	
	
	/**
	 * One-byte placeholder record; loadGame and the main menu's saved-game check treat a record of
	 * one byte or less as holding no game.
	 */
	public static final byte[] zeroRecord = {(byte) 0};	
	/**
	 * Two-letter code passed to Localizer.init; null until detected in load or picked on the
	 * language screen.
	 */
	public static String languageCode = null;
	/**
	 * While true, each progress event on the topic screen asks Localizer to parse more; it turns
	 * false once parseCurrent reports completion and is set again when a language is confirmed.
	 */
	private boolean topicPending = true;

	
	/**
	 * Lets an object handling the screen-change event hold the switch back; each call must be
	 * matched by a later type 1, id 1 event or the change never completes.
	 */
	public static final void incrementBusy() {
		GameController controller = (GameController) GameContext.display.findObject(-1);		
		if(null!=controller) {
			controller.busyDepth++;			
		}
	}	
	
	/**
	 * Plays only when the controller exists and saveData.soundOn is 1; a null name returns at
	 * once.
	 */
	public static final void playSound(String soundFile)throws Exception {
		
		if(null==soundFile) {
			return;			
		}
			
		GameController controller = (GameController) GameContext.display.findObject(-1);			
			
		if((null!=controller)&&
		   (1==controller.saveData.soundOn)) {	
			
			GameContext.midlet.playSound(GameContext.midlet.resolvePath(soundFile));			
		}			
			
	}		
	
	/**
	 * Vibrates for one second when saveData.lives is 1; if the vibration throws, lives is reset to 0
	 * so it is not tried again.
	 */
	public static final void vibrate() {
		
		// The flag checked is saveData.vibrationOn, which the options and pause lists set, so
		// switching it to 0 never vibrates.
		GameController controller = (GameController) GameContext.display.findObject(-1);		
		
		if((null!=controller)&&(1==controller.saveData.vibrationOn)){			
				
			try {	
				
				GameContext.midlet.vibrate(1000);
				
			} catch(Exception e) {
				
				controller.saveData.vibrationOn = 0;		
			}
		}
	}	
	
	public static final GameController current() {
		return (GameController) GameContext.display.findObject(-1);		
	}	
	
	
	/**
	 * Only fields are reset here; the record store, the first screen and the language are set up
	 * later by load.
	 */
	public GameController(byte soundAndVibration) {
			
		screenStack = new Vector();		
		currentScreen = null;				
		busyDepth = 0;		
		awaitingSecondTap = false;					
		gameOver = false;					
		rosters = null;
		samples = null;					
		homeStats = null;
		awayStats = null;		
		scoreboard = null;					
		homeRoster = null;
		awayRoster = null;				
		formations = null;					
		plays = null;	
		
		saveData = new SaveData(soundAndVibration);	
	}
	
	public final void load(DataReader dataReader) throws Exception {
					
		inLayer = false;
		// Id -1 is how current(), playSound, vibrate and incrementBusy find this controller
		// through the display.
		objectId = -1;	
		
		// A nameless root screen, so the first enterScreen does not push it and goBack can never
		// return to it.
		currentScreen = new Screen(null, null, true);		
		
		RecordStore store = null;
		
		try {
				// Opens without creating, so on a first run this lands in the catch and then in
				// the rebuild below.
				store = RecordStore.openRecordStore("NBALive2006", false);
					
		} catch(RecordStoreException e) {
			
			store = null;	
		}
		
		// A missing store, or one that saveData cannot read, is deleted and rebuilt from scratch.
		if((null==store)||(!saveData.load(store))) {
			
			if(null!=store) {
				
				store.closeRecordStore();
				RecordStore.deleteRecordStore("NBALive2006");		
			}					

			// A fresh store numbers records from 1, so the six one-byte records give ids 1 to 6
			// for later setRecord calls; saveGame and loadGame use ids 3 and 4.
			store = RecordStore.openRecordStore("NBALive2006", true);
			
			store.addRecord(zeroRecord, 0, 1);
			store.addRecord(zeroRecord, 0, 1);
			store.addRecord(zeroRecord, 0, 1);
			store.addRecord(zeroRecord, 0, 1);
			store.addRecord(zeroRecord, 0, 1);
			store.addRecord(zeroRecord, 0, 1);			

			saveData.save(store);			
			
			// A rebuilt store forgets any chosen language; the detection below may set one again.
			languageCode = null;								
		}			
		
		store.closeRecordStore();	
		
		// detect the language code
		String detectedLanguage = null;

		// A detected locale skips the language screen; without one, firstRun marks that the player
		// must pick a language.
		if((detectedLanguage = Localizer.detectLocale())!= null) {			
			
			languageCode = detectedLanguage;
			firstRun = false;
			
		} else {
			
			// no supported language was detected
			firstRun = true;						
		}			
		
		// Worked cases: wapstatic with a blank URI becomes static, wapstatic with a URI becomes
		// wap, wap with a blank URI becomes off, and an absent or unrecognised value becomes off.
		moreGamesMode = GameContext.midlet.getAppProperty("MoreGames_Impl");
					
		if(null==moreGamesMode) {
			
			moreGamesMode = "off";				
		}
		else{				
			
			// Lowercased so the property matches in any letter case.
			moreGamesMode = moreGamesMode.toLowerCase();
								
			if(!(moreGamesMode.equals("static")||
				 moreGamesMode.equals("wap")||
				 moreGamesMode.equals("wapstatic")))	{		
				
				moreGamesMode = "off";
			}
			else {					
											
				moreGamesUri = GameContext.midlet.getAppProperty("MoreGames_WAP_URI");
									
				if((moreGamesMode.equals("wap"))&&
				   ((null==moreGamesUri)||(moreGamesUri.trim().equals("")))){
				
					moreGamesMode = "off";
				}
								
				if(moreGamesMode.equals("wapstatic")) {
				
					if((null==moreGamesUri)||moreGamesUri.trim().equals("")) {
					
						moreGamesMode = "static";						
					}
					else {
					
						moreGamesMode = "wap";								
					}
				}								
			}						
		}			
		
		// Cleared by the sound and quit screens; update then stops the display.
		running = true;		
	}
	
	
	public final void release() throws Exception   {
		
	}
	
	public final void update() throws Exception  {
		// Checked on every update call, so clearing running ends the display on the next update.
		if(!running) {
			GameContext.display.stop();			
		}		
	}
	
	public final boolean onKeyPressed(int keyCode) throws Exception  {
				
		// Keys are dropped while a screen change is in progress.
		if(inputLocked) {						
			return false;
		}
		
		// On the pause screen, key -8 or -6 stops the sound, resumes the game screen and steps
		// back to it.
		if("pause.txt".equals(currentScreen.name)) {			
			if((-8 == keyCode)||
			   (-6 == keyCode)) {				
				GameContext.midlet.stopSound();				
				GameScreen2.resumeScreen();
				goBack();			
			}
		}
		else if("quit.txt".equals(currentScreen.name)) {							
			// handleCancelKey has already gone back for -8 or -6 and returned false, so only other
			// keys reach the confirm test.
			if(handleCancelKey(keyCode)) {									
				if((8 == keyCode)||
				   (-7 == keyCode)||
				   (53 == keyCode)) {
												
					awaitingSecondTap = true;
					// The game object and player tables are removed and the temporary screens on
					// top of the stack dropped, so goBack returns to the first screen that is
					// kept.
					resetCaches();					
					dropTransientScreens();					
					GameContext.midlet.stopSound();					
					goBack();
				}
			}
		}
		else if("lss.txt".equals(currentScreen.name)) {
								
		}	
		else if("sound.txt".equals(currentScreen.name)) {
			// Key -6 on the sound screen clears running, which ends the program on the next
			// update.
			if(-6 == keyCode) {
				running = false;
			}
		}
		else if("quitmain.txt".equals(currentScreen.name)) {
			if(handleCancelKey(keyCode)) {		
				if((8 == keyCode)||
				   (-7 == keyCode)||
				   (53 == keyCode)) {					
				
					// Exit is confirmed; in wap mode the URI is opened and the midlet destroyed at
					// once instead of waiting for update.
					running = false;
					
					if(wapQuitPending) {						
						GameContext.display.openUrl(moreGamesUri);
						GameContext.midlet.notifyDestroyed();
					}
				}
			}
			// Any key, cancel included, clears the wap request, so a later quit from elsewhere
			// does not open the URI.
			wapQuitPending = false;
		}		
		else if((saveData.loaded)&&"topic.txt".equals(currentScreen.name)) {
			
			if(		(-7 == keyCode)||
					(8 == keyCode)				
			    ) {				
				
				// Only once saveData.loaded is set, as the type 1, id 2 path does, does the topic
				// screen lead forward to the main menu; otherwise it falls through to the cancel
				// handling below.
				enterScreen(new Screen("main.txt", currentScreen, false), true);									
			}				
		}
		else if(!("main.txt".equals(currentScreen.name))) {
			
		// Every named screen other than main reaches here; confirm.txt handles its own keys and
		// the rest only react to cancel.
		if("confirm.txt".equals(currentScreen.name)) {
				if(-6 == keyCode) {
					
					// Key -6 declines and goes back to a fresh main menu.
					showScreen(new Screen("main.txt", currentScreen, true), true);					
				}
				else if((8 == keyCode)||
						(-7 == keyCode)||
						(53 == keyCode)) {
					
					// Confirming throws away the saved game in the current mode's record before
					// starting.
					clearSavedGame();
					
					GameContext.midlet.stopSound();
					
					// mode 1 is set by the start game entry of the main menu
					if(1 == currentScreen.mode) {						
						
						// Mode 1 starts game.txt; any other mode goes to exhsel.txt.
						showScreen(new Screen("game.txt", currentScreen, true), true);
					}
					else {					
						
						showScreen(new Screen("exhsel.txt", currentScreen, true), true);
					}									
				}				
			}
			else {												
				
				handleCancelKey(keyCode);
			}			
		}
		
		return false;	
	}		
	
	/**
	 * Dispatches on event.type then event.eventId; always returns false.
	 */
	public final boolean handleEvent(GameEvent event) throws Exception  {
		
		// Only the main screen's ready branch uses this, to check the size of record 4.
		RecordStore store = null;		
		
		switch(event.type) {			
			case 0: {					
				switch(event.eventId) {					
					case 0: {	
						// Type 0, id 0 starts the flow with the preload screen, without dropping
						// temporary screens.
						enterScreen(new Screen("preload.txt", currentScreen, true), false);												
					}
					break;	
					
					case 2: {						
						// Progress is not saved while the load screen is showing.
						if("load.txt".equals(currentScreen.name)) {
							
						}
						else {						
							saveProgress();
						}
					}
					break;
					
					case 3: {						
						saveProgress();
					}
					break;					
					
					case 4: {						
						// Object -7 tracks progress: the total comes from param1, and each id 5
						// event adds one step.
						CommandHandler.setStepTotal(-7, event.param1);
						CommandHandler.setStepsDone(-7, 0);					
					}
					break;
					
					case 5: {						
						CommandHandler.addStep(-7);						
						
						if("topic.txt".equals(currentScreen.name)) {
							
							if(topicPending) {
						
								// Parses in pieces, one per progress event, until parseCurrent
								// returns true.
								topicPending = !Localizer.parseCurrent();
							}							
						}
					}
					break;
					
					case 6: {					
					
						// Id 6 is handled as the screen being ready: input is unlocked and
						// elements -2 to -8 hidden before the per-screen setup.
						inputLocked = false;										
						
						disableSoftKeys();									
						
						if("preload.txt".equals(currentScreen.name)) {
											
							// With a two-letter language already known the language screen is
							// skipped; otherwise it is shown, and pendingSound routes its choice
							// on to the sound screen.
							if((null!=languageCode)&&(2==languageCode.trim().length())) {
										
								Localizer.init(languageCode);
								enterScreen(new Screen("sound.txt", currentScreen, true), false);
														
							}	
								
							else {
											
								enterScreen(new Screen("lss.txt", currentScreen, true), false);
								pendingSound = true;											
							}
						}						
						else if("sound.txt".equals(currentScreen.name)) {
									
							// Sound on selects item 601 and off selects 602, matching the sound
							// screen's codes.
							ListLayout.selectItem(600, 602-saveData.soundOn);
							soundOn = false;						
						}						
						else if("main.txt".equals(currentScreen.name)) {			
						
							// Reaching the main menu drops the last game's stats and scoreboard
							// and resets mode to 0.
							homeStats = null;
							awayStats = null;
							scoreboard = null;
							gameOver = false;						
							
							currentScreen.mode = 0;			
							
							saveData.modified = false;							
							
							store = RecordStore.openRecordStore("NBALive2006", false);						
						
							fullVersion = false;						
							
							// Record 4 longer than the one-byte placeholder means a saved game
							// exists, so item 103 is enabled and items 101 and 102 ask for
							// confirmation first.
							if(1 < store.getRecordSize(4)) {
								
								fullVersion = true;								
								ListLayout.enableItem(100, 103);
							}
							
							store.closeRecordStore();							
						}						
						else if("opts.txt".equals(currentScreen.name)) {
						
							// The options list shows the current saved settings under codes 201,
							// 203, 204 and 205.
							ListLayout.setItemData(200, 201, new Integer(saveData.foulsAndShotClock));
							ListLayout.setItemData(200, 203, new Integer(saveData.quarterSetting));
							ListLayout.setItemData(200, 204, new Integer(saveData.soundOn));
							ListLayout.setItemData(200, 205, new Integer(saveData.vibrationOn));												
						}	
						else if("pause.txt".equals(currentScreen.name)) {
							
							ListLayout list;
							
							// If list 500 is not on the display, the pause script is reloaded
							// before its items are set.
							if(null==(list = (ListLayout) GameContext.display.findObject(500))) {
								
								GameContext.display.clear();				
								GameContext.display.loadScript(currentScreen.scriptPath());								
							}	
							
							ListLayout.setItemData(500, 505, new Integer(saveData.soundOn));
							ListLayout.setItemData(500, 506, new Integer(saveData.vibrationOn));																								
						}												
						else if("load.txt".equals(currentScreen.name)) {														
				
							// The first ready event on the load screen only sets
							// awaitingSecondTap; a second moves on to lss.txt, unless a type 1, id
							// 2 event used the flag first.
							if(awaitingSecondTap) {						
								
								awaitingSecondTap = false;										
															
								enterScreen(new Screen("lss.txt", currentScreen, false), true);																	
							}				
							else {						
								
								awaitingSecondTap = true;						
							}							
						}
						else if("game.txt".equals(currentScreen.name)) {
				
							// Returning to game.txt through showNextScreen also arrives here, via
							// the event that method dispatches.
							GameScreen2.restartGame();							
						}						
						else if("topic.txt".equals(currentScreen.name)) {
																		
							
						}				
						
						// Runs for every ready screen, so a menu returned to highlights the item
						// last chosen there.
						refreshIndicators();							
					}				
					break;
										
					default:
					break;
				}				
			}				 
			break;
			
			case 1: {					
				switch(event.eventId) {					
					case 1: {										
						// With input unlocked the event alone triggers a change, even from zero;
						// while locked it only counts down an outstanding hold. Example: two
						// objects call incrementBusy, so busyDepth is 2; the first event leaves 1,
						// the second reaches 0 and the change happens.
						if((!inputLocked)||(0 < busyDepth)) {										
							
							busyDepth--;											
										
							if(0 >= busyDepth) {										
								
								// goBack leaves pendingScreen null, so a held step back ends in
								// showNextScreen; a held showScreen stored its target and drop
								// flag.
								if(null==currentScreen.pendingScreen) {
								
									showNextScreen();					
								}
								else {
									
									enterScreen(currentScreen.pendingScreen, currentScreen.pendingEnter);									
								}																			
							}								
						}
					}
					break;
						
					case 2: {						
						// On the second of two events, a Localizer that is not ready sends the
						// player to the language screen; otherwise objects 1 and 2 are removed and
						// the topic screen opens with stage 7 and loaded set.
						if(awaitingSecondTap) {	
								
							awaitingSecondTap = false;							
							
							if(!Localizer.isReady()) {
								
								firstRun = true;
								enterScreen(new Screen("lss.txt", currentScreen, false), true);
								
							} else {															
								
								GameContext.display.removeObject((Entity)GameContext.display.findObject(1), true);
								GameContext.display.removeObject((Entity)GameContext.display.findObject(2), true);
								
								System.gc();
								saveData.stage = 7;									
								saveData.loaded = true;
								
								enterScreen(new Screen("topic.txt", currentScreen, false), true);
							}
							
						} else {
							
							awaitingSecondTap = true;							
						}
					}
					break;	
				}
			}
			break;
			
			case 2: {
				if(0 == event.eventId) {
					Entity entity = (Entity) event.object1;
					// The two possession objects swap kits: with possession 1, -6101 gets the home
					// kit plus 30 and -6201 the away kit, otherwise the reverse. Example: home kit
					// 2, away kit 5, possession 0 gives -6101 columns 5 and -6201 columns 32.
					// scoreboard must be set here.
					if(-6101 == entity.objectId) {						
						if((1 == scoreboard.possession)&&(null!=homeRoster)) {							
							entity.columns = 30+homeRoster.kit;
						}
						else {													
							if(null!=awayRoster) {
								
								entity.columns = awayRoster.kit;														
							}																		
						}
					}
					else if(-6201 == entity.objectId) {
						if((1 == scoreboard.possession)&&(null!=awayRoster)) {
							entity.columns = awayRoster.kit;														
						}
						else {													
							if(null!=homeRoster) {
								
								entity.columns = 30+homeRoster.kit;														
							}																		
						}
					}
				}				
			}
			break;
							
			case 4: {				
				// param1 names the list group and param2 the item; group and item are recorded
				// before acting so refreshIndicators can select them again on return.
				if(100 == event.param1) {					
					if(2 == event.eventId) {
						
						currentScreen.group = event.param1;						
						currentScreen.code = event.param2;						
						
						switch(event.param2) {						
						
							case 101: {									
								// Mode 1 marks a new game; when a saved game is present
								// (fullVersion) the player confirms first, since starting clears
								// the saved record.
								currentScreen.mode = 1;								
								if(!fullVersion) {
									clearSavedGame();
									GameContext.midlet.stopSound();									
									showScreen(new Screen("game.txt", currentScreen, true), true);												
								}
								else {
									showScreen(new Screen("confirm.txt", currentScreen, true), true);								
								}
							}
							break;
														
							case 102: {						
								// Item 102 keeps the current mode and leads to exhsel.txt, under
								// the same confirmation rule as item 101.
								if(!fullVersion) {
									clearSavedGame();
									GameContext.midlet.stopSound();					
									showScreen(new Screen("exhsel.txt", currentScreen, true), false);																
								}
								else {
									showScreen(new Screen("confirm.txt", currentScreen, true), false);								
								}
							}
							break;
											
							case 103: {											
								// Mode 0 keeps its save in record 4, the record checked when the
								// main menu becomes ready.
								currentScreen.mode = 0;								
								showScreen(new Screen("game.txt", currentScreen, true), true);								
							}
							break;
							
							case 104: {								
								// lastSlot -1 means no slot has been chosen yet, so the slot
								// selection screen comes first.
								if(-1 == saveData.lastSlot) {
									showScreen(new Screen("seasel.txt", currentScreen, true), false);									
								}
								else {
									showScreen(new Screen("seas.txt", currentScreen, false), true);														
								}
								
							}
							break;
														
							case 105: {								
								showScreen(new Screen("opts.txt", currentScreen, true), false);
							}
							break;
							
							case 106: {								
								showScreen(new Screen("help.txt", currentScreen, true), false);																				
							}
							break;
							
							case 107: {		
								// With loaded false, keys on the topic screen fall through to the
								// cancel handling, so goBack leaves it instead of it leading to
								// the main menu.
								saveData.stage = 7;
								saveData.loaded = false;
								showScreen(new Screen("topic.txt", currentScreen, true), false);																				
							}
							break;
							
							case 108: {
							
								// In wap mode the quit screen opens the more-games URI on exit;
								// otherwise stage 9 of the topic screen is shown.
								if(moreGamesMode.equals("wap")) {
									wapQuitPending = true;								
									showScreen(new Screen("quitmain.txt", currentScreen, true), false);																															
								} else {
									saveData.stage = 9;
									saveData.loaded = false;
									showScreen(new Screen("topic.txt", currentScreen, true), false);
								}
							}
							break;
							
							case 109: {		
								showScreen(new Screen("quitmain.txt", currentScreen, true), false);
							}
							break;
												
							default:					
							break;
						}											
					}
				}
				else if(200 == event.param1) {								
					if(3 == event.eventId) {										
						
						currentScreen.group = event.param1;							
						// The recorded code is always 201, so returning to options highlights its
						// first item.
						currentScreen.code = 201;					
												
						switch(event.param2) {
							
							case 201: {													
								saveData.foulsAndShotClock = (byte) event.param3;															
							}					
							break;
							
							case 202: {								
								saveData.sound = (byte) event.param3;														
							}
							break;
							
							case 203: {								
								saveData.quarterSetting = (byte) event.param3;								
							}								
							break;								
							
							case 204: {
								
								// Intro music starts only on a change from 0 to 1; setting 0 stops
								// any sound.
								byte previousLevel = saveData.soundOn;
								
								saveData.soundOn = (byte) event.param3;	
								
								if((1 == event.param3)&&(0 == previousLevel)) {
									playSound("intro.mid");
								}
								else if(0 == event.param3) {
									GameContext.midlet.stopSound();
								}
							}							
							break;
							
							case 205: {
																
								// vibrate runs on any change but only vibrates when the new value
								// is 1, giving feedback when vibration is switched on.
								byte previousLives = saveData.vibrationOn;								
								
								saveData.vibrationOn = (byte) event.param3;
								
								if(previousLives != saveData.vibrationOn) {	
									vibrate();
								}
								
							}														
							break;
						}												
					}
					else if(2 == event.eventId) {
														
						currentScreen.group = event.param1;						
						currentScreen.code = event.param2;													
						
						if(event.param2 == 206) {							
							showScreen(new Screen("lss.txt", currentScreen, true), false);							
						}						
					}
					else if(0 == event.eventId) {
						// Element 22 is active only while item 206 has focus.
						if(event.param2 == 206) {
							
							Element.setActive(22, true);
						}
						else {
							Element.setActive(22, false);	
						}						
					}
				}
				else if(400 == event.param1) {						
					if(2 == event.eventId) {
																		
						currentScreen.group = event.param1;						
						currentScreen.code = event.param2;
						
						// The item code minus 400 is the stage, so item 403 gives stage 3.
						saveData.stage = (byte) (event.param2 - 400);	
						saveData.loaded = false;
						showScreen(new Screen("topic.txt", currentScreen, true), false);																	
						
					}												
				}
				else if(500 == event.param1) {						
					if(0 == event.eventId) {
						TextLabel label = (TextLabel) GameContext.display.findObject(15);
						// Label 15 is hidden while item 505 or 506 has focus and shown for the
						// others.
						if((event.param2 == 506) ||
						   (event.param2 == 505)){
							label.active = false;
						}
						else {
							label.active = true;
						}
					}	
					else if(2 == event.eventId) {
						
						currentScreen.group = event.param1;						
						currentScreen.code = event.param2;
													
						switch(event.param2) {
							
							// Resume stops any sound, restarts the game screen and steps back to
							// it.
							case 501: {																
								GameContext.midlet.stopSound();								
								GameScreen2.resumeScreen();
								goBack();								
							}
							break;		
							
							case 507: {													
								showScreen(new Screen("help.txt", currentScreen, true), false);								
							}
							break;
							
							case 503: {								
								showScreen(new Screen("stats.txt", currentScreen, true), false);							
							}
							break;
							
							case 504: {								
								showScreen(new Screen("roster.txt", currentScreen, true), false);							
							}
							break;
																									
							case 508: {												
								showScreen(new Screen("quit.txt", currentScreen, true), false);													
							}
							break;
												
							default:																
							break;
						}					
					}								
					else if(3 == event.eventId) {
												
						currentScreen.group = event.param1;						
						currentScreen.code = event.param2;													
												
						switch(event.param2) {							
												
							// Same rule as options item 204: music starts only on a change from 0
							// to 1.
							case 505: {
								
								byte previousLevel = saveData.soundOn;
								
								saveData.soundOn = (byte) event.param3;	
								
								if((1 == event.param3)&&(0 == previousLevel)) {
									playSound("intro.mid");
								}
								else if(0 == event.param3) {
									GameContext.midlet.stopSound();
								}								
							}							
							break;												
							
							case 506: {
																							
								byte previousLives = saveData.vibrationOn;
								
								saveData.vibrationOn = (byte) event.param3;							
								
								if(previousLives != saveData.vibrationOn) {
									
									vibrate();							
								}								
							}														
							break;																									
									
							case 507: {
													
								saveData.speed = (byte) event.param3;							
							}														
							break;																									
						}											
					}																						
				}	
				else if(700 == event.param1) {						
					if(2 == event.eventId) {
																		
						currentScreen.group = event.param1;						
						currentScreen.code = event.param2;
						
						// The slot index is the item code minus 701, so item 702 gives slot 1.
						saveData.lastSlot = (byte)(event.param2 - 701);						
						showScreen(new Screen("seas.txt", currentScreen, false), true);																									
					}
					
					return false;								
				}							
				else if(800 == event.param1) {						
					if(2 == event.eventId) {
						currentScreen.group = event.param1;						
						currentScreen.code = event.param2;
						showScreen(new Screen("seastd.txt", currentScreen, true), false);																									
					}
				}										
				else if(1100 == event.param1) {							
					if((1100 == event.param1)&&(2 == event.eventId)) {
																					
						currentScreen.group = event.param1;						
						currentScreen.code = event.param2;
						showScreen(new Screen("seapwk.txt", currentScreen, true), false);																									
					}
					
					return false;
				}
				else if(900 == event.param1) {													
					if(2 == event.eventId) {													
						
						// Confirming the language loads its texts and makes the topic screen parse
						// again.
						Localizer.init(languageCode);							
						topicPending = true;							
						
						if(pendingSound) {							
							pendingSound = false;								
							enterScreen(new Screen("sound.txt", currentScreen, true), false);							
						} else {									
							showScreen(new Screen("load.txt", currentScreen, false), true);
						}
					}
					else if(0 == event.eventId) {
						
						// Each item fixes languageCode and relabels object 13 in that language;
						// any unknown item falls back to English.
						switch(event.param2) {
							case 901: {								
								languageCode = "en";								
								((TextLabel2)GameContext.display.findObject(13)).setText("NEXT");	
								break;
							}
							case 902: {								
								languageCode = "fr";								
								((TextLabel2)GameContext.display.findObject(13)).setText("SUIVANT");	
								break;
							}
							case 903: {								
								languageCode = "it";								
								((TextLabel2)GameContext.display.findObject(13)).setText("AVANTI");	
								break;
							}
							case 904: {								
								languageCode = "de";								
								((TextLabel2)GameContext.display.findObject(13)).setText("WEITER");	
								break;
							}
							case 905: {								
								languageCode = "es";								
								((TextLabel2)GameContext.display.findObject(13)).setText("SIGUIENTE");	
								break;
							}
							
							default: {								
								languageCode = "en";								
								((TextLabel2)GameContext.display.findObject(13)).setText("NEXT");	
								break;
							}
						}							
					}												
				}												
				else if(600 == event.param1) {
										
					if(2 == event.eventId) {
																					
						currentScreen.group = event.param1;						
						currentScreen.code = event.param2;					
										
						switch(event.param2) {
								
							case 601: {
										
								saveData.soundOn = 1;															
							}
							break;
									
							case 602: {
										
								saveData.soundOn = 0;
								GameContext.midlet.stopSound();																						
							}							
							break;
									
							default:
							break;	
						}															
						
						// Either choice leads to load.txt, dropping temporary screens.
						enterScreen(new Screen("load.txt", currentScreen, false), true);												
					}												
				}		
			}			
			break;
			case 1000: {				
				if(0 == event.eventId) {
					// End of game: the game object is removed, sound stopped and the saved game
					// cleared before the results screen is shown.
					gameOver = true;
					resetCaches();
					GameContext.midlet.stopSound();
					clearSavedGame();
					showScreen(new Screen("results.txt", currentScreen, true), true);
				}
			}
			break;						
			
			default:
			break;
		}		
		
	    return false;
	}
	

	
	/**
	 * Loads iconCode plus .png, so "abc" becomes abc.png, into the first frame of entity -61 for
	 * the away side or -60 otherwise; nothing happens if that entity is absent.
	 */
	public void showIcon(boolean awayIcon, String iconCode) throws IOException {
	
	    int imageId;
	
	    if (awayIcon)
		imageId = -61;
	
	    else
		imageId = -60;
	
	    Entity entity = (Entity) GameContext.display.findObject(imageId);
	
	    if (null != entity) {
	
		StringBuffer buffer = new StringBuffer(iconCode);
		buffer.append(".png");
		entity.frames[0] = Image.createImage(GameContext.midlet.resolvePath(buffer.toString()));
		
	    }
	    
	}

		
	
	
	
	/**
	 * Pops screens from the top of the stack while they are temporary and stops at the first one
	 * that is not, so goBack skips them.
	 */
	public final void dropTransientScreens(){	
		Screen screen;	
		boolean done = false;
			
		while((0 < screenStack.size())&&(!done)) {					
		
			if((screen = (Screen) screenStack.elementAt(0)).temporary) {
				screenStack.removeElementAt(0);				
			}
			else {
				done = true;				
			}
		}
	}		
	
	
	
	/**
	 * Ignored while a change is already under way; otherwise it locks input until the new screen
	 * reports ready.
	 */
	public final void showScreen(Screen screen, boolean dropTransient) throws Exception {
		
		if(inputLocked) {					
			return;
		}
		
		inputLocked = true;
		busyDepth = 0;
			
		// busyDepth is reset before the event is dispatched, so the screen is entered now unless
		// handling it raises the count again.
		GameContext.display.dispatchEvent(new GameEvent(1, 0));
		
		if(0 >= busyDepth) {
			enterScreen(screen, dropTransient);		
		} else {			
			// Held: the type 1, id 1 handler enters this screen once busyDepth falls back to zero.
			currentScreen.pendingScreen = screen;
			currentScreen.pendingEnter = dropTransient;
		}		
	}					
	

	
	public final void goBack() throws Exception {
		
		if(inputLocked) {					
			return;
		}
		
		inputLocked = true;
		
		if(0 < screenStack.size()) {			
			
			// Cleared so a held change ends in showNextScreen rather than a move forward.
			currentScreen.pendingScreen = null;
			busyDepth = 0;			
					
			GameContext.display.dispatchEvent(new GameEvent(1, 0));
			
			if(0 >= busyDepth) {				
				showNextScreen();										
			}			
		}
	}
	
	

	/**
	 * Precondition: scoreboard, both stats and both rosters are set. Settings are saved first,
	 * then the snapshot fields are written in the same order loadGame reads them back.
	 */
	public final void saveGame() throws RecordStoreException, IOException {
		
		RecordStore store = null;
		
		try {
		
			store = RecordStore.openRecordStore("NBALive2006", false);
			
			saveData.save(store);					
			
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();			
			DataOutputStream dataStream = new DataOutputStream(byteStream);

			scoreboard.write(dataStream);										
			homeStats.write(dataStream);						
			awayStats.write(dataStream);									
			homeRoster.write(dataStream);						
			awayRoster.write(dataStream);
											
			byte[] buffer = byteStream.toByteArray();
			
			// Mode 2 uses record 3 and every other mode record 4; loadGame and clearSavedGame use
			// the same choice, so they must stay in step.
			store.setRecord(((2 == currentScreen.mode) ? 3 : 4), buffer, 0, buffer.length);						
			
			dataStream.close();									
		
		} finally {
			
			if(null != store) {
				store.closeRecordStore();
			}			
		}											
	}
		
	
	
	/**
	 * Returns true only when the mode's record holds more than the one-byte placeholder and has
	 * been read in full; Focus.read receives the rosters array to rebuild both rosters.
	 */
	public final boolean loadGame() throws RecordStoreException, IOException {
		
		boolean success = false;		
		RecordStore store = null;
		
		try {
		
			store = RecordStore.openRecordStore("NBALive2006", false);
			
			byte[] buffer = store.getRecord(((2 == currentScreen.mode) ? 3 : 4));					
			
			if((null != buffer)&&(1 < buffer.length)) {
				
				DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(buffer));
				
				scoreboard = new Scoreboard((byte) 0, (byte) 0);
				scoreboard.read(dataStream);										
				
				homeStats = new Rect();
				homeStats.read(dataStream);						
				
				awayStats = new Rect();
				awayStats.read(dataStream);									
				
				homeRoster = Focus.read(dataStream, rosters);						
				awayRoster = Focus.read(dataStream, rosters);
				
				dataStream.close();
				
				success = true;		
			}							
		
		} 
		catch(InvalidRecordIDException e) {
			
			// A missing record id counts as no saved game; the finally still closes the store.
			return false;
			
		} finally {
			
			if(null != store) {
				store.closeRecordStore();
			}			
		}			
		
		return success;
	}		
	

	/**
	 * Writes only the settings and leaves the saved game records as they are.
	 */
	public final void saveProgress() throws RecordStoreException, IOException {
		
		RecordStore store = RecordStore.openRecordStore("NBALive2006", false);
			
		try {
			saveData.save(store);			
		} finally {
			store.closeRecordStore();				
		}
	}	
	
	
	
	/**
	 * Stacks the current screen, unless it has no name, so goBack can return to it.
	 */
	private void enterScreen(Screen screen, boolean dropTransient) throws Exception {
		
		// The outgoing screen goes on top of the stack before temporary screens are dropped, so a
		// temporary screen being left is removed at once when dropTransient is true.
		GameContext.display.clear();					
		
		if(null != currentScreen.name) {
			
			screenStack.insertElementAt(currentScreen, 0);
					
			currentScreen.pendingScreen = null;			
		}		
		
		if(dropTransient) {
				
			dropTransientScreens();			
		}			
		
		currentScreen = screen;	
		// enableSoftKeys also relocks input until the new script's ready event arrives.
		enableSoftKeys();
		GameContext.display.loadScript(currentScreen.scriptPath());			
				
	}
	
	
	/**
	 * Pops the top screen; game.txt is not reloaded from its script. Instead the ready event for
	 * its path is dispatched and element -9101 reactivated, and handleEvent's ready handling then
	 * unlocks input.
	 */
	private void showNextScreen() throws Exception {
		
		if(0 < screenStack.size()) {
			
			Screen screen = (Screen) screenStack.elementAt(0);	
			screenStack.removeElementAt(0);					

			GameContext.display.clear();
			
			currentScreen = screen;					
								
			if("game.txt".equals(currentScreen.name)) {
				
				GameContext.display.dispatchEvent(new GameEvent(0, 6, GameContext.midlet.resolvePath("game.txt")));
				
				Element.setActive(-9101, true);
								
			} else {					
				
				enableSoftKeys();
				GameContext.display.loadScript(currentScreen.scriptPath());				
			}			
		}			
	}	

	/**
	 * Run when a screen becomes ready: elements -2 to -8 are hidden and the progress count on -7
	 * reset; enableSoftKeys shows them again on the next change.
	 */
	public final void disableSoftKeys(){
		
		Element.setActive(-2, false);
		Element.setActive(-3, false);
		Element.setActive(-4, false);
		Element.setActive(-5, false);
		Element.setActive(-6, false);
		CommandHandler.setStepsDone(-7, 0);
		Element.setActive(-7, false);
		Element.setActive(-8, false);		
	}	
	
	
	
	private void enableSoftKeys() {
		
		inputLocked = true;
		
		Element.setActive(-2, true);
		Element.setActive(-3, true);
		Element.setActive(-4, true);
		Element.setActive(-5, true);
		Element.setActive(-6, true);
		Element.setActive(-7, true);
		Element.setActive(-8, true);			
	}		
	
	private void refreshIndicators()throws Exception {
		
		// Group and code are recorded when an item is chosen, so a screen returned to through the
		// stack shows that item selected again.
		if((-1 <currentScreen.group)&&(-1 < currentScreen.code)) {

			ListLayout.selectItem(currentScreen.group, currentScreen.code);
		}		
	}	
	
	/**
	 * Returns false after going back on -8 or -6, and true for any other key so the caller can go
	 * on to test it.
	 */
	public final boolean handleCancelKey(int keyCode) throws Exception {		
	
		if(	(-8 == keyCode)||
			(-6 == keyCode)
			) {					
			
			goBack();	
			return false;
		}
		
		return true;
	}	
	
	/**
	 * The player tables are dropped and the game object removed only when object -9999 is on the
	 * display; awaitingSecondTap is cleared either way.
	 */
	private void resetCaches() throws Exception {
		
		GameScreen2 entity = (GameScreen2) GameContext.display.findObject(-9999);
		
		if(null != entity) {
						
			homePlayers = null;
			awayPlayers = null;
			
			GameContext.display.removeObject(entity, true);
		}			
		
		awaitingSecondTap = false;	
	}	
	
	/**
	 * Overwrites the mode's save record (3 for mode 2, otherwise 4) with the one-byte placeholder,
	 * so loadGame then returns false and the main menu no longer sees a saved game.
	 */
	public final void clearSavedGame() throws RecordStoreException {
		
		RecordStore store = null;
		
		// clear the saved game record
		store = RecordStore.openRecordStore("NBALive2006", false);									
		
		store.setRecord(((2 == currentScreen.mode) ? 3 : 4), zeroRecord, 0, 1);						
		
		store.closeRecordStore();							
	}		
	
}
