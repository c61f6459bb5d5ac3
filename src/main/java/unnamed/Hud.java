/*
 * Drives the in-game HUD. load looks up its parts on the display by ids read in a fixed order.
 * update then runs at most one step per second: it counts down the game clock kept in the shared
 * Scoreboard and the shot clock, and redraws clock, score and quarter. startClock and stopClock
 * gate the countdown, while setActive, showControls and hideControls toggle visibility. release
 * tears the parts down.
 */
package unnamed;

public final class Hud extends Element {
    
    private StringBuffer textBuffer;
    private GameController game;
    /**
     * Time of the last one-second step, compared against in update.
     */
    private long lastTick;
    private Entity backdrop;
    private Entity quarterIndicator;
    private Element homeBanner;
    private Element awayBanner;
    private Element controls;
    private TextLabel scoreLabel;
    private TextLabel clockLabel;
    private TextLabel shotLabel;
    /**
     * Gates the countdown in update; only startClock and stopClock change it.
     */
    private boolean running;
    /**
     * Seconds left on the shot clock. It is reset to 24 and update never takes it below 0.
     */
    public int shotClock;
    private Scoreboard state;

    public final void load(DataReader reader) throws Exception {
        this.inLayer = true;
        this.game = GameController.current();
        this.objectId = reader.readInt();
        this.layer = reader.readInt();
        this.active = reader.readBoolean();
        // These reads must match the order of the data exactly. A mismatch would hand a part the
        // wrong object and could fail the casts.
        this.backdrop = (Entity)GameContext.display.findObject(reader.readInt());
        this.homeBanner = GameContext.display.findObject(reader.readInt());
        this.awayBanner = GameContext.display.findObject(reader.readInt());
        this.quarterIndicator = (Entity)GameContext.display.findObject(reader.readInt());
        this.scoreLabel = (TextLabel)GameContext.display.findObject(reader.readInt());
        this.clockLabel = (TextLabel)GameContext.display.findObject(reader.readInt());
        this.controls = GameContext.display.findObject(reader.readInt());
        this.shotLabel = (TextLabel)GameContext.display.findObject(reader.readInt());
        this.lastTick = System.currentTimeMillis();
        this.shotClock = 24;
        this.running = false;
        // state must be set and textBuffer created before resetClock runs, since setClock writes
        // into both.
        this.state = this.game.scoreboard;
        // Seeds backupClock so a save taken before the first shot-clock reset still holds the
        // current clock.
        this.state.backupClock = this.state.savedClock;
        this.textBuffer = new StringBuffer(10);
        GameContext.display.findObject(-9999);
        this.resetClock();
        GameContext.midlet.collectGarbage();
    }

    /**
     * Removes every part from the display, running its teardown, then drops all references.
     * Afterwards, update and setActive skip the null parts, while setClock, resetClock,
     * resetShotClock, showControls, hideControls and updateScoreLine still need them.
     */
    public final void release() throws Exception {
        GameContext.display.removeObject(this.backdrop, true);
        GameContext.display.removeObject(this.homeBanner, true);
        GameContext.display.removeObject(this.awayBanner, true);
        GameContext.display.removeObject(this.scoreLabel, true);
        GameContext.display.removeObject(this.clockLabel, true);
        GameContext.display.removeObject(this.quarterIndicator, true);
        GameContext.display.removeObject(this.controls, true);
        GameContext.display.removeObject(this.shotLabel, true);
        this.textBuffer = null;
        this.game = null;
        this.backdrop = null;
        this.quarterIndicator = null;
        this.scoreLabel = this.clockLabel = null;
        this.homeBanner = this.awayBanner = null;
        this.controls = null;
        this.shotLabel = null;
        this.state = null;
    }

    /**
     * Acts only once more than 1000 ms have passed since lastTick, and then takes exactly one
     * step. A 2.5 s stall therefore still removes just one second.
     */
    public final void update() throws Exception {
        long now;
        if((now = System.currentTimeMillis()) > this.lastTick + 1000L) {
            if(this.running) {
                this.state.savedClock--;
                // When the clock drops below zero, to -1, the countdown stops without redrawing,
                // so the label keeps the 0:00 drawn on the previous step.
                if(0 > this.state.savedClock) {
                    this.running = false;
                } else if(null != this.clockLabel) {
                    // Formats minutes and zero-padded seconds. For example, 75 shows as "1:15" and
                    // 9 as "0:09".
                    int seconds = this.state.savedClock % 60;
                    this.textBuffer.delete(0, this.textBuffer.length());
                    this.textBuffer.append(this.state.savedClock / 60);
                    this.textBuffer.append(':');
                    if(10 > seconds) {
                        this.textBuffer.append('0');
                    }

                    this.textBuffer.append(seconds);
                    this.clockLabel.setText(this.textBuffer.toString());
                }

                if(0 < this.shotClock) {
                    --this.shotClock;
                }

                this.shotLabel.setText(Integer.toString(this.shotClock));
            }

            // lastTick advances even while the clock is stopped, so score and quarter keep
            // refreshing once a second.
            this.lastTick = now;
            if(null != this.scoreLabel && this.state != null) {
                if(1 == this.state.mode) {
                    this.scoreLabel.setText(new StringBuffer().append(this.game.homeRoster.name).append(' ').append(this.state.homeScore).append(' ').toString());
                }

                this.updateScoreLine();
            }

            if(this.state != null && null != this.quarterIndicator) {
                // Quarters 1 to 4 map to frames 0 to 3; quarter 5 and later all share frame 4.
                this.quarterIndicator.frame = 5 > this.state.quarter?this.state.quarter - 1:4;
            }
        }

    }

    /**
     * The backdrop, banners, indicator, score and clock follow both showing and hiding. The
     * controls and shot label are only hidden here, and showControls is what shows them.
     */
    public final void setActive(boolean active) {
        this.active = active;
        if(null != this.backdrop) {
            this.backdrop.active = this.active;
        }

        if(null != this.homeBanner) {
            this.homeBanner.active = this.active;
        }

        if(null != this.awayBanner) {
            this.awayBanner.active = this.active;
        }

        if(null != this.quarterIndicator) {
            this.quarterIndicator.active = this.active;
        }

        if(null != this.scoreLabel) {
            this.scoreLabel.active = this.active;
        }

        if(null != this.clockLabel) {
            this.clockLabel.active = this.active;
        }

        if(null != this.controls && !this.active) {
            this.controls.active = this.active;
        }

        if(null != this.shotLabel && !this.active) {
            this.shotLabel.active = this.active;
        }

    }

    /**
     * A stored clock of 0 is treated as unset and replaced by the full quarter length. Any other
     * value, including the -1 left by an expired countdown, goes to setClock, where -1 also means
     * full length.
     */
    public final void resetClock() {
        if(0 != this.state.savedClock) {
            this.setClock(this.state.savedClock);
        } else {
            this.setClock(-1);
        }

    }

    // -1 restores the full quarter length
    public final void setClock(int clock) {
        Scoreboard board = this.state;
        int seconds = clock;
        if(-1 == clock) {
            seconds = this.state.quarterLength;
        }

        // Narrowed to a short. For example, a quarterLength of 360 stores 360 and shows "6:00".
        board.savedClock = (short)seconds;
        if(null != this.clockLabel) {
            seconds = this.state.savedClock % 60;
            this.textBuffer.delete(0, this.textBuffer.length());
            this.textBuffer.append(this.state.savedClock / 60);
            this.textBuffer.append(':');
            if(10 > seconds) {
                this.textBuffer.append('0');
            }

            this.textBuffer.append(seconds);
            this.clockLabel.setText(this.textBuffer.toString());
        }

    }

    public final void startClock() {
        this.running = true;
    }

    public final void stopClock() {
        this.running = false;
    }

    public final void resetShotClock() {
        // Records the game clock at each shot-clock reset; this is the clock value
        // Scoreboard.write saves.
        this.shotLabel.setText(Integer.toString(this.shotClock = 24));
        this.state.backupClock = this.state.savedClock;
    }

    public final void showControls() {
        this.controls.active = true;
        this.shotLabel.active = true;
    }

    /**
     * Two spaces separate the teams, for example "HOME 12  AWAY 10".
     */
    public final void updateScoreLine() {
        this.scoreLabel.setText(new StringBuffer().append(this.game.homeRoster.name).append(' ').append(this.state.homeScore).append("  ").append(this.game.awayRoster.name).append(' ').append(this.state.awayScore).toString());
    }

    public final void hideControls() {
        this.controls.active = false;
        this.shotLabel.active = false;
    }
}
