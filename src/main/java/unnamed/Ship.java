/*
 * Simulates one player figure in a ball game using 16.16 fixed-point vectors, where 65536 is one
 * unit and y is height above the floor. The byte mode acts as a state machine, and substep and
 * counter count ticks within the current mode. Each tick, move turns the facing toward lastAngle,
 * sets speed and velocity, and stops motion at the court edges. update then runs the current
 * mode's actions, such as jumping, shooting, passing, stealing and scoring, and chooses the
 * animation frame. Most steps read or write the shared ball and the screen that the constructor
 * looks up, so that screen object must be registered before any Ship is built.
 */
package unnamed;

import java.util.Hashtable;

public final class Ship extends Entity {
    public int shots;
    public int baskets;

    /**
     * Tick count set to 10 after a landing or a basket, and to 0 on the ball owner in startEscape.
     */
    public int cooldown;
    /**
     * Fixed-point position. y is height, and 0 means on the floor; several checks use 0 == y or 0
     * >= y.
     */
    public Vector3 position;
    public Vector3 velocity;
    public int speed;

    /**
     * Byte heading where 256 steps make a full turn, so adding across -128/127 wraps around.
     */
    public byte angle;
    /**
     * Wanted heading that move turns angle toward. -1 means no input, and move then slows the
     * figure down.
     */
    public byte lastAngle;
    /**
     * Current state. setState refuses every change while this is 24 or 25, so those states are
     * left only through the direct writes in update and move.
     */
    public byte mode;
    /**
     * Per-state tick counter. setState resets it to 0 whenever the state changes.
     */
    public byte substep;
    public byte tilt;
    public int counter;
    public Vector3 markedPosition;
    /**
     * Index within the squad. It selects the profile slot in loadProfile and is skipped by
     * pickOtherShip.
     */
    public byte slot;

    /**
     * The squad's position is used as the hoop: it is the point that shots, facing and scoring
     * distances are measured to.
     */
    public Team squad;

    public Brain brain;
    public Vector3 acceleration;
    public Target target;

    /**
     * Push added to position in move, where it is halved each tick.
     */
    public Vector3 impulse;
    public byte armed;

    /**
     * Bit set read by the helpers below: 2 steering, 4 boosting or invulnerable, 8 shielded, 0x10
     * defending, 1024 blocks isIdle, 0x4000 set by a fast launch, and 0x30000 set near the hoop by
     * prepareAttack. Landing from state 19 clears the whole word.
     */
    public int flags;
    public short timer;
    /**
     * Four ratings clamped to 0..14 by loadProfile. After clamping, agility may be moved by
     * difficulty and is then doubled.
     */
    public short accuracy;
    public short agility;
    public short sightRange;
    public short shotPower;

    public Vector3 destination;
    public CursorState aim;
    /**
     * Set by prepareAttack. While the figure holds the ball, move turns it into a state-19 jump
     * once the figure is within 8 units of the hoop. Edge stops clear it.
     */
    public boolean pending;
    public boolean reversed;
    public boolean dead;
    /**
     * Once true, arrive stops steering toward trail.
     */
    public boolean settled;

    public Profile profile;

    /**
     * Reused by accept on every call, so accept is not reentrant across frames.
     */
    private ShapeData sensor;
    /**
     * Scratch output that approach passes to measureToTarget, which avoids an allocation per call.
     */
    private CursorState scratch;
    private GameScreen2 screen;

    public Vector3 anchor;
    public Vector3 trail;

    /**
     * Drops every vector and link this object holds, then lets the base class release. update,
     * move and the other methods that use these fields must not run afterwards.
     */
    public void release() throws Exception {
        this.position = null;
        this.velocity = null;
        this.acceleration = null;
        this.markedPosition = null;
        this.impulse = null;
        this.destination = null;
        this.trail = null;
        this.anchor = null;
        this.squad = null;
        this.brain = null;
        this.target = null;
        this.aim = null;
        this.profile = null;
        super.release();
    }

    // Advances the current state and picks the animation frame for it and the facing.
    public void update(int delta) throws Exception {
        // Used by states 16 and 19 as the point to shoot at and to score at.
        Vector3 hoop = this.squad.position;
        Ball ball = this.screen.ball;
        int angle = this.angle;
        int view = 0;

        // During a shot, the figure is turned to face the hoop on every tick, whatever the
        // steering says.
        if (16 == this.mode) {
            int dz = this.squad.position.z;
            dz -= this.position.z;
            int dx = this.squad.position.x;
            dx -= this.position.x;
            this.angle = MathUtil.headingOf(dx, dz);
        }

        // In phase 22, a standing ball owner snaps to one of two opposite headings chosen by the
        // sign of z.
        if (this.screen.isPhase((byte) 22) && this.equals(ball.owner) && 0 == this.speed) {
            if (0 < this.position.z) {
                this.angle = -128;
            } else {
                this.angle = 0;
            }
        }

        angle = this.angle;
        // Only the frame choice uses this offset; this.angle stays unchanged. The mask handles
        // negatives: a view of -17 becomes 255, giving sector 7, and a view of 20 gives (36 >> 5)
        // = 1.
        angle -= delta;
        view = angle;
        // One of eight facing directions
        int direction = ((view + 16 & 0xff) >> 5);

        // Frame layout: 0..7 standing, 8..23 running with two frames per direction, 24..31 mode
        // 14, 32..35 four-way poses (direction >> 1), and 36..43 jump and shot poses.
        switch (this.mode) {
            case 0: {
                // A standing ball owner always shows the direction-0 frame while the screen is
                // animating.
                if (this.equals(ball.owner) && this.screen.isAnimating()) {
                    direction = 0;
                }

                this.position.y = 0;
                view = 0;
                view = view + direction;
                break;
            }
            case 1: {
                this.position.y = 0;
                view = 8;
                view += direction * 2;
                // Running cycles substep 1, 2, 3, then 4 (reset to 0). Ticks at 2 and 3 use the
                // second frame, so each frame lasts two ticks.
                this.substep = (byte) (this.substep + 1);
                if (3 < this.substep) {
                    this.substep = 0;
                } else if (1 < this.substep) {
                    view++;
                }
                break;
            }
            case 14: {
                view = 24;
                view = view + direction;
                // The first tick (counter 0) lifts the figure. Because counter is 1 right after,
                // that tick shows the 32-based pose, and later ticks show 24 + direction.
                if (0 == this.counter) {
                    this.launch(this.reversed);
                }
                this.counter++;
                if (2 > this.counter) {
                    view = 32;
                    view += (direction >> 1);
                }
                break;
            }
            case 25: {
                view = 0;
                view = view + direction;
                // Landing recovery: 21 ticks pass on counter, then six more on substep, then mode
                // is written straight to 1, because setState would refuse to leave 25.
                if (20 < this.counter) {
                    this.substep = (byte) (this.substep + 1);
                    if (6 == this.substep) {
                        this.mode = 1;
                    }
                } else {
                    this.counter++;
                }
                break;
            }
            case 22: {
                view = 32;

                view += (direction >> 1);
                this.substep = (byte) (this.substep + 1);
                break;
            }
            case 16: {
                view = 36;
                view = view + direction;
                // setState zeroes substep on entry, so the jump happens on the third tick and the
                // release on the fourth. After that, substep parks at 5 and nothing more fires.
                if (2 == this.substep) {
                    this.launch(false);
                } else if (3 == this.substep) {
                    if (this.screen.isAnimating()) {
                        // During an animated sequence, the active piece scores full power only
                        // when both remaining offsets lie in -5..5, and otherwise kicks with 0.
                        // Other figures use their own shotPower.
                        if (this.equals(this.squad.match.activePiece)) {
                            int remainingX = this.screen.getRemainingX();
                            int remainingY = this.screen.getRemainingY();
                            if (-6 < remainingX && 6 > remainingX && 6 > remainingY && -6 < remainingY) {
                                ball.kick(this, 100);
                            } else {
                                ball.kick(this, 0);
                            }
                        } else {
                            ball.kick(this, this.shotPower);
                        }
                        ball.active = false;
                    } else {
                        int distance = 0;
                        int dz = hoop.z;
                        dz -= ball.position.z;
                        int dx = hoop.x;
                        dx -= ball.position.x;
                        distance = MathUtil.approxMagnitude(dx, dz);
                        // Keeps whole units only, so the penalty bands below work in units.
                        distance >>= 16;
                        int penalty = distance;
                        // Penalty steps: 11..16 units add 2 per unit from 10, 17..23 add 4 per
                        // unit from 22, 24..27 add 8 per unit from 50, beyond 27 is 100. For
                        // example 20 units gives 22 + 4*4 = 38 taken off shotPower; 10 or less
                        // is subtracted directly as the distance.
                        if (distance > 27) {
                            penalty = 100;
                        } else if (distance > 23) {
                            penalty = 50;
                            penalty += (distance - 23) << 3;
                        } else if (distance > 16) {
                            penalty = 22;
                            penalty += (distance - 16) << 2;
                        } else if (distance > 10) {
                            penalty = 10;
                            penalty += (distance - 10) << 1;
                        }
                        // Can go negative: with shotPower 50 at 30 units, 50 - 100 = -50 is passed
                        // to kick.
                        penalty = this.shotPower - penalty;
                        // This flag is set by startDock when the squad reports this figure out of
                        // play.
                        if (this.screen.ball.hasFlag(16384)) {
                            GameEvent event = new GameEvent(1000, 4, 7);
                            GameContext.display.postEvent(event);
                        }
                        ball.kick(this, penalty);
                    }
                }
                if (5 > this.substep) {
                    this.substep = (byte) (this.substep + 1);
                }
                break;
            }
            case 23: {
                view = 32;
                view = view + (direction >> 1);
                break;
            }
            case 21: {
                view = 32;
                view += (direction >> 1);
                this.substep = (byte) (this.substep + 1);
                // Two ticks after the steal attempt starts, the figure goes back to running and
                // onCollision settles the steal against the current owner.
                if (1 < this.substep) {
                    this.setState((byte) 1);
                    if (null != ball.owner) {
                        this.onCollision(ball.owner);
                    }
                }
                break;
            }
            case 19: {
                ball.active = true;
                // While the figure is in the air, substep records its height in whole units.
                this.substep = (byte) (this.position.y >> 16);
                if (2 >= (this.position.y >> 16) && 0 > this.velocity.y) {
                    view = 36;
                    view = view + direction;
                    if (!this.equals(ball.owner)) {
                        this.substep = (byte) (this.substep + 1);
                    }
                } else {
                    if (0 > this.velocity.y) {
                        // Maps the height to a pose index while falling. For example, at 5 units
                        // it gives 8 - 3 = 5.
                        this.substep = (byte) (8 - ((this.position.y >> 16) - 2));

                        if (0 == (this.flags & 0x30000)) {
                            view = 36;
                            view = view + direction;

                        } else {

                            view = 36;
                            view = view + direction;

                        }

                        // The ball rides at the figure's position plus startX units of height. It
                        // is pulled one unit toward x = 0 when the figure is more than one unit
                        // off-centre, so x = 3 units puts the ball at 2.
                        ball.position.set(this.position);
                        ball.position.y = ball.position.y + (this.screen.startX << 16);
                        if (65536 < this.position.x) {
                            this.screen.ball.position.x -= 65536;
                        } else if (-65536 > this.position.x) {
                            ball.position.x += 65536;
                        }
                    } else {
                        if (0 == (this.flags & 0x30000)) {
                            view = 36;
                            view = view + direction;

                        } else {

                            view = 36;
                            view = view + direction;

                        }
                        ball.position.set(this.position);
                        ball.position.y = ball.position.y + (this.screen.startX << 16);
                        if (65536 < this.position.x) {
                            ball.position.x -= 65536;
                        } else if (-65536 > this.position.x) {
                            ball.position.x += 65536;
                        }
                    }
                }
                if (this.equals(ball.owner)) {
                    int distance = hoop.z;
                    distance -= this.position.z;
                    int dx = hoop.x;
                    dx -= this.position.x;
                    distance = MathUtil.approxMagnitude(dx, distance);
                    // A basket counts when the owner comes within 2 units of the hoop in the x/z
                    // plane. The ball is released and placed 6 units above the hoop, falling at
                    // one unit per tick with added gravity.
                    if (131072 > distance) {
                        ball.owner.pending = false;

                        ball.previousOwner = ball.owner;

                        ball.owner = null;

                        GameController.vibrate();
                        GameContext.display.postEvent(new GameEvent(1000, 4, 9));
                        GameEvent event = new GameEvent(1000, 3, 3, this.profile.label);
                        GameContext.display.postEvent(event);
                        this.screen.autoRun = false;
                        this.screen.hud.hideControls();
                        this.screen.hud.resetShotClock();
                        ball.setMode((byte) 8);
                        ball.position.set(hoop);
                        ball.position.y = ball.position.y + 393216;
                        ball.velocity.set(0, 0, 0);

                        ball.acceleration.y = -4096;
                        ball.velocity.y = -65536;

                        ball.setFlag(2048);

                        ball.clearFlag(32);
                        // Horizontal motion stops if on the ground or already past the hoop on
                        // its side of centre.
                        if (0 == this.position.y || 0 > hoop.z && 0 > this.position.z - hoop.z || 0 < hoop.z && 0 < this.position.z - hoop.z) {
                            this.velocity.z = 0;
                            this.velocity.x = 0;
                        }

                        this.screen.silent = true;
                        // Points go to the opposite side: if this figure's team matches the home
                        // number derived from the scoreboard side, away points are added, and
                        // otherwise home points.
                        int homeTeam = 2;
                        if (3 == this.screen.scoreboard.side) {
                            homeTeam = 1;
                        }

                        if (homeTeam == this.getTeam()) {
                            this.screen.addAwayPoints(2);
                        } else {
                            this.screen.addHomePoints(2);
                        }
                        this.screen.silent = false;

                        this.cooldown = 10;
                    }
                }
                break;
            }
            case 24: {
                view = 32;
                view += (direction >> 1);
                // Landing after startEscape: this moves to recovery state 25 directly, because
                // setState would refuse it.
                if (0 > this.velocity.y && 0 >= this.position.y) {
                    this.velocity.y = 0;
                    this.position.y = 0;
                    this.acceleration.y = 0;
                    this.mode = 25;
                    this.counter = 0;
                    this.substep = 0;
                }
                break;
            }
            case 6: {
                view = 0;
                view = view + direction;
                this.substep = (byte) (this.substep + 1);
                // Three ticks in this state, then back to standing.
                if (2 < this.substep) {
                    this.mode = 0;
                    this.substep = 0;
                }
                break;
            }
            case 3: {
                view = 36;
                view = view + direction;
                this.substep = (byte) (this.substep + 1);
                // The pass fires once, on the first tick in the state, to the figure chosen by
                // pickOtherShip. The result of the findObject lookup is not used.
                if (1 == this.substep) {
                    GameContext.display.findObject(-9999);

                    Ship ship = null;
                    ship = this.pickOtherShip();
                    ball.pass(this, ship);
                    ball.cooldown = 7;
                }
                break;
            }
            default: {
                view = 0;
                break;
            }
        }
        // Any out-of-range frame, for example a view past frames.length - 1, falls back to frame
        // 0.
        if (0 > view) {
            view = 0;
        }
        if (view > super.frames.length - 1) {
            view = 0;
        }
        frame = view;
    }

    public void startCharge(boolean reversed) {
        // Enters the charge state unless the figure is already charging on the floor. Re-entering
        // while airborne zeroes counter, so update calls launch again, but launch only lifts from
        // y = 0.
        if (14 != this.mode || 0 < this.position.y) {
            this.mode = 14;
            this.reversed = reversed;
            this.counter = 0;
        }
    }

    /**
     * Sets pending and faces the hoop. lastAngle is set to the same heading, so move does not turn
     * the figure away. Within 5 units of the hoop, the 0x30000 bits are also set.
     */
    public void prepareAttack() {
        this.pending = true;
        int dz = this.squad.position.z;
        dz -= this.position.z;
        int dx = this.squad.position.x;
        dx -= this.position.x;
        this.angle = MathUtil.headingOf(dx, dz);
        this.lastAngle = this.angle;

        dz = this.squad.position.z;
        dz -= this.position.z;
        dx = this.squad.position.x;
        dx -= this.position.x;
        if (327680 > MathUtil.approxMagnitude(dx, dz)) {
            this.flags |= 0x30000;
        }
    }

    /**
     * Settles a steal or foul between this figure and ship, the ball owner. One roll of 100 drives
     * the outcome: below 20 is a steal, and 20..39 is a foul, but only when fouls are enabled. Any
     * other roll, or an owner in state 19, changes nothing.
     */
    public void onCollision(Ship ship) throws Exception {
        if (19 == ship.mode) {
            return;
        }

        int probability = GameContext.nextRandom(100);
        if (20 > probability) {
            GameEvent event = new GameEvent(1000, 4, 8);
            GameContext.display.postEvent(event);

            event = new GameEvent(1000, 3, 4, this.profile.label, ship.profile.label);
            GameContext.display.postEvent(event);

            // Increments two squad stat counters, one on the opponent's squad and one on this
            // squad.
            this.squad.getOpponentPlayer(0).squad.stats.height = (short) (this.squad.getOpponentPlayer(0).squad.stats.height + 1);

            this.squad.stats.y = (short) (this.squad.stats.y + 1);

            // The previous owner is read from the match's ball before the owner is overwritten.
            this.screen.ball.previousOwner = this.squad.match.ball.owner;

            this.screen.ball.owner = this;

            this.setState((byte) 6);

            this.squad.prepareRestart();
            this.squad.getOpponentPlayer(0).squad.prepareKickoff();
            this.screen.enableAutoRun();

            // After losing the ball, the robbed figure starts an attack on a roll below 30, but
            // only when its team is not the active piece's team.
            if (30 > GameContext.nextRandom(100) && ship.getTeam() != this.screen.activePiece.getTeam()) {
                ship.prepareAttack();
            }
            ship.pending = false;
            return;
        } else if (40 > probability && 1 == this.screen.game.saveData.foulsAndShotClock) {
            int team = 2;

            this.squad.stats.offsetX = (short) (this.squad.stats.offsetX + 1);

            this.screen.hud.resetShotClock();
            this.screen.hud.hideControls();

            ship.pending = false;

            GameEvent message = new GameEvent(1000, 3, 17, this.profile.label, ship.profile.label);
            GameContext.display.postEvent(message);

            GameEvent event = new GameEvent(1000, 4, 3);
            GameContext.display.postEvent(event);

            // stats.offsetX counts fouls. Below 5, the screen mode is chosen by team (9 or 10). At
            // 5 or more, the fouled figure's slot is recorded and modes 11 or 13 are used.
            if (5 > this.squad.stats.offsetX) {
                team = this.getTeam();

                if (2 == team) {
                    this.screen.enterMode(9);
                } else {
                    this.screen.enterMode(10);
                }
            } else {
                this.screen.selectedIndex = ship.slot;
                team = this.getTeam();

                if (2 == team) {
                    this.screen.enterMode(11);
                } else {
                    this.screen.enterMode(13);
                }
            }
        }
    }

    /**
     * Returns the squad member at squad.step and wraps step to 0 at playerCount. When step equals
     * this figure's slot, step is advanced and the lookup repeats. For example, with 5 players,
     * slot 2 and step 2, step becomes 3 and player 3 is returned.
     */
    public Ship pickOtherShip() {
        Ship other = null;
        if (this.squad.step >= this.squad.playerCount) {
            this.squad.step = 0;
        }
        if (this.slot == this.squad.step) {
            if (this.squad.step++ >= this.squad.playerCount) {
                this.squad.step = 0;
            }
            other = this.pickOtherShip();
        } else {
            other = this.squad.getPlayer(this.squad.step);
        }

        return other;
    }

    /**
     * Starts a hop alongside the ball owner, matching the owner's horizontal velocity with an
     * upward speed of one unit per tick and a quarter unit of gravity. Only a standing figure
     * (speed 0) with fouls enabled triggers the violation branch, which stops the clock, freezes
     * the owner and picks screen mode 10 for team 2 or 9 otherwise.
     */
    public void startEscape() throws Exception {
        if (null != this.screen.ball.owner) {
            this.setState((byte) 24);
            this.lastAngle = 0;
            this.velocity.y = 65536;
            this.acceleration.y = -16384;
            this.velocity.x = this.screen.ball.owner.velocity.x;
            this.velocity.z = this.screen.ball.owner.velocity.z;
            if (0 == this.speed && 1 == this.screen.game.saveData.foulsAndShotClock) {
                GameEvent event = new GameEvent(1000, 3, 18, this.squad.focus.name);
                GameContext.display.postEvent(event);
                this.screen.autoRun = false;
                this.screen.hud.hideControls();
                this.screen.hud.resetShotClock();
                this.screen.clockRunning = false;
                this.squad.getOpponentPlayer(0).squad.stats.height = (short) (this.squad.getOpponentPlayer(0).squad.stats.height + 1);
                this.squad.getOpponentPlayer(0).squad.stats.offsetX = (short) (this.squad.getOpponentPlayer(0).squad.stats.offsetX + 1);
                event = new GameEvent(1000, 4, 0);
                GameContext.display.postEvent(event);

                this.screen.ball.owner.setState((byte) 0);
                this.screen.ball.owner.speed = 0;
                this.screen.ball.owner.lastAngle = -1;
                this.screen.ball.owner.cooldown = 0;
                this.screen.ball.owner.pending = false;
                int team = this.getTeam();
                if (2 == team) {
                    this.screen.enterMode(10);
                } else {
                    this.screen.enterMode(9);
                }
            }
        }
    }

    /**
     * Reacts to another idle figure nearby by facing it.
     */
    public void onNearby(Ship ship) throws Exception {
        if (null == ship) {
            return;
        }
        if (ship.isIdle()) {
            int dx = ship.position.x;
            dx -= this.position.x;

            int dz = ship.position.z;
            dz -= this.position.z;

            this.angle = MathUtil.headingOf(ship.position.x - this.position.x, ship.position.z - this.position.z);

            byte otherSector = ship.getAngleSector();

            byte sector = this.getAngleSector();
            // Gap between the two facing sectors, 0..7, without wraparound, so sectors 7 and 0
            // give 7. A gap of 3..5 means roughly opposed facings.
            sector = (byte) (sector - otherSector);

            int sectorGap = 0;
            if (0 <= sector) {
                sectorGap = sector;
            } else {
                sectorGap = -sector;
            }

            // A figure that is jumping to score or about to shoot makes this one hop alongside it
            // instead.
            if (19 == ship.mode || ship.pending || ship.pending) {
                this.startEscape();
                return;
            } else if (3 <= sectorGap && 5 >= sectorGap && ship.isIdle()) {
                ship.reset();
                ship.setShielded();
                // Against the ball owner within 3 units, a roll below 5 starts a steal attempt
                // (state 21), which update resolves two ticks later.
                if (ship.equals(this.screen.ball.owner) && 196608 > MathUtil.approxMagnitude(dx, dz) && 5 > GameContext.nextRandom(100)) {
                    this.setState((byte) 21);

                }
            }
        }
    }

    public void move() {
        int lastAngle = this.lastAngle;
        byte angle = this.angle;
        // States 24 and 25 are ballistic. Horizontal speed is scaled by 8/9 each tick, so 9000
        // becomes 8000, and landing is left to update.
        if (25 == this.mode || 24 == this.mode) {
            this.velocity.add(this.acceleration);
            this.velocity.x = (this.velocity.x << 3);
            this.velocity.x = this.velocity.x / 9;
            this.velocity.z = (this.velocity.z << 3);
            this.velocity.z = this.velocity.z / 9;
            this.position.add(this.velocity);

            return;
        }

        // A scoring jump flies freely. On touching the floor it returns to standing and clears
        // every flag.
        if (19 == this.mode) {
            this.velocity.add(this.acceleration);
            this.position.add(this.velocity);
            if (0 > this.position.y) {
                this.mode = 0;
                this.flags = 0;
                this.position.y = 0;
                this.velocity.y = 0;
            }

            return;
        }

        if (this.pending && this.equals(this.screen.ball.owner) && !this.isState((byte) 19)) {
            int distance = this.squad.position.z;
            distance -= this.position.z;
            int dx = this.squad.position.x;
            dx -= this.position.x;
            distance = MathUtil.approxMagnitude(dx, distance);

            // Within 8 units of the hoop, a pending ball owner jumps. The horizontal velocity
            // covers the gap in getFrameRate ticks: for a 6-unit gap (393216) at 30, that is 13107
            // per tick. Team 1 falls with gravity of 1/10 unit, and the other team with 1/9.
            if (524288 > distance) {
                this.setState((byte) 19);

                int gapX = this.squad.position.x;
                gapX -= this.position.x;
                int gapZ = this.squad.position.z;
                gapZ -= this.position.z;

                this.velocity.x = gapX / GameContext.midlet.getFrameRate();
                this.velocity.z = gapZ / GameContext.midlet.getFrameRate();
                this.velocity.y = this.screen.startY;

                this.acceleration.y = -65536 / (1 == this.getTeam() ? 10 : 9);
                this.pending = false;

                return;
            }
        }
        // With no steering input, speed drops by 4 per tick. It is floored at 0, except in states
        // 19 and 14, and a running figure returns to standing.
        if (-1 == lastAngle && !this.pending) {
            this.speed -= 4;
            if (0 > this.speed) {
                if (this.isState((byte) 19) || this.isState((byte) 14)) {
                } else {
                    this.speed = 0;
                    if (this.isState((byte) 1) || this.isState((byte) 12)) {
                        this.setState((byte) 0);
                    }
                }
            }
        } else if (!this.isState((byte) 4) && !this.isState((byte) 8) && !this.isState((byte) 5) && !this.screen.isAnimating()) {
            byte angleGap = 0;
            // The byte cast wraps the difference, so turns take the short way: lastAngle -100 and
            // angle 100 give -200, which wraps to 56, so angle turns up by 56/4 = 14.
            angleGap = (byte) (lastAngle - angle);

            byte turnStep = (byte) (angleGap >> 2);
            if (0 != angleGap) {
                // Gaps of 1..3 would give a zero step, so the step is forced to 1, which ensures
                // the heading always reaches lastAngle.
                if (0 == turnStep) {
                    turnStep = 1;
                }

                angle += turnStep;
                this.angle = angle;

                // A sharp turn bleeds off speed
                if (30 < ((0 <= angleGap) ? angleGap : -angleGap)) {
                    int brake = this.speed;
                    brake = brake >> this.getBrakeRate();
                    this.speed -= brake;
                    if (0 > this.speed) {
                        this.speed = 0;
                    }
                }
            }

            if (this.isState((byte) 19) || this.isState((byte) 14) || this.isState((byte) 25) || this.isState((byte) 24)) {
            } else {
                // Speed grows by 5 per tick, clamped between a floor taken from speedTable and the
                // doubled agility. Steering lowers the ceiling by 1, and defending drops the floor
                // to 1.
                this.speed += 5;
                int minSpeed = this.getAcceleration();
                int maxSpeed = this.agility;
                if (this.isSteering()) {
                    maxSpeed--;
                }
                if (this.isDefending()) {
                    minSpeed = 1;
                }

                this.speed = MathUtil.clamp(this.speed, minSpeed, maxSpeed);

                if (this.isState((byte) 0) || this.isState((byte) 11)) {
                    if (!this.screen.isPhase((byte) 21)) {
                        this.setState((byte) 1);
                    }
                }
            }
        }

        this.velocity.add(this.acceleration);
        if (!this.isState((byte) 14)) {
            int step = this.speed;
            // The step is speed * 6 (speed * 1536 >> 8), which scales the cosine and sine of the
            // heading. During a charge (state 14), the velocity set by launch is kept instead.
            step = step * 1536;
            step = step >> 8;

            this.velocity.x = step * (MathUtil.cos(angle << 16) >> 8);
            this.velocity.z = step * (MathUtil.sin(angle << 16) >> 8);
        }

        int fieldLength = 1572864;
        // A step that would cross z = ±24 units from inside stops z motion, except in phase 22,
        // and cancels pending.
        if (1572864 < this.position.z + this.velocity.z && 1572864 > this.position.z || -1572864 > this.position.z + this.velocity.z && -1572864 < this.position.z) {
            if (!this.screen.isPhase((byte) 22)) {
                this.velocity.z = 0;
            }
            this.pending = false;
        }

        int width = 851968;
        if (1 == this.screen.state) {
            width = 1048576;
        }

        // Width widens to 16 units when screen state is 1.
        if (width < this.position.x + this.velocity.x && width > this.position.x || -width > this.position.x + this.velocity.x && -width < this.position.x) {
            if (!this.squad.match.isPhase((byte) 22)) {
                this.velocity.x = 0;
            }
            this.pending = false;
        }

        // In phase 12, the ball owner cannot cross z = 0 out of the hoop's half of the court.
        if (this.equals(this.screen.ball.owner) && this.screen.isPhase((byte) 12)) {
            if (0 > this.squad.position.z) {
                if (0 >= this.position.z && 0 < this.position.z + this.velocity.z) {
                    this.velocity.z = 0;
                }
            } else if (0 <= this.position.z && 0 > this.position.z + this.velocity.z) {
                this.velocity.z = 0;
            }
        }

        if (this.screen.isPhase((byte) 21)) {
            this.velocity.z = 0;
            this.velocity.x = 0;
            this.position.add(this.velocity);
        } else {
            this.position.add(this.velocity);
        }

        // Touching the floor ends any airborne state: 24 becomes recovery 25 with motion stopped,
        // and the others become standing. These writes bypass setState.
        if (0 > this.position.y) {
            this.position.y = 0;
            this.velocity.y = 0;
            this.acceleration.y = 0;
            if (24 == this.mode) {
                this.mode = 25;
                this.lastAngle = -1;
                this.velocity.x = 0;
                this.velocity.z = 0;
            } else {
                this.mode = 0;
            }
            this.cooldown = 10;
            this.substep = 0;
            this.counter = 0;
        }

        fieldLength = 1638400;
        // These checks run after the position update, so they test the coming step with the same
        // velocity at 25 units in z and 13 units in x.
        if (1638400 < this.position.z + this.velocity.z && 1638400 > this.position.z || -1638400 > this.position.z + this.velocity.z && -1638400 < this.position.z) {
            this.velocity.z = 0;
        }

        fieldLength = 851968;

        if (fieldLength < this.position.x + this.velocity.x && fieldLength > this.position.x || -fieldLength > this.position.x + this.velocity.x && -fieldLength < this.position.x) {
            this.velocity.x = 0;
        }

        // The push applies only while both its x and z are non-zero, and each component loses half
        // of itself per tick: 1000 becomes 500, then 250.
        if (0 != this.impulse.x && 0 != this.impulse.z) {
            this.position.add(this.impulse);
            this.impulse.x -= (this.impulse.x >> 1);
            this.impulse.y -= (this.impulse.y >> 1);
            this.impulse.z -= (this.impulse.z >> 1);
        }
    }

    public void setState(byte state) {
        if (24 == this.mode || 25 == this.mode) {
            return;
        }
        if (this.mode != state) {
            this.mode = state;
            this.substep = 0;
        }

        // In phase 21, every non-zero state restarts substep, even when the state is unchanged.
        if (0 != this.mode && this.screen.isPhase((byte) 21)) {
            this.substep = 0;
        }
    }

    public void setController(byte id) {
        this.brain.setCursor(id);
        this.target = null;
    }

    /**
     * True only on the floor, outside states 14, 15, 16, 18 and 20, without flag 1024, and not
     * pending.
     */
    public boolean isIdle() {
        if (!this.isState((byte) 14) && !this.isState((byte) 20) && !this.isState((byte) 16)
                && !this.isState((byte) 18) && !this.isState((byte) 15) && 0 >= this.position.y
                && !this.hasFlag(1024) && !this.pending) {
            return true;
        }
        return false;
    }

    /**
     * Splits the byte heading into eight sectors. Sector 0 covers -15..16, 1 covers 17..47, 2
     * covers 48..79 and 3 covers 80..111. Sector 4 covers 112..127 and -128..-112, and 5, 6 and 7
     * cover the negative side.
     */
    public byte getAngleSector() {
        if (16 < this.angle && 48 > this.angle) {
            return 1;
        }
        if (48 <= this.angle && 80 > this.angle) {
            return 2;
        }
        if (80 <= this.angle && 112 > this.angle) {
            return 3;
        }
        if (112 > this.angle && -112 < this.angle) {
            if (-112 < this.angle && -80 >= this.angle) {
                return 5;
            }
            if (-80 < this.angle && -48 >= this.angle) {
                return 6;
            }
            if (-48 < this.angle && -16 >= this.angle) {
                return 7;
            }
            return 0;
        }
        return 4;
    }

    public void decayTimer() {
        // Counts down by one per call and stops at 0.
        if (0 < this.timer) {
            this.timer--;
        }
    }

    public void addFlags(int mask) {
        this.flags |= mask;
    }

    public void clearFlags(int mask) {
        this.flags &= ~mask;
    }

    public boolean hasFlag(int mask) {
        if (0 != (mask & this.flags)) {
            return true;
        }
        return false;
    }

    public boolean isState(byte want) {
        if (want == this.mode) {
            return true;
        }
        return false;
    }

    /**
     * Figures in the screen's right-lane squad are team 2, and all others are team 1.
     */
    public int getTeam() {
        if (this.squad.equals(this.screen.rightLane)) {
            return 2;
        } else {
            return 1;
        }
    }

    public void clearSteering() {
        this.flags &= ~2;
    }

    public void setSteering() {
        this.flags |= 2;
    }

    public boolean isSteering() {
        if (0 != (this.flags & 2)) {
            return true;
        }
        return false;
    }

    public boolean isBoosting() {
        if (0 != (this.flags & 4)) {
            return true;
        }
        return false;
    }

    public void setShielded() {
        this.flags |= 8;
    }

    public void clearShielded() {
        this.flags &= ~8;
    }

    /**
     * Uses bit 4, the same bit that isBoosting reports.
     */
    public void setInvulnerable(boolean enabled) {
        if (enabled) {
            this.flags |= 4;
        } else {
            this.flags &= ~4;
        }
    }

    public boolean isDefending() {
        if (0 != (this.flags & 0x10)) {
            return true;
        }
        return false;
    }

    public void resetCounter() {
        this.counter = 0;
    }

    /**
     * Only lifts from the floor. It zeroes horizontal motion, starts one unit up, and rises at 2/3
     * unit per tick against 1/6 unit of gravity, so it climbs for about four ticks.
     */
    public void launch(boolean fast) {
        if (0 == this.position.y) {
            Vector3 velocity = this.velocity;
            this.velocity.x = 0;
            velocity.z = 0;
            this.position.y = 65536;
            this.velocity.y = 43690;
            this.acceleration.y = -10922;

            if (fast) {
                this.flags |= 0x4000;
            }
        }
    }

    /**
     * Identity is objectId alone. Ball-ownership checks such as this.equals(ball.owner) depend on
     * this.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Ship) {
            Ship ship = (Ship) obj;
            if (this.objectId == ship.objectId) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Projects the position through the camera into sensor and copies the screen coordinates and
     * depth. With a null lens, all three stay 0, so the figure is marked inactive.
     */
    public void accept(Camera lens) {
        this.sensor.sizeX = 0;
        this.sensor.sizeY = 0;
        this.sensor.sizeZ = 0;
        this.sensor.primary.set(this.position);
        if (null != lens) {
            lens.project(this.sensor);
        }
        this.x = this.sensor.sizeX;
        super.y = this.sensor.sizeY;
        this.depth = this.sensor.sizeZ;
        super.active = 0 < this.depth;
    }

    // Writes heading and distance to the destination into out and returns the distance.
    public int measureToTarget(CursorState out) {
        return this.measureTo(out, this.destination);
    }

    /**
     * Writes the heading to out.row, whole units of distance to out.value, and the top 8 fraction
     * bits to out.column. For example, 0x28000 (2.5 units) gives value 2 and column 128. A heading
     * of -1 becomes 0.
     */
    public int measureTo(CursorState out, Vector3 point) {
        int dx = 0;
        dx = point.x;
        dx -= this.position.x;
        int dz = 0;
        dz = point.z;
        dz -= this.position.z;
        int distance = MathUtil.approxMagnitude(dx, dz);
        int heading = MathUtil.headingOf(dx, dz);
        if (-1 == heading) {
            heading = 0;
        }
        out.row = (byte) heading;
        out.value = (short) (distance >> 16);
        out.column = (byte) ((distance >> 8) & 0xff);
        return distance;
    }

    public int measureToShip(CursorState out, Ship ship) {
        return this.measureTo(out, ship.position);
    }

    /**
     * Steers toward (x, z). Closer than sensitivity, the figure stops and is reset. Otherwise
     * angle and lastAngle are both set to the heading, so move runs straight with no gradual turn.
     * Returns the distance either way.
     */
    public int approach(int x, int z, int sensitivity) {
        this.destination.set(x, 0, z);
        int magnitude = this.measureToTarget(this.scratch);
        if (magnitude < sensitivity) {
            this.lastAngle = -1;
            this.reset();
        } else {
            this.lastAngle = this.scratch.row;

            this.angle = this.lastAngle;
            this.setState((byte) 1);
        }

        return magnitude;
    }

    /**
     * Stops all motion and input but leaves mode unchanged.
     */
    public void reset() {
        this.velocity.set(0, 0, 0);
        this.speed = 0;
        this.impulse.set(0, 0, 0);
        this.lastAngle = -1;
        this.timer = 0;
    }

    /**
     * Starts a shot: state 16 makes update jump on the third tick and release the ball on the
     * fourth.
     */
    public void startDock() throws Exception {
        this.lastAngle = -1;
        this.speed = 0;
        this.setState((byte) 16);

        // Both ball flags are cleared before one of them is set again.
        this.screen.ball.clearFlag(16384);
        this.screen.ball.clearFlag(65536);

        if (this.screen.isAnimating()) {
            this.screen.ball.setFlag(65536);
        } else {
            if (this.squad.isOutOfPlay(this)) {
                this.screen.ball.setFlag(16384);
            }
        }
    }

    /**
     * approachDistance starts at 100 units, so once settled is true the 2-unit check fails and
     * nothing runs. The arrival radius is 2 units, or 1 while the screen animates.
     */
    public void arrive() {
        int approachDistance = 6553600;
        if (!this.settled) {
            int x = this.trail.x;
            int z = this.trail.z;
            int sensitivity = 131072;
            if (this.screen.isAnimating()) {
                sensitivity = 65536;
            }
            approachDistance = this.approach(x, z, sensitivity);
        }

        if (131072 >= approachDistance) {
            this.settled = true;
            if (this.isIdle()) {
                this.reset();
            }
        }
    }

    /**
     * The index is agility * 15 / 100. With the doubled agility from loadProfile (at most 34), it
     * reaches indices 0..5: agility 28 gives 4.
     */
    public int getAcceleration() {
        return speedTable[(this.agility * 15 / 100)];
    }

    /**
     * sightRange is clamped to 0..14, so the index is 0..2. At 14 the shift is 1, so a sharp turn
     * halves speed.
     */
    public int getBrakeRate() {
        return turnTable[(this.sightRange * 15 / 100)];
    }

    public int getTurnStep() {
        return brakeTable[(this.accuracy & 0xf)];
    }

    public int getDecay() {
        return decayTable[(this.sightRange * 15 / 100)];
    }

    /**
     * Picks this figure's profile from the home or away slot table. When the figure's team differs
     * from the side number derived from the scoreboard, it uses homeSlots and counts as team 1;
     * otherwise it uses awaySlots and team 0. It then copies and clamps the ratings.
     */
    public void loadProfile(Hashtable profiles, boolean withValues, int difficulty) {
        int team = 2;
        int modifier = 0;
        int profileId = 0;

        if (3 == this.screen.scoreboard.side) {
            team = 1;
        }
        if (team != this.getTeam()) {
            profileId = this.screen.scoreboard.homeSlots[this.slot];
            team = 1;
        } else {
            profileId = this.screen.scoreboard.awaySlots[this.slot];
            team = 0;
        }

        this.profile = Profile.find((byte) profileId, profiles);

        this.accuracy = (short) MathUtil.clamp(0 + this.profile.range, 0, 14);
        this.agility = (short) MathUtil.clamp(0 + this.profile.speed, 0, 14);
        this.sightRange = (short) MathUtil.clamp(0 + this.profile.defense, 0, 14);
        this.shotPower = this.profile.attack;

        // Difficulty only adjusts the away side
        if (0 == team) {
            if (2 == difficulty) {
                this.shotPower += 20;
                this.agility += 3;
            } else if (0 == difficulty) {
                this.shotPower -= 20;
                this.agility -= 3;
            }
        }

        // Doubling happens after the difficulty change, so a speed rating of 10 on difficulty 2
        // becomes (10 + 3) * 2 = 26.
        this.agility = (short) (this.agility << 1);
    }

    private static final byte[] speedTable = {1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 5, 6};
    private static final byte[] turnTable = {1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 5, 5};
    private static final byte[] brakeTable = {1, 1, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5};
    private static final byte[] decayTable = {10, 7, 7, 5, 5, 4, 4, 3, 3, 2, 2, 2, 1, 1, 1, 1};

    public Ship() {
        this.position = new Vector3();
        this.velocity = new Vector3();
        this.acceleration = new Vector3();
        this.markedPosition = new Vector3();
        this.impulse = new Vector3();
        this.destination = new Vector3();
        this.anchor = new Vector3();
        new Vector3();
        this.trail = new Vector3();
        this.aim = new CursorState();
        this.profile = null;
        this.sensor = new ShapeData();
        this.scratch = new CursorState();
        // The screen is fetched once here and cast, so the object registered under this id must
        // already exist and be a GameScreen2.
        this.screen = ((GameScreen2) GameContext.display.findObject(-9999));
    }
}
