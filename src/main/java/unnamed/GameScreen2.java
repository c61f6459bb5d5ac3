/*
 * Runs one match screen. load reads camera presets, scroll bounds and start values from a
 * DataReader. On the first update, restartGame binds display objects through initLevel and
 * startLevel, and the intro then moves on through timers: resumeDeadline leads to beginRound, and
 * transitionDeadline leads to finishTransition and enterMode. After that, update drives the period
 * clock, shot clock, camera presets and on-screen markers each tick, while the key and event
 * handlers steer the active piece, pass, switch players and pause. The byte phase picks which
 * input and camera paths apply, and stage records whether the screen is unstarted (0), paused (1)
 * or running (2).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

// Screen that runs an individual match, handles input, AI flow and scoring/phase transitions.
public final class GameScreen2 extends Element {
   /**
    * Set when a period ends and cleared when event 1000/8 opens the stats screen or the clock
    * check finds no period end; while it is set, event 0/2 does not pause.
    */
   public volatile boolean tickBusy = false;

   /**
    * Scroll bounds read in load; updateScroll reverses a step whenever the next position would
    * leave them.
    */
   private int maxRight;
   private int minLeft;
   private int maxBottom;
   private int minTop;
   /**
    * Midpoints of the scroll bounds, computed in load and used by getRemainingX and getRemainingY.
    */
   private int centerX;
   private int centerY;
   /**
    * 0 means not yet started, 1 means paused or waiting and 2 means running; restartGame sets 2
    * and pauseGame drops 2 to 1.
    */
   public int stage;
   /**
    * Holds stage while event 1000/6 forces stage 1, so that event 1000/7 can put it back.
    */
   private int savedStage;
   public int levelNumber;
   private int originX;
   private int originY;
   private int extentY;
   public boolean silent;
   /**
    * Set by restartGame when the scoreboard is past the very start of the match; it makes
    * initLevel keep positions, makes beginRound skip its delay and makes finishTransition restart
    * through mode 9 or 10.
    */
   private boolean resumed;
   private boolean fireLatched;
   /**
    * Set before enterMode(9 or 10) after a period change or a resume so that the lane always gets
    * its forward frame; enterMode clears it again.
    */
   private boolean switchingSides;
   /**
    * True after construction and after every key release; onKeyPressed handles a press only while
    * it is true or for key -6, and it clears it, so a held key does not act twice.
    */
   private boolean inputLocked;
   /**
    * When set together with silent, the score sound event is also suppressed.
    */
   private boolean muteScoreSound;
   private Screen ownerScreen;

   public Team leftLane;
   public Team rightLane;
   private AudioPlayer audio;
   public Ball ball;
   public boolean cheatsEnabled;

   /**
    * Markers positioned by updateIndicators: the selection under the active piece, the target
    * under the piece pickOtherShip returns, the edge hint for an off-screen piece and the move
    * marker under an opposing carrier.
    */
   private Entity selectionIndicator;
   private Entity targetIndicator;
   private Entity hintIndicator;
   private Entity moveIndicator;
   private TextLabel2 overlay;
   /**
    * Reused for every projection: primary takes a world point with y forced to 0, and
    * camera.project leaves the screen x and y in sizeX and sizeY.
    */
   private ShapeData scratchPoint;
   private RectShape backdropA;
   private RectShape backdropB;

   public Ship activePiece;
   public Camera camera;
   public int lastKeyCode;
   /**
    * Counts update ticks spent in stage 1 once the game screen is current again; the game restarts
    * on the fourth.
    */
   private int idleTicks;
   /**
    * Time the fire key went down while the user side held the ball; 0 means no hold. A release
    * within 350 ms passes, and a hold longer than that docks in update.
    */
   private long holdStartTime;

   public boolean clockRunning;
   public boolean autoRun;
   public boolean retryPending;
   /**
    * Kept one second ahead of the current time while the period clock runs.
    */
   private long nextRefreshTime;
   public Hud hud;
   public GameController game;
   public Scoreboard scoreboard;
   /**
    * Camera presets from load, indexed by camera state number; savedState is the working copy that
    * applyCameraState fills and scales by direction.
    */
   private Vector savedStates;
   private SavedState savedState;

   /**
    * Current camera state; it starts at -1 so that the first applyCameraState call never matches
    * it and is never skipped.
    */
   public byte state;
   private byte direction;
   /**
    * Selects behaviour: 12 enables steering and play keys, 22 is a possession restart, 23 to 25
    * count as animating, and 28 is the intro wait.
    */
   public byte phase;
   public int playRadius;
   /**
    * Set when the camera had to go back to state 0 although the ball is ahead; while it is set,
    * state 1 is not applied again until the ball is no longer ahead.
    */
   public boolean stalled;
   public Vector3 formationOrigin;

   public boolean scrolling;
   public boolean horizontalScroll;
   public int scrollStepX;
   public int scrollStepY;
   public int scrollX;
   public int scrollY;
   public boolean dirty;
   /**
    * Ticks left before a scroll started by startScroll begins to move.
    */
   public int countdown;

   public int startX;
   public int startY;

   public byte mode;
   public byte side;
   /**
    * Index of a left-lane player that mode 11 moves to the front of the list; only 1 to 4 have an
    * effect.
    */
   public byte selectedIndex;

   /**
    * Once set while the camera is in state 2, applyCameraState ignores every further change
    * request.
    */
   public boolean moveQueued;
   /**
    * Direction used for the side of team 2 and for retries; team 1 uses its negation.
    */
   private byte initialDirection;
   /**
    * Bit field: 4096 and 8192 are set by modes 9 and 10 respectively, each clearing the other, and
    * update checks them in phase 22; 32768, 65536 and 524288 are also read or cleared here.
    */
   private int flags;
   /**
    * Deadline pairs polled by update: the round transition, the kickoff hold before ball.reset,
    * and the delay before beginRound after startLevel.
    */
   private boolean transitionPending;
   private long transitionDeadline;
   private boolean pauseActive;
   private long pauseDeadline;
   private boolean resumePending;
   private long resumeDeadline;

   public GameScreen2() {
      this.cheatsEnabled = false;
      // Cheats are on only when the application property equals "yes" ignoring case; a missing
      // property leaves them off.
      String appProperty = GameContext.midlet.getAppProperty("Cheats-Enabled");
      if (appProperty != null) {
         this.cheatsEnabled = appProperty.toLowerCase().equals("yes");
      }

      this.leftLane = null;
      this.rightLane = null;
      this.game = null;
      this.clockRunning = false;
      this.autoRun = false;
      // -1 matches no real camera state, so the first applyCameraState always applies.
      this.state = -1;
      this.resumed = false;
      this.savedState = new SavedState();
      this.formationOrigin = new Vector3();
      this.scratchPoint = new ShapeData();
      new Vector3();
      // Starts unlocked for input, so the very first key press is accepted.
      this.inputLocked = true;
   }

   public final void load(DataReader reader) throws Exception {
      super.objectId = reader.readInt();
      // Loads the math tables from two resolved paths read from the stream; release frees them
      // again through MathUtil.releaseTables.
      MathUtil.loadTables(GameContext.midlet.resolvePath(reader.readString()), GameContext.midlet.resolvePath(reader.readString()));
      super.layer = reader.readInt();
      super.active = reader.readBoolean();
      this.levelNumber = reader.readInt();
      this.game = GameController.current();
      this.ownerScreen = this.game.currentScreen;
      this.scoreboard = this.game.scoreboard;
      this.countdown = 0;
      this.stage = 0;
      this.holdStartTime = 0L;
      this.stage = 0;
      this.direction = 1;
      this.initialDirection = -1;
      // Viewport size is read as int but truncated to short for Camera.
      short viewWidth = (short)reader.readInt();
      short viewHeight = (short)reader.readInt();
      this.camera = new Camera(viewWidth, viewHeight);
      // The field order from here on must match the data exactly, since every value is read
      // positionally.
      int stateCount = reader.readInt();
      this.savedStates = new Vector(stateCount);
      this.backdropA = (RectShape)GameContext.display.findObject(-9001);
      this.backdropB = (RectShape)GameContext.display.findObject(-9002);
      GameContext.midlet.collectGarbage();

      // Each entry is preceded by a marker. The Vector index of an entry is later used directly as
      // a camera state number by applyCameraState.
      for (int index = 0; index < stateCount; index++) {
         SavedState entry = new SavedState();
         // Skips the marker before each preset; the six coordinates that follow are whole numbers
         // shifted left 16 into 16.16 fixed point.
         reader.skipField();
         entry.primary.x = reader.readInt() << 16;
         entry.primary.y = reader.readInt() << 16;
         entry.primary.z = reader.readInt() << 16;
         entry.secondary.x = reader.readInt() << 16;
         entry.secondary.y = reader.readInt() << 16;
         entry.secondary.z = reader.readInt() << 16;
         // counter later becomes the camera focal length, and index is the sound played when the
         // preset is applied.
         entry.counter = reader.readByte();
         entry.enabled = reader.readBoolean();
         entry.index = reader.readInt();
         this.savedStates.addElement(entry);
      }

      GameContext.midlet.collectGarbage();
      this.minLeft = reader.readInt();
      this.maxRight = reader.readInt();
      this.minTop = reader.readInt();
      this.maxBottom = reader.readInt();
      // The subtraction binds before the shift, so this is the midpoint: minLeft 10 and maxRight
      // 50 give 10 + (40 >> 1) = 30.
      this.centerX = this.minLeft + (this.maxRight - this.minLeft >> 1);
      this.centerY = this.minTop + (this.maxBottom - this.minTop >> 1);
      this.originX = reader.readInt();
      this.originY = reader.readInt();
      this.extentY = reader.readInt();
      this.startX = reader.readInt();
      this.startY = reader.readInt();
      this.playRadius = reader.readInt();
      // Read last; used only with silent by the scoring methods.
      this.muteScoreSound = reader.readBoolean();
      GameContext.midlet.collectGarbage();
   }

   /**
    * Tears down in place: removes every bound display object, drops the references and sets the
    * owner's exitRequested, so the screen must have been loaded and must not be updated
    * afterwards.
    */
   public final void release() throws Exception {
      MathUtil.releaseTables();
      this.activePiece = null;
      this.camera = null;
      // Each removeObject passes true; the fields are nulled right after so that no later code
      // reaches the removed objects.
      GameContext.display.removeObject(this.ball, true);
      this.ball = null;
      GameContext.display.removeObject(this.leftLane, true);
      this.leftLane = null;
      GameContext.display.removeObject(this.rightLane, true);
      this.rightLane = null;
      this.game = null;
      GameContext.display.removeObject(this.audio, true);
      this.audio = null;
      GameContext.display.removeObject(this.selectionIndicator, true);
      this.selectionIndicator = null;
      GameContext.display.removeObject(this.hintIndicator, true);
      this.hintIndicator = null;
      GameContext.display.removeObject(this.moveIndicator, true);
      this.moveIndicator = null;
      GameContext.display.removeObject(this.targetIndicator, true);
      this.targetIndicator = null;
      GameContext.display.removeObject(this.hud, true);
      this.hud = null;
      this.formationOrigin = null;
      this.scoreboard = null;
      this.savedStates = null;
      this.savedState = null;
      // Removes the display object found by id -9200, which pauseGame deactivates, together with
      // the overlay label.
      GameContext.display.removeObject(GameContext.display.findObject(-9200), true);
      GameContext.display.removeObject(this.overlay, true);
      this.overlay = null;
      this.ownerScreen.exitRequested = true;
      this.ownerScreen = null;
   }

   public final void update() throws Exception {
      // The first tick starts the match; restartGame moves stage to 2, so this runs only once per
      // start.
      if (0 == this.stage) {
         restartGame();
      }

      // After a pause, waits until the game screen is current again and then for more than 3
      // further ticks before restarting, and returns early until then.
      if (1 == this.stage) {
         if (!"game.txt".equals(this.game.currentScreen.name)) {
            return;
         }

         if (++this.idleTicks <= 3) {
            return;
         }

         restartGame();
         this.idleTicks = 0;
      }

      // A fire key held longer than 350 ms while the user side holds the ball and no animation
      // runs makes the piece dock; clearing holdStartTime stops a second trigger.
      if (!this.isAnimating() && this.holdStartTime != 0L && System.currentTimeMillis() - this.holdStartTime > 350L) {
         this.activePiece.startDock();
         this.holdStartTime = 0L;
      }

      this.updateScroll();
      // In phase 12, when input is locked and the grounded active piece has no pending move, its
      // heading request is cleared so it stops turning.
      if (this.isPhase((byte)12) && null != this.activePiece && this.inputLocked && !this.activePiece.pending && 0 == this.activePiece.position.y) {
         this.activePiece.lastAngle = -1;
      }

      // The kickoff hold set by finishTransition ends here with ball.reset.
      if (this.pauseActive && System.currentTimeMillis() > this.pauseDeadline) {
         this.ball.reset();
         this.pauseActive = false;
      }

      // startLevel arms this three seconds ahead; beginRound clears the flag only when the phase
      // is 28.
      if (this.resumePending && System.currentTimeMillis() > this.resumeDeadline) {
         this.beginRound();
      }

      // In phases 27 and 21, each lane's first player is switched to state 23 only while its mode
      // is 0.
      if (this.isPhase((byte)27) || this.isPhase((byte)21)) {
         if (0 == this.leftLane.getPlayer(0).mode) {
            this.leftLane.getPlayer(0).setState((byte)23);
         }

         if (0 == this.rightLane.getPlayer(0).mode) {
            this.rightLane.getPlayer(0).setState((byte)23);
         }
      }

      // During a restart, if the carrier's team matches the side flag (team 2 with 4096, or team 1
      // with 8192), the ball is released upward: velocity 1.0 and acceleration -0.25 per tick in
      // 16.16, with cooldown 7, and the shot clock is cleared.
      if (this.isPhase((byte)22) && null != this.ball.owner) {
         if (2 == this.ball.owner.getTeam() && 0 != (this.flags & 4096) || 1 == this.ball.owner.getTeam() && 0 != (this.flags & 8192)) {
            this.ball.previousOwner = this.ball.owner;
            this.ball.owner = null;
            this.ball.clearFlag(32);
            this.ball.cooldown = 7;
            this.ball.velocity.set(0, 65536, 0);
            this.ball.acceleration.set(0, -16384, 0);
            this.ball.setMode((byte)8);
            this.autoRun = false;
            this.hud.hideControls();
            this.hud.resetShotClock();
         }
      }

      // While animating, a standing carrier turns to the camera yaw: the integer part of
      // eyeAngles.y, taken as a byte.
      if (this.isAnimating() && null != this.ball.owner && 0 == this.ball.owner.speed) {
         this.ball.owner.angle = (byte)(this.camera.eyeAngles.y >> 16);
         this.ball.owner.lastAngle = -1;
      }

      // finishTransition runs once when the deadline passes; after a resume the phase is forced to
      // 22 so play continues as a restart.
      if (this.transitionPending && System.currentTimeMillis() > this.transitionDeadline) {
         this.finishTransition();
         this.transitionPending = false;
         if (this.resumed) {
            this.phase = 22;
         }
      }

      this.updateIndicators();
      if (this.clockRunning) {
         this.hud.startClock();
         // Only pushes the refresh time one second ahead once it has passed; nothing else here
         // uses it.
         if (this.nextRefreshTime < System.currentTimeMillis()) {
            this.nextRefreshTime = System.currentTimeMillis() + 1000L;
         }

         // Period end is checked only when the clock has gone negative, the controller is not
         // locking input, ball flag 256 is clear and the carrier is not in mode 19. This keeps a
         // period from ending mid-action.
         if (0 > this.scoreboard.savedClock && !this.game.inputLocked && 0 == (this.ball.flags & 256) && (null == this.ball.owner || 19 != this.ball.owner.mode)) {
            // Clamps the clock at 0 and marks the tick busy, so pause events are ignored until the
            // stats screen event clears it.
            this.scoreboard.savedClock = 0;
            this.tickBusy = true;
            this.clockRunning = false;
            GameContext.display.postEvent(new GameEvent(1000, 4, 4));
            GameContext.display.postEvent(new GameEvent(1000, 3, 5, Integer.toString(this.scoreboard.quarter)));
            this.pauseGame();
            // Quarters count up to 4; the fourth ending posts event 1000/0 instead of advancing
            // and resetting the clock.
            if (4 > this.scoreboard.quarter) {
               this.scoreboard.quarter++;
               GameContext.display.postEvent(new GameEvent(1000, 8));
               this.hud.resetClock();
            } else {
               GameContext.display.postEvent(new GameEvent(1000, 0));
            }

            // Chooses which side restarts: mode 9 gives the left lane the ball and mode 10 the
            // right. The choice flips with side 3, with quarter 4, and again when overtime is
            // set.
            int nextMode = 10;
            // quarter is already advanced here. Without overtime, side 3 and a quarter that has
            // just become 4 fail both tests and give mode 10; side 3 with quarter 2 gives mode 9.
            if (this.scoreboard.overtime) {
               if (3 == this.scoreboard.side && 4 == this.scoreboard.quarter || 3 != this.scoreboard.side && 4 != this.scoreboard.quarter) {
                  nextMode = 9;
               }
            } else if (3 != this.scoreboard.side && this.scoreboard.quarter == 4 || 3 == this.scoreboard.side && this.scoreboard.quarter != 4) {
               nextMode = 9;
            }

            // Forces the forward frame in enterMode whatever the ball's position, then refills the
            // clock after enterMode, because enterMode may save the game.
            this.switchingSides = true;
            this.enterMode(nextMode);
            this.scoreboard.savedClock = this.game.scoreboard.quarterLength;
         } else {
            this.tickBusy = false;
         }
      } else {
         if (null != this.hud) {
            this.hud.stopClock();
         }

         this.tickBusy = false;
      }

      // Shot clock: with foulsAndShotClock 1 and autoRun set, its two display objects are shown;
      // reaching 0 with a carrier posts a message naming the focus of the carrier's squad,
      // increments that squad's stats.height and gives the ball to the other side.
      if (this.autoRun && 1 == this.game.saveData.foulsAndShotClock) {
         Element.setActive(-8005, true);
         Element.setActive(-91062, true);
         if (0 >= this.hud.shotClock && null != this.ball.owner) {
            GameContext.display.postEvent(new GameEvent(1000, 3, 6, this.ball.owner.squad.getPlayer(0).squad.focus.name));
            this.ball.owner.squad.stats.height++;
            GameContext.display.postEvent(new GameEvent(1000, 4, 0));
            this.autoRun = false;
            this.hud.hideControls();
            this.hud.resetShotClock();
            if (null != this.ball.owner) {
               // A team 2 carrier loses the ball to the left lane through mode 9; any other
               // carrier loses it to the right lane through mode 10.
               this.enterMode(2 == this.ball.owner.getTeam() ? 9 : 10);
            }
         }
      } else if (0 == this.game.saveData.foulsAndShotClock) {
         Element.setActive(-8005, false);
         Element.setActive(-91062, false);
      }

      // Camera choice each tick. ahead is 1 when the ball is on the same z side as the carrier's
      // squad, counting 0 on either side: squad z 5 with ball z 0 gives 1. moveDirection is
      // initialDirection for team 2 and its negation otherwise.
      if (0 < this.phase) {
         byte moveDirection = 0;
         byte ahead = 0;
         Ship carrier = null != this.ball.owner ? this.ball.owner : this.ball.previousOwner;
         if (null != this.ball && !this.isPhase((byte)27) && !this.isPhase((byte)21) && (null != this.ball.owner || null != this.ball.previousOwner)) {
            if (0 < carrier.squad.position.z) {
               if (0 <= this.ball.position.z) {
                  ahead = 1;
               }
            } else if (0 >= this.ball.position.z) {
               ahead = 1;
            }

            if (2 == carrier.getTeam()) {
               moveDirection = this.initialDirection;
            } else {
               moveDirection = (byte)(this.initialDirection * -1);
            }
         }

         // A retry jumps back to state 0 in initialDirection and takes precedence over every other
         // choice; phase 28 keeps the intro camera.
         if (this.retryPending) {
            this.applyCameraState((byte)0, this.initialDirection);
            this.retryPending = false;
         } else if (!this.isPhase((byte)28)) {
            if (this.isAnimating()) {
               this.applyCameraState((byte)2, moveDirection);
            } else if (this.isPhase((byte)27) || this.isPhase((byte)21)) {
            } else if (null != carrier && carrier.isState((byte)19)) {
               if (carrier.hasFlag(196608)) {
                  this.applyCameraState((byte)2, moveDirection);
                  this.moveQueued = true;
               } else if (1 == carrier.getTeam()) {
                  this.applyCameraState((byte)2, moveDirection);
               }
            } else if (moveDirection == this.direction) {
               if (0 == ahead) {
                  this.stalled = false;
                  this.applyCameraState((byte)0, moveDirection);
               } else if (!this.stalled) {
                  this.applyCameraState((byte)1, moveDirection);
               }
            } else if (0 == ahead || 0 != this.state) {
               if (0 == ahead && 1 == this.state) {
                  this.applyCameraState((byte)0, moveDirection);
               } else if (3 == this.state) {
                  this.applyCameraState((byte)0, moveDirection);
               } else if (2 == this.state) {
                  this.applyCameraState((byte)0, moveDirection);
               }
            } else {
               this.stalled = true;
               this.applyCameraState((byte)0, moveDirection);
            }
         }
      }
   }

   /**
    * Returns true without acting unless input is unlocked for this press (see inputLocked) or the
    * key is -6; a handled press returns false. Digit keys 49 to 57 follow the MIDP keypad codes
    * for 1 to 9.
    */
   public final boolean onKeyPressed(int keyCode) throws Exception {
      if (this.inputLocked || -6 == keyCode) {
         this.inputLocked = false;
         // During the phase 28 intro, key -9 or 8 ends the wait at once through beginRound.
         if ((-9 == keyCode || 8 == keyCode) && this.isPhase((byte)28)) {
            this.beginRound();
         }

         // Ignores input while another screen, such as pause or stats, is current.
         if (!this.ownerScreen.name.equals(this.game.currentScreen.name)) {
            return true;
         }

         // A piece in mode 19 accepts only the soft keys -6 and -7.
         if (null != this.activePiece && 19 == this.activePiece.mode && -6 != keyCode && -7 != keyCode) {
            return true;
         }

         switch (keyCode) {
            // Headings are bytes that wrap at 256, with the camera heading added to the offset.
            // Example: angle sector 2 and camera heading 0 give 64, so the offset is 32 rather
            // than 0.
            case 1:
               if (this.isPhase((byte)12)) {
                  int offset = 0;
                  byte heading = this.camera.getHeading();
                  int sector = this.activePiece.getAngleSector() * 32 + heading & 255;
                  if (sector == 64) {
                     offset = 32;
                  }

                  if (sector == 192) {
                     offset = 224;
                  }

                  this.steerPiece(this.activePiece, (byte)(offset + heading));
               }
               break;
            case 2:
               // Same scheme with base offset 192, turned to 224 when the combined sector is 0.
               if (this.isPhase((byte)12)) {
                  int offset = 192;
                  byte heading = this.camera.getHeading();
                  int sector = this.activePiece.getAngleSector() * 32 + heading & 255;
                  if (sector == 0) {
                     offset = 224;
                  }

                  this.steerPiece(this.activePiece, (byte)(offset + heading));
               }
               break;
            case 5:
               // Base offset 64, turned to 32 when the combined sector is 0.
               if (this.isPhase((byte)12)) {
                  int offset = 64;
                  byte heading = this.camera.getHeading();
                  int sector = this.activePiece.getAngleSector() * 32 + heading & 255;
                  if (sector == 0) {
                     offset = 32;
                  }

                  this.steerPiece(this.activePiece, (byte)(offset + heading));
               }
               break;
            case 6:
            case 56:
               // Key 6 and digit 8 both steer to the reverse of the camera heading.
               if (this.isPhase((byte)12)) {
                  this.steerPiece(this.activePiece, (byte)(128 + this.camera.getHeading()));
               }
               break;
            case 8:
            case 53:
               // Fire key. Ignored in phases 22 and 27 or with no active piece. In phase 21 it
               // charges once per round, because fireLatched is reset by beginRound. Without user
               // possession it charges unless animating. With possession, an animation first stops
               // the horizontal scroll and docks once scrolling has stopped; otherwise it starts
               // the hold timer read on release and in update.
               this.holdStartTime = 0L;
               if (this.isPhase((byte)22) || null == this.activePiece) {
                  break;
               }

               if (this.isPhase((byte)27)) {
                  break;
               }

               if (this.isPhase((byte)21)) {
                  if (!this.fireLatched) {
                     this.activePiece.startCharge(true);
                     this.fireLatched = true;
                  }
               } else if (null == this.ball.owner || 1 != this.ball.owner.getTeam()) {
                  if (!this.isAnimating()) {
                     this.activePiece.startCharge(true);
                  }
               } else if (this.isAnimating()) {
                  if (this.scrolling) {
                     this.cancelHorizontal();
                     if (!this.scrolling) {
                        this.activePiece.startDock();
                     }
                  }
               } else {
                  this.holdStartTime = System.currentTimeMillis();
               }
               break;
            case 35:
               // Key 35 with the user side holding: the carrier faces the next slot after its own,
               // wrapping past 4 to 0 and skipping its own slot. Slot 4 gives 0, and if the
               // carrier is slot 0 that becomes 1. The piece is then stopped.
               if (null != this.ball.owner && 1 == this.ball.owner.getTeam() && !this.isAnimating() && !this.isPhase((byte)22)) {
                  if (this.activePiece.equals(this.ball.owner)) {
                     this.activePiece.setState((byte)3);
                     int target = 0;
                     if (null != this.ball.owner) {
                        target = this.ball.owner.slot;
                     }

                     if (4 < ++target) {
                        target = 0;
                     }

                     if (target == this.activePiece.slot) {
                        target++;
                     }

                     this.activePiece.angle = MathUtil.headingOf(this.activePiece.squad.getPlayer(target).position.x - this.activePiece.position.x, this.activePiece.squad.getPlayer(target).position.z - this.activePiece.position.z);
                  }

                  this.activePiece.speed = 0;
                  this.activePiece.lastAngle = -1;
                  this.activePiece.velocity.set(0, 0, 0);
               } else if (null != this.ball.owner && !this.isAnimating() && 12 == this.phase) {
                  this.activePiece.squad.mode++;
                  if (3 <= this.activePiece.squad.mode) {
                     this.activePiece.squad.mode = 0;
                  }

                  int messageId;
                  switch (this.activePiece.squad.mode) {
                     case 0:
                        messageId = 8;
                        break;
                     case 2:
                        messageId = 9;
                        break;
                     default:
                        messageId = 7;
                        break;
                  }

                  GameContext.display.postEvent(new GameEvent(1000, 3, messageId));
                  if (null != this.ball.owner && 2 == this.ball.owner.getTeam()) {
                     this.activePiece.squad.prepareKickoff();
                  }
               }
               break;
            case 42:
               if (12 == this.phase) {
                  // Key 42 with user possession advances lane.step to the next player whose z is
                  // not positive, wrapping and stopping if it comes back to the start, and skips
                  // the active slot; the piece pickOtherShip returns is not used here.
                  if (null != this.ball.owner && 1 == this.ball.owner.getTeam() && !this.isAnimating()) {
                     Team lane;
                     int next = (lane = this.activePiece.getTeam() == 1 ? this.leftLane : this.rightLane).step + 1;
                     if (next >= lane.playerCount) {
                        next = 0;
                     }

                     while (lane.getPlayer(next).position.z > 0) {
                        if (++next >= lane.playerCount) {
                           next = 0;
                        }

                        if (next == lane.step) {
                           break;
                        }
                     }

                     if (this.activePiece.slot == next && ++next >= lane.playerCount) {
                        next = 0;
                     }

                     lane.step = next;
                     this.activePiece.pickOtherShip();
                  } else if (null != this.activePiece) {
                     // Without user possession, key 42 makes the piece pickOtherShip returns the
                     // active one.
                     this.setActivePiece(this.activePiece.pickOtherShip());
                  }
               }
               break;
            case 48:
               if (this.isPhase((byte)12)) {
                  // With the ball, the carrier prepares an attack only within 15 units of the left
                  // lane's position; without it, a piece within 3 units of the carrier switches to
                  // state 21 unless it is already in that mode.
                  if (null != this.activePiece && this.activePiece.equals(this.ball.owner)) {
                     // Approximate distances in 16.16: 983040 is 15 units and 196608 is 3.
                     int distance = MathUtil.approxMagnitude(this.leftLane.position.x - this.activePiece.position.x, this.leftLane.position.z - this.activePiece.position.z);
                     if (983040 > distance) {
                        this.activePiece.prepareAttack();
                     }
                  } else if (null != this.ball.owner && 196608 > MathUtil.approxMagnitude(this.ball.owner.position.x - this.activePiece.position.x, this.ball.owner.position.z - this.activePiece.position.z) && 21 != this.activePiece.mode) {
                     this.activePiece.setState((byte)21);
                  }
               }
               break;
            case 49:
               if (this.isPhase((byte)12)) {
                  // Digit keys give eight headings around the camera heading: 2 is straight, 4 and
                  // 6 are ±64, 1 and 3 are ±32, 7 and 9 are ±96, and 8 (handled above) is 128.
                  byte offset = -32;
                  byte heading = this.camera.getHeading();
                  this.steerPiece(this.activePiece, (byte)(offset + heading));
               }
               break;
            case 50:
               if (this.isPhase((byte)12)) {
                  byte offset = 0;
                  byte heading = this.camera.getHeading();
                  this.steerPiece(this.activePiece, (byte)(offset + heading));
               }
               break;
            case 51:
               if (this.isPhase((byte)12)) {
                  byte offset = 32;
                  byte heading = this.camera.getHeading();
                  this.steerPiece(this.activePiece, (byte)(offset + heading));
               }
               break;
            case 52:
               if (this.isPhase((byte)12)) {
                  byte offset = -64;
                  byte heading = this.camera.getHeading();
                  this.steerPiece(this.activePiece, (byte)(offset + heading));
               }
               break;
            case 54:
               if (this.isPhase((byte)12)) {
                  byte offset = 64;
                  byte heading = this.camera.getHeading();
                  this.steerPiece(this.activePiece, (byte)(offset + heading));
               }
               break;
            case 55:
               if (this.isPhase((byte)12)) {
                  byte offset = -96;
                  byte heading = this.camera.getHeading();
                  this.steerPiece(this.activePiece, (byte)(offset + heading));
               }
               break;
            case 57:
               if (this.isPhase((byte)12)) {
                  byte offset = 96;
                  byte heading = this.camera.getHeading();
                  this.steerPiece(this.activePiece, (byte)(offset + heading));
               }
               break;
            default:
               // Soft keys -7 and -8 pause, and -6 does too when cheats are off, except while
               // stage is 1; with cheats on, -6 is kept for the release combinations.
               if ((-7 == keyCode || -8 == keyCode || !this.cheatsEnabled && -6 == keyCode) && 1 != this.stage) {
                  this.pauseGame();
                  this.game.showScreen(new Screen("pause.txt", this.ownerScreen, true), false);
               }
         }

         // Any handled key except 0 clears the piece's pending flag.
         if (48 != keyCode && null != this.activePiece) {
            this.activePiece.pending = false;
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * Re-enables input for the next press, resolves fire releases, stops boosting pieces when a
    * direction key is let go, and applies cheat combinations; it returns true in all but one case.
    */
   public final boolean onKeyReleased(int keyCode) throws Exception {
      this.inputLocked = true;
      switch (keyCode) {
         case 8:
         case 53:
            // Releasing fire while animating only flags the piece with 4096; no pass is attempted.
            this.clearFlag(32768);
            if (this.isAnimating()) {
               if (null != this.activePiece) {
                  this.activePiece.addFlags(4096);
               }
               break;
            }

            // With no ball bound yet, the release returns before lastKeyCode is updated.
            if (null == this.ball) {
               return true;
            }

            if (this.holdStartTime == 0L) {
               break;
            }

            // A short tap while holding the ball passes it on
            if (System.currentTimeMillis() - this.holdStartTime <= 350L && null != this.ball.owner && 1 == this.ball.owner.getTeam() && !this.isAnimating()) {
               if (this.activePiece.equals(this.ball.owner)) {
                  this.activePiece.setState((byte)3);
                  int target = 0;
                  if (null != this.ball.owner) {
                     target = this.ball.owner.slot;
                  }

                  if (4 < ++target) {
                     target = 0;
                  }

                  if (target == this.activePiece.slot) {
                     target++;
                  }

                  this.activePiece.angle = MathUtil.headingOf(this.activePiece.squad.getPlayer(target).position.x - this.activePiece.position.x, this.activePiece.squad.getPlayer(target).position.z - this.activePiece.position.z);
               }

               this.activePiece.speed = 0;
               this.activePiece.lastAngle = -1;
               this.activePiece.velocity.set(0, 0, 0);
            }

            // The hold ends on any release, so update never docks after the key is up.
            this.holdStartTime = 0L;
            break;
         default:
            break;
      }

      // Letting go of any direction key while boosting clears acceleration and sends heading -1,
      // which only clears lastAngle; modes 19, 16 and 14 keep their motion.
      if (null != this.activePiece && this.activePiece.isBoosting()) {
         switch (keyCode) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
            case 55:
            case 56:
            case 57:
               if (19 != this.activePiece.mode && 16 != this.activePiece.mode && 14 != this.activePiece.mode) {
                  this.activePiece.acceleration.set(0, 0, 0);
                  this.steerPiece(this.activePiece, (byte)-1);
               }
               break;
            default:
               break;
         }
      }

      // lastKeyCode is set only on release, so these apply when a key is released right after -6
      // was released.
      if (this.cheatsEnabled && -6 == this.lastKeyCode) {
         switch (keyCode) {
            case 35:
               // Keys 35, 42 and 0 set forcedShot to 2, 1 and 0; key 2 adds 10 to both lanes'
               // stats.width; key 5 sets the clock to 1; key 7 toggles Team.autoPlay.
               this.ball.forcedShot = 2;
               break;
            case 42:
               this.ball.forcedShot = 1;
               break;
            case 48:
               this.ball.forcedShot = 0;
               break;
            case 50:
               this.leftLane.stats.width += 10;
               this.rightLane.stats.width += 10;
               break;
            case 53:
               this.hud.setClock(1);
               break;
            case 55:
               Team.autoPlay = !Team.autoPlay;
               break;
            case 57:
               this.scoreboard.quarter = 4;
               this.hud.setClock(1);
               // Scoring goes to the away side when side is 3 and to the home side otherwise.
               // Period is set to 4 first, so the match ends.
               if (3 == this.scoreboard.side) {
                  this.addAwayPoints(1);
               } else {
                  this.addHomePoints(1);
               }
               break;
            default:
               break;
         }
      }

      this.lastKeyCode = keyCode;
      return true;
   }

   /**
    * Handles platform event 0 and game event 1000 by id and always reports the event as consumed.
    */
   public final boolean handleEvent(GameEvent event) throws Exception {
      switch (event.type) {
         case 0:
            switch (event.eventId) {
               case 2:
                  // Event 0/2 pauses and opens the pause screen only while the game screen is
                  // current and no period end is in progress, clearing the piece's pending move
                  // first.
                  if (this.tickBusy) {
                     break;
                  }

                  if (null != this.activePiece) {
                     this.activePiece.pending = false;
                     this.activePiece.lastAngle = -1;
                  }

                  if ("game.txt".equals(this.game.currentScreen.name)) {
                     this.pauseGame();
                     this.game.showScreen(new Screen("pause.txt", this.ownerScreen, true), false);
                  }
                  break;
               case 6:
                  if (this.ownerScreen.name.equals(this.game.currentScreen.name)) {
                     restartGame();
                  }
                  break;
               default:
                  break;
            }
            break;
         case 1000:
            switch (event.eventId) {
               case 6:
                  // Event 1000/6 holds the screen in stage 1 and hides object -9101; 1000/7
                  // restores the earlier stage.
                  this.savedStage = this.stage;
                  this.stage = 1;
                  Element.setActive(-9101, false);
                  break;
               case 7:
                  this.stage = this.savedStage;
                  break;
               case 8:
                  // Event 1000/8 opens the stats screen over the current one and ends the
                  // period-end hold set in update.
                  this.game.showScreen(new Screen("stats.txt", this.game.currentScreen, true), false);
                  Element.setActive(-9101, false);
                  this.tickBusy = false;
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

      return true;
   }

   /**
    * Phases 23, 24 and 25 count as animation; modes 11 and 13 enter 23 and 24.
    */
   public final boolean isAnimating() {
      return this.isPhase((byte)23) || this.isPhase((byte)24) || this.isPhase((byte)25);
   }

   public final boolean isPhase(byte value) {
      return this.phase == value;
   }

   public final Team getActiveLane() {
      // Side 1 selects the left lane; every other value, including the initial 2, selects the
      // right.
      return 1 == this.side ? this.leftLane : this.rightLane;
   }

   public final boolean hasFlag(int mask) {
      return 0 != (this.flags & mask);
   }

   public final void clearFlag(int mask) {
      this.flags &= ~mask;
   }

   /**
    * Shows the intro card with icons, names and labels, hides the play HUD objects, and arms a
    * three-second delay after which update calls beginRound.
    */
   public final void startLevel() throws Exception {
      this.hud = (Hud)GameContext.display.findObject(-9100);
      Element.setActive(-8001, false);
      Element.setActive(-8005, false);
      Element.setActive(-91063, false);
      Element.setActive(-91060, false);
      Element.setActive(-91062, false);
      this.game.showIcon(true, this.game.awayRoster.icon);
      this.game.showIcon(false, this.game.homeRoster.icon);
      Entity.setPosition(-60, this.originX, this.originY);
      Entity.setPosition(-61, this.originX, this.extentY);
      Element.setActive(-61, true);
      Element.setActive(-60, true);
      ((TextLabel)GameContext.display.findObject(-8020)).setText(this.game.homeRoster.label);
      ((TextLabel)GameContext.display.findObject(-8021)).setText(this.game.homeRoster.name);
      Entity.setPosition(-93002, 30, 103);
      ((TextLabel)GameContext.display.findObject(-8025)).setText(this.game.awayRoster.label);
      ((TextLabel)GameContext.display.findObject(-8026)).setText(this.game.awayRoster.name);
      GameContext.midlet.collectGarbage();
      GameContext.display.postEvent(new GameEvent(1000, 4, 1));
      Element.setActive(-61, true);
      Element.setActive(-60, true);
      Element.setActive(-93003, true);
      Element.setActive(-93002, true);
      Element.setActive(-8020, true);
      Element.setActive(-8021, true);
      Element.setActive(-8025, true);
      Element.setActive(-8026, true);
      Element.setActive(-8022, true);
      Element.setActive(-8023, true);
      this.resumePending = true;
      this.resumeDeadline = System.currentTimeMillis() + 3000L;
   }

   /**
    * Starts or resumes the screen found by id -9999. Only from stage 0 does it run initLevel and
    * startLevel, after marking a resume when the quarter is not 1 or the clock is not full. Every
    * call ends in stage 2 with the score line refreshed and the HUD shown.
    */
   public static final void restartGame() throws Exception {
      GameScreen2 screen = (GameScreen2)GameContext.display.findObject(-9999);
      if (null != screen) {
         if (0 == screen.stage) {
            if (1 != screen.game.scoreboard.quarter || screen.game.scoreboard.savedClock != screen.game.scoreboard.quarterLength) {
               screen.resumed = true;
            }

            screen.initLevel();
            screen.startLevel();
         }

         screen.stage = 2;
         Hud hudPanel = (Hud)GameContext.display.findObject(-9100);
         if (null != hudPanel) {
            hudPanel.updateScoreLine();
            hudPanel.setActive(true);
            if (screen.autoRun) {
               hudPanel.showControls();
            }
         }
      }
   }

   /**
    * Clears the owner's exit request set by pauseGame or release, so the match screen stays up.
    */
   public static final void resumeScreen() {
      GameScreen2 screen = (GameScreen2)GameContext.display.findObject(-9999);
      if (null != screen) {
         screen.ownerScreen.exitRequested = false;
      }
   }

   /**
    * Binds the ball, sound and markers, and resets flags. leftLane and rightLane must already be
    * set, because both are used at once. A fresh match also refills the clock, faces the lanes
    * half a turn apart (0 and -128), puts the ball at the origin and links it to this screen.
    */
   private void initLevel() throws Exception {
      this.audio = (AudioPlayer)GameContext.display.findObject(-94000);
      this.flags = 0;
      this.ball = (Ball)GameContext.display.findObject(-6400);
      this.selectionIndicator = (Entity)GameContext.display.findObject(-6410);
      this.hintIndicator = (Entity)GameContext.display.findObject(-6430);
      this.moveIndicator = (Entity)GameContext.display.findObject(-6420);
      this.targetIndicator = (Entity)GameContext.display.findObject(-6425);
      this.leftLane.bindTactics();
      this.rightLane.bindTactics();
      if (!this.resumed) {
         this.game.scoreboard.savedClock = this.game.scoreboard.quarterLength;
         this.leftLane.facing = 0;
         this.leftLane.setAllFacing((byte)0);
         this.rightLane.facing = -128;
         this.rightLane.setAllFacing((byte)-128);
         this.side = 2;
         this.leftLane.runFormation((byte)1);
         this.rightLane.runFormation((byte)0);
         this.ball.position.set(0, 0, 0);
         this.ball.match = this;
      }

      // Formations run again in both cases, so a resume places the lanes too; the intro camera is
      // state 3 facing direction 1.
      this.leftLane.runFormation((byte)1);
      this.rightLane.runFormation((byte)0);
      this.setPhase((byte)28);
      this.applyCameraState((byte)3, (byte)1);
   }

   /**
    * Skips the request when it repeats the current state and direction, or when state 2 is locked
    * by moveQueued. Otherwise it copies the preset of that index when one exists, so an index
    * beyond the list leaves the working copy as it was.
    */
   private void applyCameraState(byte newState, byte newDirection) throws Exception {
      if (newState == this.state && newDirection == this.direction || 2 == this.state && this.moveQueued) {
         return;
      }

      if (this.savedStates.size() > newState) {
         this.savedState.copyFrom((SavedState)this.savedStates.elementAt(newState));
      }

      this.selectionIndicator.active = false;
      this.targetIndicator.active = false;
      this.moveIndicator.active = false;
      this.ball.actor.active = false;
      this.state = newState;
      this.direction = newDirection;
      if (this.savedState.enabled) {
         this.camera.focalLength = this.savedState.counter;
         // Presets are stored for direction +1: x 10 << 16 with direction -1 becomes -10 << 16.
         // Yaw 8388608 is 128 in 16.16, which is half of the byte heading range.
         this.savedState.primary.x *= newDirection;
         this.savedState.primary.z *= newDirection;
         if (0 < newDirection) {
            this.savedState.secondary.y = 8388608;
         } else {
            this.savedState.secondary.y = 0;
         }
      }

      this.camera.eyePos.set(this.savedState.primary);
      this.camera.eyeAngles.set(this.savedState.secondary);
      this.camera.targetPos.set(this.savedState.primary);
      this.camera.targetAngles.set(this.savedState.secondary);
      this.camera.setAngles(this.savedState.secondary.y, this.savedState.secondary.x);
      // Each camera change plays the preset's sound and posts the camera in event 1000/2.
      this.audio.playSound(this.savedState.index);
      GameContext.display.postEvent(new GameEvent(1000, 2, this.camera));
   }

   /**
    * Bounces the scroll between the bounds. Example: bounds 0 to 100, x 99 and step 3 would give
    * 102, so the step becomes -3 and x moves to 96. Horizontal mode moves backdropA and vertical
    * mode moves backdropB; cancelHorizontal switches from the first to the second.
    */
   private void updateScroll() {
      if (this.scrolling) {
         if (this.maxRight < this.scrollStepX + this.scrollX || this.minLeft > this.scrollStepX + this.scrollX) {
            this.scrollStepX *= -1;
         }

         if (this.maxBottom < this.scrollStepY + this.scrollY || this.minTop > this.scrollY + this.scrollStepY) {
            this.scrollStepY *= -1;
         }

         if (this.horizontalScroll) {
            this.scrollX += this.scrollStepX;
            this.backdropA.x = this.scrollX;
            this.backdropA.active = true;
         } else {
            this.scrollY += this.scrollStepY;
            this.backdropB.y = this.scrollY;
            this.backdropA.active = true;
            this.backdropB.active = true;
         }
      } else if (0 < this.countdown) {
         this.countdown--;
         if (0 == this.countdown) {
            this.scrolling = true;
            this.backdropA.active = true;
            this.backdropB.active = false;
         }
      }
   }

   /**
    * Works only from the phase 28 intro: a fresh match waits one second with a message, while a
    * resume sets the deadline already past so the next update finishes at once. It hides and
    * removes the intro labels and enters phase 27; fireLatched is reset in every case.
    */
   private void beginRound() throws Exception {
      if (this.isPhase((byte)28)) {
         this.resumePending = false;
         this.transitionPending = true;
         if (!this.resumed) {
            this.transitionDeadline = System.currentTimeMillis() + 1000L;
            GameContext.display.postEvent(new GameEvent(1000, 3, 0));
         } else {
            this.transitionDeadline = System.currentTimeMillis() - 100L;
         }

         Element.setActive(-8001, true);
         Element.setActive(-8005, true);
         Element.setActive(-91063, true);
         Element.setActive(-91060, true);
         Element.setActive(-91062, true);
         Element.setActive(-61, false);
         Element.setActive(-60, false);
         Element.setActive(-93003, false);
         Element.setActive(-93002, false);
         Element.setActive(-8020, false);
         Element.setActive(-8021, false);
         Element.setActive(-8025, false);
         Element.setActive(-8026, false);
         Element.setActive(-8022, false);
         Element.setActive(-8023, false);
         GameContext.display.removeObject(GameContext.display.findObject(-8020), true);
         GameContext.display.removeObject(GameContext.display.findObject(-8021), true);
         GameContext.display.removeObject(GameContext.display.findObject(-8025), true);
         GameContext.display.removeObject(GameContext.display.findObject(-8026), true);
         GameContext.display.removeObject(GameContext.display.findObject(-8022), true);
         GameContext.display.removeObject(GameContext.display.findObject(-8023), true);
         this.setPhase((byte)27);
      }

      this.fireLatched = false;
   }

   /**
    * Refreshes the clock and score line, binds the name overlay and hides the backdrops.
    */
   private void finishTransition() throws Exception {
      this.hud.resetClock();
      this.overlay = (TextLabel2)GameContext.display.findObject(-9300);
      this.hud.updateScoreLine();
      this.backdropA.active = false;
      this.backdropB.active = false;
      // A fresh match kicks off through mode 2 and holds for 3 seconds. A resume restarts through
      // mode 9 or 10, chosen from the stored possession and side.
      if (!this.resumed) {
         this.enterMode(2);
         this.pauseDeadline = System.currentTimeMillis() + 3000L;
         this.pauseActive = true;
         this.hud.updateScoreLine();
         this.hud.setActive(true);
         GameContext.display.postEvent(new GameEvent(1000, 3, 1));
      } else {
         this.phase = 22;
         this.switchingSides = true;
         // Possession 1 with side 1, or possession 2 with side 3, restarts through mode 10; all
         // other combinations restart through mode 9.
         if (1 == this.scoreboard.possession && 1 == this.scoreboard.side || 2 == this.scoreboard.possession && 3 == this.scoreboard.side) {
            this.enterMode(10);
         } else {
            this.enterMode(9);
         }

         this.ball.setMode((byte)7);
      }
   }

   /**
    * Keeps the markers on screen positions by projecting ground points through the camera each
    * tick.
    */
   private void updateIndicators() {
      if (null != this.activePiece) {
         if (null != this.overlay) {
            // Centres the name label on the piece: x 100 with width 40 gives 80, and it sits 4
            // pixels below.
            this.overlay.setText(this.activePiece.profile.label);
            int labelWidth = this.overlay.width;
            this.overlay.x = this.activePiece.x - (labelWidth >> 1);
            this.overlay.y = this.activePiece.y + 4;
            this.overlay.active = this.activePiece.active;
         }

         this.selectionIndicator.active = true;
         this.targetIndicator.active = true;
         this.moveIndicator.active = true;
         // During a restart the selection always follows player 1 of the active piece's squad.
         if (this.isPhase((byte)22)) {
            this.activePiece = this.activePiece.squad.getPlayer(1);
         }

         this.selectionIndicator = (Entity)GameContext.display.findObject(-6410);
         if (null != this.selectionIndicator) {
            this.scratchPoint.sizeX = 0;
            this.scratchPoint.sizeY = 0;
            this.scratchPoint.sizeZ = 0;
            this.scratchPoint.primary.set(this.activePiece.position);
            this.scratchPoint.primary.y = 0;
            this.camera.project(this.scratchPoint);
            // Frame 1 marks a piece that holds the ball.
            if (this.activePiece.equals(this.ball.owner)) {
               this.selectionIndicator.frame = 1;
            } else {
               this.selectionIndicator.frame = 0;
            }

            // Off-screen pieces are shown by an edge hint instead of the marker
            if (GameContext.display.getHeight() < this.scratchPoint.sizeY) {
               this.selectionIndicator.active = false;
               if (null != this.hintIndicator) {
                  this.hintIndicator.frame = 1;
                  this.hintIndicator.x = this.scratchPoint.sizeX;
                  this.hintIndicator.y = GameContext.display.getHeight() - 4;
                  this.hintIndicator.active = true;
               }
            } else if (20 > this.scratchPoint.sizeY) {
               this.selectionIndicator.active = false;
               if (null != this.hintIndicator) {
                  this.hintIndicator.frame = 0;
                  this.hintIndicator.x = this.scratchPoint.sizeX;
                  this.hintIndicator.y = 40;
                  this.hintIndicator.active = true;
               }
            } else {
               this.selectionIndicator.active = true;
               this.selectionIndicator.x = this.scratchPoint.sizeX;
               this.selectionIndicator.y = this.scratchPoint.sizeY;
               this.hintIndicator.active = false;
            }
         }
      } else if (null != this.selectionIndicator) {
         this.selectionIndicator.active = false;
      }

      // The move marker follows the carrier only when that carrier is not on team 1.
      if (null != this.ball && null != this.ball.owner && 1 != this.ball.owner.getTeam()) {
         if (null != this.moveIndicator) {
            this.scratchPoint.primary.set(this.ball.owner.position);
            this.scratchPoint.primary.y = 0;
            this.camera.project(this.scratchPoint);
            this.moveIndicator.x = this.scratchPoint.sizeX;
            this.moveIndicator.y = this.scratchPoint.sizeY;
            this.moveIndicator.active = true;
         }
      } else if (null != this.moveIndicator) {
         this.moveIndicator.active = false;
      }

      // The target marker is hidden when pickOtherShip returns the active piece itself; when
      // either the marker or the other piece is missing, object -6425 is deactivated by id.
      if (null != this.activePiece) {
         Ship other = this.activePiece.pickOtherShip();
         if (null != this.targetIndicator && null != other) {
            if (!other.equals(this.activePiece)) {
               this.scratchPoint.primary.set(other.position);
               this.scratchPoint.primary.y = 0;
               this.camera.project(this.scratchPoint);
               this.targetIndicator.x = this.scratchPoint.sizeX;
               this.targetIndicator.y = this.scratchPoint.sizeY;
               this.targetIndicator.active = true;
            } else {
               this.targetIndicator.active = false;
            }
         } else {
            Element.setActive(-6425, false);
         }
      }
   }

   /**
    * Modes 9 and 10 save the game first. Outside modes 1, 9, 10, 11, 13 and 17 the ball is
    * recentred. clockRunning is kept only for modes 5 and 6.
    */
   public final void enterMode(int newMode) throws Exception, RecordStoreException {
      if (9 == newMode || 10 == newMode) {
         this.game.saveGame();
      }

      if (17 != newMode && 1 != newMode && 9 != newMode && 10 != newMode && 11 != newMode && 13 != newMode) {
         this.ball.position.set(0, 0, 0);
      }

      if (5 != newMode && 6 != newMode) {
         this.clockRunning = false;
      }

      // Mode 1 sets frame 1 on both lanes; mode 2 is the kickoff, with a free ball in mode 6, the
      // starting formations and an invulnerable right-lane first player.
      switch (newMode) {
         case 1:
            this.leftLane.selectFrame((byte)1);
            this.rightLane.selectFrame((byte)1);
            this.leftLane.applyPoses();
            this.rightLane.applyPoses();
            this.leftLane.resetPlayers();
            this.rightLane.resetPlayers();
            break;
         case 2:
            this.ball.setMode((byte)6);
            this.ball.takePossession(null);
            this.ball.cooldown = 4;
            this.leftLane.selectFormation((byte)1);
            this.rightLane.selectFormation((byte)0);
            this.leftLane.runFormation((byte)1);
            this.rightLane.runFormation((byte)0);
            this.leftLane.selectFrame((byte)2);
            this.rightLane.selectFrame((byte)2);
            this.leftLane.applyPoses();
            this.rightLane.applyPoses();
            this.activePiece = this.rightLane.getPlayer(0);
            this.leftLane.getPlayer(0).setState((byte)4);
            this.activePiece.setInvulnerable(true);
            this.rightLane.setAllFacing((byte)0);
            this.leftLane.setAllFacing((byte)12);
            break;
         case 9:
            // The left lane's player 1 takes the ball; 4096 is set and 8192 cleared (-8193 is
            // ~8192), which update reads in phase 22.
            this.scoreboard.possession = 1;
            this.ball.setFlag(64);
            this.clearFlag(65536);
            this.ball.previousOwner = this.ball.owner;
            this.ball.owner = this.leftLane.getPlayer(1);
            this.ball.flags = 0;
            this.ball.receiver = null;
            this.autoRun = false;
            this.hud.stopClock();
            this.hud.resetShotClock();
            this.ball.cooldown = 10;
            boolean leftForward = true;
            // Frame 15 is used only when no side switch is pending, the ball is at negative z and
            // flag 524288 is clear; otherwise frame 9 is used.
            if (!this.switchingSides && 0 > this.ball.position.z && !this.hasFlag(524288)) {
               leftForward = false;
            }

            this.switchingSides = false;
            if (leftForward) {
               this.leftLane.selectFrame((byte)9);
            } else {
               this.leftLane.selectFrame((byte)15);
            }

            this.rightLane.selectFrame((byte)7);
            this.leftLane.applyPoses();
            this.rightLane.applyPoses();
            this.leftLane.resetPlayers();
            this.rightLane.resetPlayers();
            this.rightLane.setAllIdle();
            this.setActivePiece(this.leftLane.getPlayer(1));
            this.setPhase((byte)22);
            this.flags |= 4096;
            this.flags &= -8193;
            this.dirty = false;
            break;
         case 10:
            // Mirror of mode 9: the right lane's player 1 takes the ball, the frames are 10 and 16
            // with the z test reversed, and 8192 is set with 4096 cleared.
            this.scoreboard.possession = 2;
            this.clearFlag(65536);
            this.hideBackdrops();
            this.scrolling = false;
            this.ball.setFlag(64);
            this.setActivePiece(this.leftLane.getPlayer(1));
            this.ball.previousOwner = this.ball.owner;
            this.ball.owner = this.rightLane.getPlayer(1);
            this.ball.flags = 0;
            this.ball.receiver = null;
            this.ball.cooldown = 10;
            boolean rightForward = true;
            if (!this.switchingSides && 0 < this.ball.position.z && !this.hasFlag(524288)) {
               rightForward = false;
            }

            this.switchingSides = false;
            if (rightForward) {
               this.rightLane.selectFrame((byte)10);
            } else {
               this.rightLane.selectFrame((byte)16);
            }

            this.autoRun = false;
            this.hud.hideControls();
            this.hud.resetShotClock();
            this.leftLane.selectFrame((byte)8);
            this.leftLane.applyPoses();
            this.rightLane.applyPoses();
            this.rightLane.setAllIdle();
            this.leftLane.resetPlayers();
            this.rightLane.resetPlayers();
            this.setPhase((byte)22);
            this.flags |= 8192;
            this.flags &= -4097;
            this.dirty = false;
            break;
         case 11:
            // Moves the chosen player to the front: selectedIndex 3 takes that player out and
            // reinserts it at 0, shifting indexes 0 to 2 up by one.
            if (0 < this.selectedIndex && 5 > this.selectedIndex) {
               Ship chosen = this.leftLane.getPlayer(this.selectedIndex);
               this.leftLane.players.removeElementAt(this.selectedIndex);
               this.leftLane.players.insertElementAt(chosen, 0);
            }

            Ship starter = this.leftLane.getPlayer(0);
            this.setActivePiece(starter);
            this.ball.clearFlag(32);
            this.ball.takePossession(starter);
            this.leftLane.selectFrame((byte)11);
            this.leftLane.applyPoses();
            this.rightLane.selectFrame((byte)3);
            this.rightLane.applyPoses();
            this.leftLane.runFormation((byte)4);
            this.rightLane.runFormation((byte)5);
            // Each lane faces the heading from the origin to its own position.
            this.rightLane.setAllFacing(MathUtil.headingOf(this.rightLane.position.x, this.rightLane.position.z));
            this.leftLane.setAllFacing(MathUtil.headingOf(this.leftLane.position.x, this.leftLane.position.z));
            this.leftLane.resetPlayers();
            this.rightLane.resetPlayers();
            this.leftLane.getPlayer(0).angle = MathUtil.headingOf(0, this.leftLane.position.z - this.leftLane.getPlayer(0).position.z);
            this.leftLane.getPlayer(0).speed = 0;
            this.leftLane.getPlayer(0).lastAngle = -1;
            this.leftLane.getPlayer(0).pending = false;
            // Lower shotPower gives faster scrolling. Power 60 gives steps of (40/20)+1 = 3, and
            // power 100 gives 1.
            this.startScroll((100 - this.leftLane.getPlayer(0).shotPower) / 20 + 1, (100 - this.leftLane.getPlayer(0).shotPower) / 20 + 1);
            this.clockRunning = false;
            this.autoRun = false;
            this.hud.stopClock();
            this.hud.resetShotClock();
            // Modes 11 and 13 both set mode 2; they enter phases 23 and 24, which isAnimating
            // treats as animation.
            this.mode = 2;
            this.setPhase((byte)23);
            this.leftLane.resetPlayerState();
            this.rightLane.resetPlayerState();
            break;
         case 13:
            this.ball.clearFlag(32);
            this.ball.takePossession(this.rightLane.getPlayer(0));
            this.leftLane.runFormation((byte)5);
            this.rightLane.runFormation((byte)4);
            this.leftLane.selectFrame((byte)3);
            this.rightLane.selectFrame((byte)13);
            this.leftLane.applyPoses();
            this.rightLane.applyPoses();
            // The right lane's first player faces 64 when its x is positive and -64 otherwise.
            this.rightLane.getPlayer(0).angle = (byte)(0 < this.rightLane.getPlayer(0).position.x ? 64 : -64);
            this.leftLane.resetPlayers();
            this.rightLane.resetPlayers();
            this.clockRunning = false;
            this.autoRun = false;
            this.hud.stopClock();
            this.hud.resetShotClock();
            this.mode = 2;
            this.leftLane.resetPlayerState();
            this.rightLane.resetPlayerState();
            this.setPhase((byte)24);
            break;
         case 17:
            // In a restart phase, mode 17 returns early and also skips the final setActivePiece.
            if (this.isPhase((byte)22)) {
               return;
            }

            this.leftLane.selectFrame((byte)17);
            this.rightLane.selectFrame((byte)17);
            this.leftLane.applyPoses();
            this.rightLane.applyPoses();
            this.leftLane.resetPlayers();
            this.rightLane.resetPlayers();
            break;
         default:
            break;
      }

      // Every mode that reaches this line ends with the left lane's first player active, which
      // replaces the choices made above in modes 9, 10 and 11.
      this.setActivePiece(this.leftLane.getPlayer(0));
   }

   /**
    * Saves the game, hides the HUD and backdrops, moves a running screen to stage 1 and asks the
    * owner to exit; a pause during the intro ends it through beginRound, so resuming does not show
    * the intro again.
    */
   private void pauseGame() throws Exception {
      this.game.saveGame();
      this.hideBackdrops();
      ((InfoScreen)GameContext.display.findObject(-9200)).deactivate();
      GameScreen2 screen = (GameScreen2)GameContext.display.findObject(-9999);
      if (null != screen) {
         if (null != this.hud) {
            this.hud.setActive(false);
            this.hud.stopClock();
            this.hud.hideControls();
         }

         if (2 == screen.stage) {
            screen.stage = 1;
         }

         if (screen.isPhase((byte)28)) {
            screen.beginRound();
         }

         screen.ownerScreen.exitRequested = true;
      }
   }

   /**
    * The first call turns horizontal scrolling into vertical and shows backdropB; a second call
    * stops scrolling, after which the fire key docks the piece.
    */
   private void cancelHorizontal() {
      if (this.scrolling) {
         if (this.horizontalScroll) {
            this.horizontalScroll = false;
            this.backdropB.active = true;
         } else {
            this.scrolling = false;
         }
      }
   }

   /**
    * The previous piece loses invulnerability; piece must not be null, since its fields are
    * written at once.
    */
   public final void setActivePiece(Ship piece) {
      if (null != this.activePiece) {
         this.activePiece.setInvulnerable(false);
      }

      this.activePiece = piece;
      this.activePiece.lastAngle = -1;
      this.activePiece.speed = 0;
   }

   /**
    * Steers only pieces on the ground (y 0) and outside modes 14 and 16. Heading -1 just clears
    * lastAngle, so the byte heading 255, which is the same value, cannot be set here.
    */
   private void steerPiece(Ship player, byte heading) {
      if (null != player && 14 != player.mode && 16 != player.mode && 0 == player.position.y) {
         if (-1 != heading) {
            player.angle = heading;
            player.lastAngle = heading;
            player.setInvulnerable(true);
         }

         if (-1 == heading) {
            player.lastAngle = heading;
         }
      }
   }

   public final void hideBackdrops() {
      this.backdropB.active = false;
      this.backdropA.active = false;
   }

   /**
    * Scrolling waits 15 update ticks, then starts horizontally from the top-left bound with the
    * given steps.
    */
   public final void startScroll(int stepX, int stepY) {
      this.countdown = 15;
      this.horizontalScroll = true;
      this.scrollX = this.minLeft;
      this.scrollY = this.minTop;
      this.scrollStepY = stepY;
      this.scrollStepX = stepX;
   }

   public final void setPhase(byte value) {
      if (this.phase != value) {
         this.phase = value;
      }
   }

   /**
    * previousOwner must be set, since it is credited with the basket. The message is 10, or 12
    * when the name ends in 'S', and is raised by one for a single point: an 'S' name scoring 1
    * gives 13. The sound is skipped only when silent and muteScoreSound are both set, and
    * possession then passes to side 2.
    */
   public final void addAwayPoints(int points) throws Exception {
      this.scoreboard.awayScore += points;
      this.ball.previousOwner.baskets++;
      int messageId;
      if ('S' == this.game.awayRoster.name.charAt(this.game.awayRoster.name.length() - 1)) {
         messageId = 12;
      } else {
         messageId = 10;
      }

      if (1 == points) {
         messageId++;
      }

      if (!this.silent) {
         GameContext.display.postEvent(new GameEvent(1000, 3, messageId, this.game.awayRoster.name, Integer.toString(points)));
      }

      if (!this.silent || !this.muteScoreSound) {
         GameContext.display.postEvent(new GameEvent(1000, 4, 2));
      }

      this.scoreboard.possession = 2;
      this.dirty = true;
   }

   /**
    * Same as addAwayPoints for the home side, except that the sound event is 2 below 3 points and
    * 6 from 3 points up, and possession passes to side 1.
    */
   public final void addHomePoints(int points) throws Exception {
      this.scoreboard.homeScore += points;
      this.ball.previousOwner.baskets++;
      int messageId;
      if ('S' == this.game.homeRoster.name.charAt(this.game.homeRoster.name.length() - 1)) {
         messageId = 12;
      } else {
         messageId = 10;
      }

      if (1 == points) {
         messageId++;
      }

      if (!this.silent) {
         GameContext.display.postEvent(new GameEvent(1000, 3, messageId, this.game.homeRoster.name, Integer.toString(points)));
      }

      if (!this.silent || !this.muteScoreSound) {
         GameContext.display.postEvent(new GameEvent(1000, 4, 3 > points ? 2 : 6));
      }

      this.scoreboard.possession = 1;
      this.dirty = true;
   }

   /**
    * Distance from the scroll position to the centre: centerY 30 with scrollY 24 gives 6, and the
    * result is negative past the centre.
    */
   public final int getRemainingY() {
      return this.centerY - this.scrollY;
   }

   public final int getRemainingX() {
      return this.centerX - this.scrollX;
   }

   /**
    * Has an effect only when foulsAndShotClock is 1, so the shot clock in update never runs
    * otherwise.
    */
   public final void enableAutoRun() {
      if (1 == this.game.saveData.foulsAndShotClock) {
         this.autoRun = true;
         this.hud.resetShotClock();
         this.hud.showControls();
      }
   }

   /**
    * Lets update run the period clock; enterMode stops it again for every mode except 5 and 6.
    */
   public final void startPeriodClock() {
      this.clockRunning = true;
      this.nextRefreshTime = System.currentTimeMillis() + 1000L;
   }
}
