/*
 * Runs one side of a match made of Ship players. load reads the team's id, size, side and player
 * ids, resolves each player through the display, and registers the team as the match's left or
 * right lane. Each frame, update picks the active piece, lets trackBall hand a loose ball to the
 * nearest player through chaseBall, and drives players through updatePlayer, which executes the
 * current step of each player's scripted brain. Restarts and kickoffs pick a Frame of scripts,
 * apply them as brains and reset players, while runFormation places players from a Formation
 * around the match's formation origin.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final  class Team extends Element {
	/**
	 * Shared by every team; when set, chaseBall sends any ball too high to take straight to its
	 * roll path, skipping the flight checks and the random stop.
	 */
	public static boolean autoPlay;
	
	/**
	 * Team reference point in 16.16 fixed point (65536 is one unit); load places it at z ±24
	 * units, its z sign picks the team's end in isOutOfPlay, and steps 16 and 25 of updatePlayer
	 * measure against it.
	 */
	public Vector3 position;

	/**
	 * Reusable vector: trackBall copies the ball position into it and step 14 stores its chase
	 * point in it, so it holds no value across calls.
	 */
	private Vector3 scratchPos;

	/**
	 * Shared measurement buffer filled by measureTo and measureToShip; trackBall copies it into
	 * each player's aim and passes it on to chaseBall.
	 */
	private CursorState pathBuffer;

	/**
	 * Distance from centre to the kickoff reference point, 24 units in fixed point.
	 */
	public int kickoffOffset;

	/**
	 * Claim flag for step 26: the first player to pass the closest-to-ball test sets it so
	 * teammates on that step stand back; slot 0 clears it each time it runs that step.
	 */
	public boolean chaseLocked;
	
	/**
	 * Ship elements in slot order; index i matches Ship.slot and the formation and script arrays.
	 */
	public Vector players;

	/**
	 * Heading that runFormation gives every player; a value of 0 also takes part in deciding
	 * whether formation offsets are mirrored.
	 */
	public byte facing;

	public GameScreen2 match;

	/** Team squad count. */
	public int playerCount;
	/**
	 * 1 makes this the left lane, 2 the right; any other value registers no lane.
	 */
	public int side;
	public int step;

	/**
	 * Profile table handed to Ship.loadProfile in runFormation; bindTactics chooses the home or
	 * away set.
	 */
	public Hashtable controls;
	/**
	 * Counters kept in Rect fields: when chaseBall's roll lets a player of this team take the
	 * ball, width goes up here and offsetY on the other team; a failed roll adds one to offsetX.
	 */
	public Rect stats;
	public Focus focus = null;

	/**
	 * Team mode: 0 or 1 restart from play 6 and 2 from play 7 or 8 in prepareRestart; 1 also
	 * enables the half-line cut-off in step 15.
	 */
	public byte mode = 1;
	public Formation formation = null;
	/**
	 * Current play whose scripts applyPoses hands to players as brains.
	 */
	public Frame frame;

	/**
	 * Starts with an empty player list of capacity 5 and fresh vectors; load must run before the
	 * team is used.
	 */
	public Team() {
		this.players = new Vector(5);
		this.position = new Vector3();
		this.scratchPos = new Vector3();
		this.pathBuffer = new CursorState();
		this.step = 4;
	}

	/**
	 * Reads, in order, the object id, player count, side and one player id per player; a missing
	 * player aborts the load with a NullPointerException naming the id.
	 */
	public final void load(DataReader in) throws Exception {
		this.inLayer = false;
		this.layer = 8;
		this.objectId = in.readInt();
		this.playerCount = in.readInt();
		this.side = in.readInt();
		for (int i = 0; i < this.playerCount; i++) {
			int playerId = in.readInt();
			Ship player = (Ship) GameContext.display.findObject(playerId);
			if (null == player) {
				throw new NullPointerException( new StringBuffer().append("Player not found ").append(playerId).toString() );
			}

			this.players.addElement(player);

			// Subtraction binds tighter than <<, so x becomes (x - 88) << 14, a quarter unit per
			// step; e.g. x 100 gives 12 << 14 = 196608, three units, and y 180 gives z = 20 << 14,
			// five units.
			player.position.set(player.x - 88 << 14, 0, 200 - player.y << 14);
			player.squad = this;
			player.slot = (byte) i;
		}

		// The match is looked up under the fixed id -9999. If it is absent, the team gets no lane
		// and no position, and update would then dereference a null match.
		this.match = (GameScreen2) GameContext.display.findObject(-9999);
		if (null != this.match) {
			// 24 units (1572864 / 65536); the left lane sits at z -24 and the right at +24, both 8
			// units up.
			this.kickoffOffset = 1572864;
			if (1 == this.side) {
				this.match.leftLane = this;
				this.position.set(0, 524288, -this.kickoffOffset);
			}
			else if (2 == this.side) {
				this.match.rightLane = this;
				this.position.set(0, 524288, this.kickoffOffset);
			}
		}
	}

	/**
	 * Removes each player from the display and drops all references; playerCount is left as is, so
	 * the team must not be updated or released again.
	 */
	public final void release() throws Exception {
		for (int i = 0; i < this.playerCount; i++) {
			Ship player = (Ship) this.players.elementAt(i);

			GameContext.display.removeObject(player, true);
		}

		this.players = null;
		this.match = null;
		this.position = null;
		this.formation = null;
		this.frame = null;
		this.focus = null;
		this.stats = null;
		this.controls = null;
		this.scratchPos = null;
		this.pathBuffer = null;
	}

	public final void update() throws Exception {
		// The match field is read before the null check below, so the match must be set before
		// update runs.
		if (1 == this.match.stage) {
			// Stage 1 stops both the player loop and the camera broadcast below.
			return;
		}
		byte heading = 0;
		heading = null != this.match ? this.match.camera.getHeading() : 0;
		switch (this.match.phase) {
		case 12:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
			// During phase 12, if the current active piece is not on team 2 and a different team-1
			// piece owns the ball, control moves to that owner; with no active piece, or a team-2
			// one, control goes to the left lane's first player.
			if (this.match.isPhase((byte) 12)) {
				if (null != this.match.activePiece && 2 != this.match.activePiece.getTeam()) {
					if (null != this.match.ball.owner && !this.match.ball.owner.equals(this.match.activePiece) && 1 == this.match.ball.owner.getTeam()) {
						this.match.setActivePiece(this.match.ball.owner);
					}
				}
				else {
					this.match.setActivePiece(this.match.leftLane.getPlayer(0));
				}
			}
			// Runs before the player loop so a loose ball can be claimed before players move this
			// frame.
			trackBall();
			for (int i = 0; i < this.playerCount; i++) {
				Ship player = (Ship) this.players.elementAt(i);
				// In phase 21 the active piece only turns toward the ball and is not scripted.
				if (player.equals(this.match.activePiece) && this.match.isPhase((byte) 21)) {
					if (null != this.match.ball) {
						player.angle = MathUtil.headingOf(this.match.ball.position.x - player.position.x, this.match.ball.position.z - player.position.z);
					}
				} else if (!player.isBoosting()) {
					updatePlayer(player, 1);
				}
				player.move();
				player.update(heading);
			}
			break;
		case 27:
			// Phase 27 only turns players toward the ball and refreshes them with the heading;
			// move is not called.
			aimAtBall();
			applyKeys();
			break;
		}
		// Only the right lane broadcasts, so if both teams update each frame the camera gets both
		// teams and the ball once.
		if (equals(this.match.rightLane)) {
			broadcast(this.match.camera);

			if (null != this.match.leftLane) {
				this.match.leftLane.broadcast(this.match.camera);
			}
			if (null != this.match.ball) {
				this.match.ball.writeState(this.match.camera);
			}
		}
	}

	/**
	 * Event type 1000 with id 2 carries a Camera in object1 that receives this team's players;
	 * every event is reported handled by returning true.
	 */
	public final boolean handleEvent(GameEvent event) {
		if (1000 == event.type && 2 == event.eventId) {
			broadcast((Camera) event.object1);
		}
		return true;
	}

	/**
	 * Team orientation comes from the sign of this team's z position, and the checks mirror for
	 * the other end. Inside the deep zone past |z| 16 units, a player is in play only within |x|
	 * <= 13 units. Elsewhere a player is in play only when within playRadius of the point (0, ±16
	 * units) and no closer to the centre than 10 units.
	 */
	public final boolean isOutOfPlay(Ship player) {
		// A team at z 0 counts as the negative end, since axis is 1 only for z above zero.
		byte axis = (byte) (0 < this.position.z ? 1 : -1);
		if (0 < axis) {
			if (1048576 < player.position.z) {
				if (851968 >= player.position.x && -851968 <= player.position.x) {
					return false;
				}
				return true;
			}
			// playRadius is compared against approxMagnitude, a distance in the same 16.16 units.
			if (this.match.playRadius > MathUtil.approxMagnitude(player.position.x, player.position.z - 1048576)) {
				// Example at the positive end: a player at (2, 12) units is about 4.5 units from
				// (0, 16), so with a larger playRadius and z 12 not below 10 the player is in
				// play.
				if (655360 > player.position.z) {
					return true;
				}
				return false;
			}
			return true;
		}
		// Mirror of the branch above for the negative end: deep past -16, radius point (0, -16),
		// and too close to the centre when z is above -10.
		if (-1048576 > player.position.z) {
			if (851968 >= player.position.x && -851968 <= player.position.x) {
				return false;
			}
			return true;
		}
		if (this.match.playRadius > MathUtil.approxMagnitude(player.position.x, player.position.z - -1048576)) {
			if (-655360 < player.position.z) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Clears the dead and settled flags that step 25 uses to track its progress, and sets
	 * controller 0.
	 */
	public final void resetPlayers() {
		for (int i = 0; i < this.players.size(); i++) {
			((Ship) this.players.elementAt(i)).dead = false;
			((Ship) this.players.elementAt(i)).setController((byte) 0);
			((Ship) this.players.elementAt(i)).settled = false;
		}
	}

	public final void setAllFacing(byte angle) {
		for (int i = 0; i < this.players.size(); i++) {
			((Ship) this.players.elementAt(i)).angle = angle;
		}
	}

	/**
	 * lastAngle -1 is the value steps 15 and 27 wait for before reacting to the marked player.
	 */
	public final void resetPlayerState() {
		for (int i = 0; i < this.players.size(); i++) {
			((Ship) this.players.elementAt(i)).speed = 0;
			((Ship) this.players.elementAt(i)).lastAngle = -1;
		}
	}

	private void broadcast(Camera camera) {
		for (int i = 0; i < this.playerCount; i++) {
			Ship player = (Ship) this.players.elementAt(i);
			if (null == player) {
				continue;
			}
			player.accept(camera);
		}
	}

	/**
	 * Unlike the main phase loop, players are only updated with the heading, not moved or
	 * scripted.
	 */
	private void applyKeys() throws Exception {
		byte heading = this.match.camera.getHeading();
		for (int i = 0; i < this.playerCount; i++) {
			Ship player = (Ship) this.players.elementAt(i);
			if (null == player) {
				continue;
			}
			player.update(heading);
		}
	}

	public final void aimAtBall() {
		Ball ball = this.match.ball;
		if (null == ball) {
			return;
		}
		for (int i = 0; i < this.players.size(); i++) {
			Ship player = (Ship) this.players.elementAt(i);
			player.angle = MathUtil.headingOf(ball.position.x - player.position.x, ball.position.z - player.position.z);
		}
	}

	/**
	 * With scoreboard side 3 the sides swap, so the left lane gets the away roster, stats and
	 * player table; otherwise it gets the home ones. The comparison is by objectId, so leftLane
	 * must be set.
	 */
	public final void bindTactics() {
		if (3 == this.match.game.scoreboard.side) {
			this.focus = this.objectId == this.match.leftLane.objectId ? this.match.game.awayRoster : this.match.game.homeRoster;
			this.stats = this.objectId == this.match.leftLane.objectId ? this.match.game.awayStats : this.match.game.homeStats;
			this.controls = this.objectId == this.match.leftLane.objectId ? this.match.game.awayPlayers : this.match.game.homePlayers;
			return;
		}
		this.focus = this.objectId == this.match.leftLane.objectId ? this.match.game.homeRoster : this.match.game.awayRoster;
		this.stats = this.objectId == this.match.leftLane.objectId ? this.match.game.homeStats : this.match.game.awayStats;
		this.controls = this.objectId == this.match.leftLane.objectId ? this.match.game.homePlayers : this.match.game.awayPlayers;
	}

	public final void runFormation(byte frameIndex) throws Exception {
		selectFormation(frameIndex);
		// invert is true when exactly one of these holds: facing is 0, or this is the active lane;
		// facing 0 on the active lane keeps offsets as stored, while facing 0 on the other lane
		// mirrors them.
		boolean invertX = 0 == this.facing;
		boolean firstMove;
		boolean ally = firstMove = equals(this.match.getActiveLane());
		boolean invert = ally != invertX;

		byte heading = this.match.camera.getHeading();

		for (int i = 0; i < this.playerCount; i++) {
			Ship player = getPlayer(i);
			if (null == player) {
				continue;
			}
			// Offsets are whole units; the formation needs an entry for every slot below
			// playerCount.
			byte row = this.formation.offsetZ[i];
			byte col = this.formation.offsetX[i];
			if (invert) {
				col = (byte) -col;
				row = (byte) -row;
			}
			int x = this.match.formationOrigin.x + (col << 16);
			int z = this.match.formationOrigin.z + (row << 16);
			// Only z is clamped, to ±40 units; x is used as computed.
			z = MathUtil.clamp(z, -2621440, 2621440);
			player.position.set(x, 0, z);
			player.reset();
			player.angle = this.facing;
			player.setState((byte) 0);
			player.accept(this.match.camera);
			player.update(heading);
			player.setInvulnerable(false);
			player.clearSteering();
			player.clearShielded();
			// The third loadProfile argument is the saved soundOn value, except the left lane
			// always passes 1; firstMove is true only for the active lane.
			byte lvl = this.match.game.saveData.soundOn;
			if (equals(this.match.leftLane)) {
				lvl = 1;
			}
			player.loadProfile(this.controls, firstMove, lvl);
		}
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the list,
	 * including a negative byte.
	 */
	public final void selectFormation(byte index) {
		this.formation = (Formation) this.match.game.formations.elementAt(index);
	}

	public final void selectFrame(byte frame) {
		this.frame = (Frame) this.match.game.plays.elementAt(frame);
	}

	/**
	 * Teams are equal when their objectIds match; every lane check in this class relies on this
	 * rather than on identity.
	 */
	public final boolean equals(Object instance) {
		if (null == instance || !(instance instanceof Team)) {
			return false;
		}
		Team team = (Team) instance;
		if (this.objectId == team.objectId) {
			return true;
		}
		return false;
	}

	/**
	 * Needs frame set and its scripts array to hold at least playerCount entries; slot i gets
	 * script i.
	 */
	public final void applyPoses() {
		for (int i = 0; i < this.playerCount; i++) {
			Ship player = getPlayer(i);
			if (null == player) {
				continue;
			}
			player.brain = this.frame.scripts[i];
		}
	}

	public final void prepareRestart() throws IOException {
		// Any mode other than 0, 1 or 2 keeps the current frame.
		if (1 == this.mode || 0 == this.mode) {
			this.frame = (Frame) this.match.game.plays.elementAt(6);
		} else if (2 == this.mode) {
			// The left lane takes play 8, the right lane play 7.
			this.frame = (Frame) this.match.game.plays.elementAt(equals(this.match.leftLane) ? 8 : 7);
		}
		// Brains are assigned first; resetPlayers and setAllIdle leave brain untouched, and the
		// match clock starts last.
		applyPoses();
		resetPlayers();
		setAllIdle();
		this.match.clockRunning = true;
	}

	public final void prepareKickoff() throws IOException {
		// Kickoff always uses play 5 and clears the match's queued move.
		this.frame = (Frame) this.match.game.plays.elementAt(5);
		this.match.moveQueued = false;
		applyPoses();
		resetPlayers();
		setAllIdle();
		this.match.clockRunning = true;
	}

	public final Ship getPlayer(int index) {
		Ship player = null;
		// Returns null for an index outside 0..playerCount-1 rather than throwing.
		if (0 <= index && index < this.playerCount) {
			player = (Ship) this.players.elementAt(index);
		}
		return player;
	}

	public final Ship getOpponentPlayer(int index) {
		// Any team that is not the left lane reads from the left lane.
		return equals(this.match.leftLane) ? this.match.rightLane.getPlayer(index) : this.match.leftLane.getPlayer(index);
	}

	/**
	 * Root of the squared sum via MathUtil.sqrt, unlike the approxMagnitude used elsewhere; only
	 * distanceTo calls it.
	 */
	private static int distance(int dx, int dy) {
		return MathUtil.sqrt(dx * dx + dy * dy);
	}

	public final Ship findNearestOpponent(Ship referenceShip) {
		Team opponent;
		// The opponent is picked by objectId against the left lane; the loop runs over this team's
		// playerCount, so the opponent needs at least as many players.
		opponent = this.objectId == this.match.leftLane.objectId ? this.match.rightLane : this.match.leftLane;

		// Start value is 999 units (65470464 / 65536); an opponent must be strictly closer to
		// replace it, so ties keep the earlier slot.
		int minDist = 65470464;
		Ship nearest = null;
		for (int i = 0; i < this.playerCount; i++) {
			Ship opponentPlayer = opponent.getPlayer(i);
			int dist = MathUtil.approxMagnitude(opponentPlayer.position.x - referenceShip.position.x, opponentPlayer.position.z - referenceShip.position.z);
			if (dist < minDist) {
				minDist = dist;
				nearest = opponentPlayer;
			}
		}

		if (null != nearest) {
			// Side effect: pathBuffer now holds the measurement from the reference ship to the
			// chosen opponent.
			referenceShip.measureToShip(this.pathBuffer, nearest);
		}

		return nearest;
	}

	public final void updatePlayer(Ship player, int playerIndex)
			throws Exception {
		if (player.equals(this.match.activePiece) && this.match.isPhase((byte) 12)) {
			return;
		}

		// Players in modes 24, 25 or 19, or with an action pending, keep their current step
		// untouched.
		if (24 == player.mode || 25 == player.mode) {
			return;
		}

		if (19 == player.mode || player.pending) {
			return;
		}

		// cooldown counts calls to skip: a value of 3 skips three calls and the script runs on the
		// fourth.
		if (0 < player.cooldown) {
			player.cooldown--;
			return;
		}

		player.cooldown = 0;
		// In phase 22 match flag 4096 strips a team-2 owner of the ball, recording it as
		// previousOwner with a ball cooldown of 4, and 8192 sets that cooldown for a team-1 owner
		// without taking the ball; an owner of the other team only loses steering, and only
		// outside slot 1.
		if (this.match.isPhase((byte) 22) && player.equals(this.match.ball.owner)) {
			if (this.match.hasFlag(4096)) {
				if (2 == player.getTeam()) {
					player.clearSteering();
					this.match.ball.previousOwner = this.match.ball.owner;
					this.match.ball.owner = null;
					this.match.ball.cooldown = 4;
				} else if (1 != player.slot) {
					player.clearSteering();
				}
			} else if (this.match.hasFlag(8192)) {
				if (1 == player.getTeam()) {
					player.clearSteering();
					this.match.ball.cooldown = 4;
				} else if (1 != player.slot) {
					player.clearSteering();
				}
			}
		}

		if (null != player.brain && null == player.target) {
			player.target = player.brain.next();
		}

		if (null == player.target) {
			return;
		}

		// Flag 8192 marks a running wait in step 3 and flag 256 is kept only while the step is 15,
		// so any other kind clears them.
		byte kind = player.target.first;
		if (3 != kind) {
			player.clearFlags(8192);
		}

		if (15 != kind) {
			player.clearFlags(256);
		}

		// each script step kind drives one behaviour of the player
		switch (kind) {
		// Step 0 resets turning state, resets an idle player and moves on at once.
		case 0:
			player.cooldown = 0;
			player.lastAngle = -1;
			if (player.isIdle()) {
				player.reset();
			}
			player.target = player.brain.next();
			break;
		case 1:
			if (2 == player.getTeam()) {
				player.setInvulnerable(false);
			}
			player.target = player.brain.next();
			break;
		case 2:
			player.setInvulnerable(true);
			player.target = player.brain.next();
			break;
		// Step 3 faces the ball and waits second times the frame rate: with second 2 at 20 frames,
		// the timer starts at 40, or 13 in phase 21. The flag stops the timer being set again, and
		// the zero check comes before decayTimer in each call.
		case 3: {
			Ball ball = this.match.ball;
			if (null != ball) {
				player.angle = MathUtil.headingOf(ball.position.x - player.position.x, ball.position.z - player.position.z);
			}
			if (!player.hasFlag(8192)) {
				if (!this.match.isPhase((byte) 21)) {
					player.timer = (short) (player.target.second * GameContext.midlet.getFrameRate());
				} else {
					player.timer = (short) (player.target.second * GameContext.midlet.getFrameRate() / 3);
				}
				player.addFlags(8192);
			}

			if (0 == player.timer) {
				player.timer = 0;
				player.target = player.brain.next();
				player.clearFlags(8192);
			}
			player.decayTimer();
			break;
		}
		case 8:
			// Only non-active players dock and advance; the active piece stays on this step.
			if (!player.equals(this.match.activePiece)) {
				player.startDock();
				player.target = player.brain.next();
			}
			break;
		case 9: {
			// The step stores z in second and x in third; both are whole units shifted to fixed
			// point. The step ends within 2 units (131072).
			int distance = player.approach(player.target.third << 16,
					player.target.second << 16,
					131072);
			if (131072 > distance) {
				player.target = player.brain.next();
			}
			// Speed is set to agility every call until the player is within 2 units.
			player.speed = player.agility;
			break;
		}
		case 11:
			// Step 11 sets the heading directly from second.
			player.angle = player.target.second;
			player.target = player.brain.next();
			break;
		case 12: {
			Ball targetBall = this.match.ball;
			if (null != targetBall) {
				player.angle = MathUtil.headingOf(targetBall.position.x - player.position.x, targetBall.position.z - player.position.z);
			}
			player.target = player.brain.next();
			break;
		}
		case 13:
			// Step 13 waits until this player owns the ball, then passes to the teammate in slot
			// second; getPlayer gives null for a slot out of range.
			if (player.equals(this.match.ball.owner)) {
				this.match.ball.pass(player, getPlayer(player.target.second));

				player.target = player.brain.next();
			}
			break;
		case 14:
			// Chase point: the ball itself while its mode is nonzero, else its owner, else the
			// centre; the step ends once this player owns the ball.
			if (null != this.match && null != this.match.ball && 0 != this.match.ball.mode) {
				this.scratchPos.set(this.match.ball.position);
			} else if (null != this.match && null != this.match.ball.owner) {
				this.scratchPos.set(this.match.ball.owner.position);
			} else {
				this.scratchPos.set(0,0,0);
			}
			player.approach(this.scratchPos.x, this.scratchPos.z, 65536);

			if (player.equals(this.match.ball.owner)) {
				player.target = player.brain.next();
			}
			break;
		case 15:
		{

			// Step 15 marks the opponent in slot second and never advances on its own.
			if (14 == player.mode) {
				return;
			}
			
			// get target to follow
			Ship target = getOpponentPlayer(player.target.second);

			// A marked opponent in mode 19 or pending within 3 units makes this player post an
			// event, take the negated heading of the opponent and escape.
			if (19 == target.mode || target.pending) {
				if (196608 > MathUtil.approxMagnitude(target.position.x - player.position.x, target.position.z - player.position.z)) {
					GameContext.display.postEvent(new GameEvent(1000, 3, 19));
					player.angle = (byte) -target.angle;
					player.startEscape();
					return;
				}
			} else if (16 == target.mode) {
				if (14 != player.mode) {
					player.startCharge(true);
				}
			}

			// target is on the other half from its own team: cut it off at the line
			if (1 == this.mode && ((0 < target.squad.position.z && 0 > target.position.z) || (0 > target.squad.position.z && 0 < target.position.z))) {
				// With the target on the positive side the player heads to z -13 units at the
				// target's x, and to +13 on the negative side, stopping within 2 units.
				player.approach(target.position.x, 0 < target.position.z ? -851968 : 851968, 131072);
				return;
			}
			int distance = MathUtil.approxMagnitude(target.position.x - player.position.x, target.position.z - player.position.z);
			// The anchor is refreshed only while more than 3 units away, so up close the player
			// keeps heading to the last anchor.
			if (196608 < distance)
			{
				player.markedPosition.set(target.position);
				byte orbitAngle = MathUtil.headingOf(target.squad.position.x - target.position.x, target.squad.position.z - target.position.z);
				// orbitAngle points from the target toward its own team's reference point; if cos
				// and sin return 1.0 as 65536, then 768 * 256 = 196608 puts the anchor 3 units
				// from the target on that side.
				int anchorX = target.position.x + 768 * (MathUtil.cos(orbitAngle << 16) >> 8);
				int anchorZ = target.position.z + 768 * (MathUtil.sin(orbitAngle << 16) >> 8);
				player.anchor.set(anchorX, 0, anchorZ);
			}
			player.approach(player.anchor.x, player.anchor.z, 131072);
			if (-1 == player.lastAngle) {
				if (target.equals(this.match.ball.owner) && !player.isState((byte) 21)) {
					player.setState((byte) 22);
				}
				if (131072 > distance && !target.pending) {
					player.onNearby(target);
				}

				// armed counts down 3, 2, 1, 0, so the player re-aims at the target on one call in
				// four.
				if (0 == player.armed) {
					player.angle = MathUtil.headingOf(target.position.x - player.position.x, target.position.z - player.position.z);
					player.armed = 3;
				} else {
					player.armed--;
				}
			}
		}
		break;
		case 16: {
			Ship target = getOpponentPlayer(player.target.second);
			// A missing target skips this step.
			if (null == target) {
				player.target = player.brain.next();
				return;
			}
			if (null == target) {
				return;
			}
			// Holds getDecay() units from the target on the line toward this team's reference
			// point: with decay 2 and cos returning 1.0 as 65536, 131072 >> 8 = 512 times 256
			// gives 131072, two units. Stops within 3 units and never advances.
			int markDistance = player.getDecay() << 16;
			int targetX = target.position.x;
			int targetZ = target.position.z;
			// stay on the line from the marked player toward this team's reference point
			byte markAngle = MathUtil.headingOf(this.position.x - targetX, this.position.z - targetZ);
			player.approach(targetX + (markDistance >> 8) * (MathUtil.cos(markAngle << 16) >> 8), targetZ + (markDistance >> 8) * (MathUtil.sin(markAngle << 16) >> 8), 196608);
			break;
		}
		case 20:
			// Step 20 rewinds the script to its start, so a script ending in it repeats.
			player.brain.setCursor((byte) 0);
			player.target = player.brain.next();
			break;
		case 21:
			// Step 21 advances first, then charges and levels tilt unless the player is already in
			// mode 14.
			player.target = player.brain.next();
			if (14 != player.mode) {
				player.startCharge(true);
				player.tilt = 0;
			}
			break;
		case 25:
		{

			// Step 25 spans several calls: the first sets dead as a started marker, each call
			// moves the player toward its formation slot, and once settled is true the owner may
			// act and the step ends.
			if (!player.dead) {
				player.settled = false;
				player.dead = true;
			}
			if (player.settled) {
				if (player.equals(this.match.ball.owner) && !player.isBoosting()) {
					int randVal = GameContext.nextRandom(100);
					// limit drops by one per half unit from this team's reference point; 20 units
					// away gives 1310720 >> 15 = 40, so limit 60. Rolls 0-9 attack, 10-29 set
					// state 3, and 30 up to limit - 1 dock.
					int limit = 100 - (MathUtil.approxMagnitude(this.position.x - player.position.x, this.position.z - player.position.z) >> 15);
					if (10 > randVal) {
						player.prepareAttack();
					} else if (30 > randVal) {
						player.setState((byte) 3);
					} else if (randVal < limit) {
						player.startDock();
					}
				}

				player.dead = false;
				player.settled = false;
				player.target = player.brain.next();
				break;
			}

			// The formation is reloaded only when the step names a different index.
			if (null == this.formation || this.formation.index != player.target.second) {
				selectFormation(player.target.second);
			}

			int deltaX = this.formation.offsetX[player.slot] << 16;
			// z is negated for any team but 2; trail holds the slot offset, not an absolute point.
			int deltaZ = -(this.formation.offsetZ[player.slot] << 16);
			if (2 == player.getTeam()) {
				deltaZ *= -1;
			}
			player.trail.set(deltaX, 0, deltaZ);
			player.arrive();
			break;
		}
		case 26: {
			// Step 26 sends only the teammate closest to the ball and never advances.
			byte slot = player.slot;
			if (0 == slot) {
				this.chaseLocked = false;
			}
			// only the player closest to the ball goes for it
			if (!this.chaseLocked) {
				int dist = distanceTo(player, this.match.ball);
				// Loops slots 0 to 4 whatever playerCount is; for a missing slot getPlayer returns
				// null and distanceTo gives 0, so this player counts as farther unless its own
				// distance is 0. A strictly closer teammate makes this player reset and stop; on a
				// tie, the first to run claims the ball.
				for (int other = 0; 5 > other; other++) {
					if (other == slot) {
						continue;
					}
					if (dist > distanceTo(player.squad.getPlayer(other), this.match.ball)) {
						player.reset();
						return;
					}
				}
				this.chaseLocked = true;
				player.approach(this.match.ball.position.x, this.match.ball.position.z, 65536);
			}
			break;
		}
		case 27: {
			// the step's spot in fixed point, z from second and x from third
			int spotZ = player.target.second << 16;
			int spotX = player.target.third << 16;
			// find nearest opponent to follow
			Ship nearest = findNearestOpponent(player);
			// Same escape as step 15, but no event is posted.
			if (null != nearest && (nearest.mode == 19 || nearest.pending)) {
				if (196608 > MathUtil.approxMagnitude(nearest.position.x - player.position.x, nearest.position.z - player.position.z)) {
					player.angle = (byte) -nearest.angle;
					player.startEscape();
				}
			}

			// Beyond 7 units from the spot the player only gets agility as speed this call.
			if (458752 < MathUtil.approxMagnitude(spotX - player.position.x, spotZ - player.position.z)) {
				player.speed = player.agility;
				return;
			}
			Ship nearestForChase = findNearestOpponent(player);
			// An opponent within 6 units of the spot is marked as in step 15; otherwise the player
			// returns to the spot, stopping within 2 units. Each findNearestOpponent call refills
			// pathBuffer.
			if (null != nearestForChase && 393216 > MathUtil.approxMagnitude(nearestForChase.position.x - spotX, nearestForChase.position.z - spotZ)) {
				Ship target = nearestForChase;
				int distance = MathUtil.approxMagnitude(nearestForChase.position.x - player.position.x, target.position.z - player.position.z);
				if (196608 < distance) {
					player.markedPosition.set(target.position);
					byte orbitAngle = MathUtil.headingOf(target.squad.position.x - target.position.x, target.squad.position.z - target.position.z);
					int anchorX = target.position.x + 768 * (MathUtil.cos(orbitAngle << 16) >> 8);
					int anchorZ = target.position.z + 768 * (MathUtil.sin(orbitAngle << 16) >> 8);
					player.anchor.set(anchorX, 0, anchorZ);
				}
				player.approach(player.anchor.x, player.anchor.z, 131072);
				if (-1 == player.lastAngle) {
					if (target.equals(this.match.ball.owner) && !player.isState((byte) 21)) {
						player.setState((byte) 22);
					}
					if (131072 > distance && !target.pending) {
						player.onNearby(target);
					}

					if (0 == player.armed) {
						player.angle = MathUtil.headingOf(target.position.x - player.position.x, target.position.z - player.position.z);
						player.armed = 3;
					} else {
						player.armed--;
					}
				}
			} else {
				player.approach(spotX, spotZ, 131072);
			}
			break;
		}
		case 30:
			// Step 30 marks the player settled and stays on this step.
			player.settled = true;
			break;
		}
	}

	public final void chaseBall(Ship piece, Ball ball, int distance, CursorState cursor) throws Exception {
		if (this.match.isAnimating()){
			return;
		}
		// Java uses only the low five bits of an int shift count, and 262160 & 31 is 16, so
		// distance is compared against getTurnStep() units; a turn step of 5 lets a distance up to
		// 327679 through.
		if (null == piece || distance >= piece.getTurnStep() << 262160) {
			return;
		}

		// A ball less than 7 units above a team-2 piece, or 8 above any other, can be caught or
		// taken; a higher one goes to the roll branch.
		if (ball.position.y - piece.position.y < (piece.getTeam() == 2 ? 7 : 8) << 16) {
			if (null != ball) {
				// In phase 21 an airborne slot-0 piece waits while the ball rises, then catches it
				// with the other ship's slot; a grounded slot-0 piece does nothing in phase 21,
				// while other slots, or any piece outside phase 21, take possession.
				if (0 == piece.slot && this.match.isPhase((byte) 21) && 0 < piece.position.y) {
					if (0 < ball.velocity.y) {
						return;
					}
					ball.catchBy(piece, piece.pickOtherShip().slot);
					return;
				}
				if (this.match.isPhase((byte) 21) && 0 != piece.slot) {
					ball.takePossession(piece);
					return;
				}
				if (!this.match.isPhase((byte) 21)) {
					ball.takePossession(piece);
					return;
				}
			}
		}
		else if (autoPlay || (0 < piece.velocity.y && 917504 > ball.position.y - piece.position.y && 0 != (piece.flags & 0x4000) && !this.match.isPhase((byte) 21) && !this.match.dirty && !this.match.ball.hasFlag(524288))) {
			// Outside autoPlay, this branch needs the piece rising, the ball under 14 units above
			// it, piece flag 0x4000, a phase other than 21, a match not marked dirty and ball flag
			// 524288 clear.
			ball.flags &= ~0x54904;
			// autoPlay forces a roll of 0, so it always takes the path after the stop; otherwise
			// rolls 26 to 99, 74 in 100, stop the shot.
			int roll = autoPlay ? 0 : GameContext.nextRandom(100);
			if (25 < roll) {
				// the piece stops the shot
				ball.takePossession(piece);
				GameContext.display.postEvent(new GameEvent(1000, 3, 20, piece.profile.label));
				piece.squad.stats.width++;
				piece.squad.match.hud.resetShotClock();
				piece.squad.getOpponentPlayer(0).squad.stats.offsetY++;
				return;
			}
			// A failed stop adds to this team's offsetX, resets the shot clock, hides controls,
			// posts two events and selects the previous owner's slot before switching match mode:
			// 11 for a team-2 piece, 13 otherwise.
			this.stats.offsetX++;
			this.match.hud.resetShotClock();
			this.match.hud.hideControls();
			GameContext.display.postEvent(new GameEvent(1000, 3, 17, piece.profile.label, this.match.ball.previousOwner.profile.label));
			GameContext.display.postEvent(new GameEvent(1000, 4, 3));

			this.match.selectedIndex = this.match.ball.previousOwner.slot;
			this.match.enterMode(2 == piece.getTeam() ? 11 : 13);
		}
	}

	public final void trackBall() throws Exception {
		Ball ball = this.match.ball;
		if (null == ball) {
			return;
		}
		// Only a ball that exists and is in play is tracked.
		if (!ball.isInPlay()) {
			return;
		}

		int minDist = 65470464;
		this.scratchPos.set(ball.position);

		Ship nearest = null;
		for (int i = 0; i < this.playerCount; i++) {
			Ship p = getPlayer(i);
			// Each player's measurement to the ball is copied into its aim before the next player
			// overwrites pathBuffer.
			int dist = p.measureTo(this.pathBuffer, this.scratchPos);
			p.aim.copyFrom(this.pathBuffer);
			if (dist < minDist) {
				minDist = dist;
				nearest = p;
			}
		}

		// A loose ball goes to chaseBall only when the nearest player is under 5 units away
		// (327680).
		if (null == ball.owner && null != nearest && 327680 > minDist && null == ball.owner) {
			chaseBall(nearest, ball, minDist, this.pathBuffer);
		}
	}

	public static final int distanceTo(Ship ship, Ball ball) {
		// Returns 0 when either argument is null.
		int result = 0;
		if (null != ship && null != ball) {
			result = distance(ball.position.x - ship.position.x, ball.position.z - ship.position.z);
		}
		return result;
	}

	public final void setAllIdle() {
		// State 1 for every player; prepareRestart and prepareKickoff call this after
		// resetPlayers.
		for (int i = 0; i < this.playerCount; i++) {
			((Ship) this.players.elementAt(i)).setState((byte) 1);
		}
	}
}
