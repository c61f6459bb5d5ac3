/*
 * Simulates the ball in 16.16 fixed point, where 65536 is one unit, as the code's >>16 comparisons
 * show; it tracks who holds the ball and a set of flag bits that choose each frame's behaviour.
 * Each frame, update either pins the ball to its owner and animates a separate actor entity
 * bobbing beside it, or, when the ball is free, calls updatePhysics to move it, bounce it off
 * walls and the ground, check it against the kick's end point and award points. kick, pass and
 * reset launch the ball, the first two through stepBall, which turns a start and end point into
 * velocity and acceleration. takePossession hands the ball to a ship and updates the match. load
 * must run before update, because it fills offsets, actor, match and frameInterval.
 */
package unnamed;

import javax.microedition.rms.RecordStoreException;

public final class Ball extends Entity {
   /**
    * Starts at z 1310720, which is 20 units.
    */
   public Vector3 position;
   public Vector3 velocity;
   public Vector3 acceleration;
   /**
    * stepBall stores the end point of each launch here.
    */
   public Vector3 pivot;

   /**
    * Holder of the ball, or null while it is free; update chooses between its two branches on
    * this.
    */
   public Ship owner;
   /**
    * Last holder. kick and pass copy owner here before clearing it, and several physics branches
    * read previousOwner.squad without a null check, so those paths rely on an earlier kick, pass
    * or takePossession having set it.
    */
   public Ship previousOwner;
   /**
    * Pass target. While flag 32 is set, updatePhysics steps the ball toward it, and takePossession
    * turns away every other ship.
    */
   public Ship receiver;

   public GameScreen2 match;
   public Entity actor;

   /**
    * kick sets 3. Mode 8 keeps the ball hidden and counts this down, and at 0 update shows the
    * ball again.
    */
   public byte timer;
   /**
    * Mode 0 only decays cooldown, 6 runs physics until the ball stops rising, 8 runs physics under
    * the timer, and 7 with an owner animates the actor. Any other mode only decays cooldown.
    */
   public byte mode;
   /**
    * Step in a six-step bob cycle while held; setMode resets it to 0 only when the mode changes.
    */
   public byte phase;
   /**
    * isInPlay reports false until this reaches 0. decayCooldown lowers it by one per call and
    * stops at 0.
    */
   public byte cooldown;
   /**
    * Read only when match.cheatsEnabled: 1 forces a kick on target, 2 forces a miss.
    */
   public int forcedShot;
   /**
    * z of the shooter's squad position, set by kick; the settling checks treat the ball as aligned
    * when position.z is within 32768 (half a unit) of it.
    */
   public int baseZ;
   public int correctionX;
   public int correctionZ;
   /**
    * Bit set read and written through setFlag, clearFlag and hasFlag, and also by direct masks
    * such as &= -2049, which clears bit 2048.
    */
   public int flags;

   /**
    * Compared with position at the end of updatePhysics to detect a ball that has stopped.
    */
   public Vector3 lastPosition;
   /**
    * Four y offsets from load, read in the order 0, 1, 2, 3, 2, 1 by the bob cycle.
    */
   private int[] offsets;
   /**
    * Frames per bob step, giving about 15 steps per second; for example 30 fps gives 2.
    */
   private int frameInterval;
   private short frameCounter;
   /**
    * Set by kick's zone checks or by stepBall's own test, and cleared after every stepBall call;
    * while set, lift is divided by 3 instead of 2.
    */
   private boolean nearBoundary;
   /**
    * Set by kick in match state 0; stepBall then uses a much smaller lift for that one launch and
    * clears it.
    */
   private boolean slowBounce;
   /**
    * Set by kick so that its stepBall call keeps cooldown at 6 instead of raising it to 15.
    */
   private boolean fresh;
   /**
    * Scratch vector: updatePhysics holds the predicted next position in it, and stepBall the
    * initial velocity.
    */
   private Vector3 delta;
   /**
    * End point of the current launch, which is the shooter's squad position for a kick and a lead
    * point ahead of the teammate for a pass.
    */
   private Vector3 netPosition;
   private Vector3 scratch;
   /**
    * Start point of a kick; the settling checks also read its x and z.
    */
   private Vector3 target;
   /**
    * Reused for every camera projection in writeState.
    */
   private ShapeData stateData;

   /**
    * Allocates every vector once, so the per-frame code only overwrites them in place;
    * lastPosition starts at -1 on each axis.
    */
   public Ball() {
      this.position = new Vector3();
      this.velocity = new Vector3();
      this.acceleration = new Vector3();
      this.pivot = new Vector3();
      this.lastPosition = new Vector3(-1, -1, -1);
      this.position.set(0, 0, 1310720);
      this.delta = new Vector3();
      this.netPosition = new Vector3();
      this.scratch = new Vector3();
      this.target = new Vector3();
      this.stateData = new ShapeData();
   }

   /**
    * Reads the four bob offsets after the base entity data, then looks up the actor and match by
    * their ids.
    */
   public final void load(DataReader in) throws Exception {
      super.load(in);
      this.offsets = new int[4];

      for(int i = 0; i < 4; ++i) {
         this.offsets[i] = in.readInt();
      }

      // The actor must be found before setMode, because setMode writes actor.active.
      this.actor = (Entity)GameContext.display.findObject(-6401);
      this.setMode((byte)0);
      this.match = (GameScreen2)GameContext.display.findObject(-9999);
      this.frameInterval = GameContext.midlet.getFrameRate() / 15;
      // A frame rate below 15 gives 0, and the bob step takes frameCounter modulo this value, so
      // it is raised to 1.
      if (this.frameInterval == 0) {
         this.frameInterval = 1;
      }

   }

   /**
    * Drops the references to other entities and to the main vectors before the base release runs.
    */
   public final void release() throws Exception {
      this.actor = null;
      this.position = null;
      this.velocity = null;
      this.acceleration = null;
      this.pivot = null;
      this.owner = null;
      this.previousOwner = null;
      this.receiver = null;
      this.match = null;
      super.release();
   }

   public final void update() throws Exception {
      // Stage 1 freezes the ball completely.
      if (1 == this.match.stage) {
         return;
      }
      if (null != this.owner) {
         this.actor.active = false;
         // While the owner is in mode 16 or 19 the ball keeps its last position and only the actor
         // is hidden.
         if (16 != this.owner.mode && 19 != this.owner.mode) {
            this.position.x = this.owner.position.x;
            this.position.z = this.owner.position.z;
            // A held ball follows the owner on x and z at ground height.
            this.position.y = 0;
            // Outside mode 7 a held ball shows neither itself nor the actor.
            if (7 != this.mode) {
               super.active = false;
               return;
            } else {
               super.active = false;
               this.actor.active = true;
               this.actor.depth = this.owner.depth;
               this.actor.x = this.owner.x;
               // The +16 centres each 32-wide sector on its heading: a relative angle of 40 gives
               // (40+16)>>5 = 1, and 240 gives (256&255)>>5 = 0, wrapping back to sector 0.
               int sector;
               // one of eight sectors of the owner's angle relative to the camera
               switch (sector = (this.owner.angle - this.match.camera.getHeading() + 16 & 255) >> 5) {
                  // Cases 0 and 1 fall through into 2 and 3, so sectors 0 and 1 also get the +3
                  // x. Case 7 likewise falls into 5 and 6 after its param step.
                  case 0:
                  case 1:
                     ++this.actor.depth;
                  case 2:
                  case 3:
                     this.actor.x += 3;
                     break;
                  case 4:
                     this.actor.x -= 2;
                     --this.actor.depth;
                     break;
                  case 7:
                     ++this.actor.depth;
                  case 5:
                  case 6:
                     this.actor.x -= 2;
               }

               // Phase 22 holds the cycle at step 3, so the actor sits at offsets[3] and then
               // offsets[2].
               if (this.match.isPhase((byte)22)) {
                  this.phase = 3;
               }
               // The cycle advances once every frameInterval frames; with frameInterval 2 each
               // step lasts two frames.
               ++this.frameCounter;
               if (0 == this.frameCounter % this.frameInterval) {
                  this.frameCounter = 0;
                  // Steps 0 to 5 read offsets 0, 1, 2, 3, 2, 1 and then wrap, which moves the
                  // actor out and back.
                  switch(this.phase) {
                  case 0:
                     this.actor.y = this.owner.y - this.offsets[0];
                     ++this.phase;
                     break;
                  case 1:
                     this.actor.y = this.owner.y - this.offsets[1];
                     ++this.phase;
                     break;
                  case 2:
                     this.actor.y = this.owner.y - this.offsets[2];
                     ++this.phase;
                     break;
                  case 3:
                     this.actor.y = this.owner.y - this.offsets[3];
                     this.phase = 4;
                     break;
                  case 4:
                     this.actor.y = this.owner.y - this.offsets[2];
                     this.phase = 5;
                     break;
                  case 5:
                     this.actor.y = this.owner.y - this.offsets[1];
                     this.phase = 0;
                  }
               }

               // The actor frame alternates with each step of the cycle.
               this.actor.frame = this.phase % 2;
               // Only an owner in mode 1 gets the extra nudges for each sector; any other owner
               // mode keeps the position set above.
               if (1 == this.owner.mode) {
                  if (!this.match.isPhase((byte)22)) {
                     switch(sector) {
                     case 0:
                        this.actor.y -= 3;
                        this.actor.x += 3;
                        break;
                     case 1:
                        this.actor.x += 8;
                        this.actor.y -= 2;
                        break;
                     case 2:
                        this.actor.x += 8;
                        break;
                     case 3:
                        this.actor.x += 8;
                        this.actor.y += 2;
                        break;
                     case 4:
                        this.actor.y += 4;
                        this.actor.x -= 3;
                        break;
                     case 5:
                        this.actor.x -= 8;
                        this.actor.y += 2;
                        break;
                     case 6:
                        this.actor.x -= 10;
                        break;
                     case 7:
                        this.actor.x -= 8;
                        this.actor.y -= 2;
                     }

                     return;
                  }

                  // In phase 22 only sectors 3 to 5 drop the actor by a further 4.
                  switch(sector) {
                  case 3:
                  case 4:
                  case 5:
                     this.actor.y += 4;
                  }

                  return;
               }

               return;
            }
         }
      } else {
         switch(this.mode) {
         case 0:
            // An idle ball is hidden and reset to frame 0.
            super.active = false;
            this.frame = 0;
            this.decayCooldown();
            break;
         case 6:
            this.updatePhysics();
            // Once gravity has turned the rise into a fall, the ball switches to mode 8.
            if (0 >= this.velocity.y) {
               this.setMode((byte)8);
            }
            break;
         case 8:
            // With the timer spent, the ball itself is shown and the actor is hidden.
            if (0 >= this.timer) {
               super.active = true;
               this.actor.active = false;
            } else {
               // In match state 0 the timer is forced to 1, so the decrement below brings it to 0
               // and the check after the switch shows the ball again in this same frame; the actor
               // appears 40 above the previous owner's screen y.
               if (0 == this.match.state) {
                  this.actor.x = this.previousOwner.x;
                  this.actor.y = this.previousOwner.y - 40;
                  this.actor.active = true;
                  this.timer = 1;
               }

               super.active = false;
               --this.timer;
            }

            // Physics runs in mode 8 whether or not the timer has run out.
            this.updatePhysics();
            break;
         default:
            this.decayCooldown();
         }

         // The timer is only lowered while positive, so it stops at 0, and from then on the ball
         // stays visible.
         if (0 == this.timer) {
            super.active = true;
         }

      }
   }

   /**
    * Event type 1000 with id 2 carries a Camera in object1 and triggers a projection; the method
    * returns true for every event.
    */
   public final boolean handleEvent(GameEvent e) throws Exception {
      if (1000 == e.type && 2 == e.eventId) {
         this.writeState((Camera)e.object1);
      }

      return true;
   }

   public final void clearFlag(int mask) {
      this.flags &= ~mask;
   }

   /**
    * True when any bit of the mask is set, not all of them: hasFlag(81920) is true if either 65536
    * or 16384 is set.
    */
   public final boolean hasFlag(int mask) {
      if (0 != (mask & this.flags)) {
         return true;
      }
      return false;
   }

   public final void setFlag(int flag) {
      flags |= flag;
   }

   /**
    * Inclusive rectangle on x and z; y is ignored.
    */
   private boolean inBounds(Vector3 v, int minX, int minZ, int maxX, int maxZ) {
      if (v.x <= maxX && v.x >= minX && v.z >= minZ && v.z <= maxZ) {
         return true;
      }
      return false;
   }

   /**
    * phase resets only on a real change, but the actor is hidden on every call, including repeat
    * calls with the same mode.
    */
   public final void setMode(byte nextMode) {
      if (this.mode != nextMode) {
         this.mode = nextMode;
         this.phase = 0;
      }

      this.actor.active = false;
   }

   public final boolean isInPlay() {
      // 180224 + 802816 = 983040, so the ball must be below 15 units of height, besides being out
      // of mode 0, having flag 1 clear and having no cooldown left.
      if (0 != this.mode && 0 == (this.flags & 1) && 0 == this.cooldown && this.position.y < 180224 + 802816) {
         return true;
      }
      return false;
   }

   private void decayCooldown() {
      // cooldown is a byte, and the floor at 0 stops it from wrapping negative.
      --this.cooldown;
      if (0 > this.cooldown) {
         this.cooldown = 0;
      }
   }

   private void updatePhysics() throws Exception, RecordStoreException {
      // delta becomes the position after the next step; it is used only to decide which wall the
      // ball crossed.
      this.delta.set(0, 0, 0);
      this.delta.add(this.acceleration);
      this.delta.add(this.velocity);
      this.delta.add(this.position);
      // In phase 12, with flags 256 and 32 clear, a free ball that has left the 16 by 30 unit box
      // after someone touched it dispatches an event naming the focus of the lane opposite the
      // previous owner's team, and the match enters mode 10 for team 1 or mode 9 otherwise.
      if (this.match.isPhase((byte)12) && 0 == (this.flags & 256) && 0 == (this.flags & 32) && !this.inBounds(this.position, -1048576, -1966080, 1048576, 1966080) && null == this.owner && null != this.previousOwner) {
         GameContext.display.dispatchEvent(new GameEvent(1000, 3, 14, 1 == this.previousOwner.getTeam() ? this.match.rightLane.focus.name : this.match.leftLane.focus.name));
         this.match.enterMode(1 == this.previousOwner.getTeam() ? 10 : 9);
      }

      // The outer box is 18 units in x and 33 in z. If the predicted z is still inside, the ball
      // crossed an x wall and its x velocity is halved and reversed; otherwise z is. For example,
      // vx 40000 becomes -20000. Either way the vertical velocity is quartered.
      if (!this.inBounds(this.position, -1179648, -2162688, 1179648, 2162688)) {
         if (2162688 >= this.delta.z && -2162688 <= this.delta.z) {
            this.velocity.x = (this.velocity.x >> 1) * -1;
         } else {
            this.velocity.z = (this.velocity.z >> 1) * -1;
         }

         this.velocity.y >>= 2;
      }

      // While flag 65536 is set, leaving the narrower 3 by 24 unit box reverses and halves z
      // velocity, whichever side the ball crossed.
      if (!this.inBounds(this.position, -196608, -1572864, 196608, 1572864) && this.hasFlag(65536)) {
         this.velocity.z = (this.velocity.z >> 1) * -1;
      }

      // Without flag 32 the ball is integrated with velocity updated before position; with flag 32
      // it is steered toward the receiver and gravity does not act.
      if (!this.hasFlag(32)) {
         this.velocity.add(this.acceleration);
         this.position.add(this.velocity);
         // Runs while 262144 is set and 524288 is still clear, and not during animation; every
         // branch that settles the ball sets 524288, so the block stops after its first result.
         if (this.hasFlag(262144) && !this.hasFlag(524288) && !this.match.isAnimating()) {
            boolean centred = false;
            boolean centredRising = false;
            int diff = 0;
            if (0 > (diff = 0 - this.position.x)) {
               diff = -diff;
            }

            // Within half a unit of x 0 the ball snaps to x 0, and counts as rising if vy exceeds
            // half a unit.
            if (32768 > diff) {
               this.position.x = 0;
               centred = true;
               if (32768 < this.velocity.y) {
                  centredRising = true;
               }
            }

            if (0 > (diff = this.baseZ - this.position.z)) {
               diff = -diff;
            }

            // Both centred flags hold only when z is also within half a unit of baseZ; reaching
            // that z alone already sets 524288.
            if (32768 > diff) {
               this.flags |= 524288;
            } else {
               centred = false;
               centredRising = false;
            }

            // A centred, rising ball at least 7 units above the squad position is put back 7 units
            // above it, with x velocity reversed and halved and vy set to one unit.
            if (centredRising && this.position.y >= this.previousOwner.squad.position.y + 458752) {
               this.velocity.x *= -1;
               this.velocity.x >>= 1;
               this.velocity.y = 65536;
               this.position.set(this.previousOwner.squad.position);
               this.position.y += 458752;
               if (!this.match.isAnimating()) {
                  GameContext.display.dispatchEvent(new GameEvent(1000, 3, 15));
               }

               this.flags |= 524288;
            }

            // >>16 floors, so target x from -3 units up to just under 4 passes. The kick must also
            // have started within 2 units short of the end point, or beyond it, on that end
            // point's side of z 0.
            if (3 >= this.target.x >> 16 && -3 <= this.target.x >> 16 && (0 < this.netPosition.z && this.target.z >= this.netPosition.z - 131072 || 0 > this.netPosition.z && this.target.z <= this.netPosition.z + 131072)) {
               // The sign of the small x velocity follows the side of the target, and vy is set to
               // half a unit.
               if (0 > this.target.x) {
                  this.velocity.x = -1024;
               } else {
                  this.velocity.x = 1024;
               }

               this.velocity.y = 32768;
               this.position.set(this.previousOwner.squad.position);
               this.position.y += 458752;
               if (!this.match.isAnimating()) {
                  GameContext.display.dispatchEvent(new GameEvent(1000, 3, 15));
               }

               this.flags |= 524288;
            } else if (centred) {
               this.velocity.z >>= 4;
               if (this.target.z != this.netPosition.z) {
                  this.velocity.z *= -1;
               }

               this.velocity.x >>= 2;
               this.velocity.x *= -1;
               this.velocity.y = 65536;
               if (!this.match.isAnimating()) {
                  GameContext.display.dispatchEvent(new GameEvent(1000, 3, 15));
               }

               this.flags |= 524288;
            }
         }
      } else if (null != this.receiver) {
         // steer the ball towards the receiver in coarse steps
         int x = this.receiver.position.x - this.position.x;
         int z = this.receiver.position.z - this.position.z;
         int diff;
         // Steps are chosen by distance: above 10 units the step is 2 units, above 3 units it is 1
         // unit, otherwise a quarter unit. For example, a 4 unit gap moves 65536 per frame. Steps
         // are not clamped to the gap, so a gap below a quarter unit is crossed and the next frame
         // steps back.
         if ((diff = 0 <= x ? x : -x) > 655360) {
            this.correctionX = 131072;
         } else if (diff > 327680) {
            this.correctionX = 65536;
         } else if (diff > 196608) {
            this.correctionX = 65536;
         } else {
            this.correctionX = 16384;
         }

         if ((diff = 0 <= z ? z : -z) > 655360) {
            this.correctionZ = 131072;
         } else if (diff > 327680) {
            this.correctionZ = 65536;
         } else if (diff > 196608) {
            this.correctionZ = 65536;
         } else {
            this.correctionZ = 16384;
         }

         if (0 > x) {
            this.position.x -= this.correctionX;
         } else if (0 < x) {
            this.position.x += this.correctionX;
         }

         if (0 > z) {
            this.position.z -= this.correctionZ;
         } else if (0 < z) {
            this.position.z += this.correctionZ;
         }
      }

      // Runs while 256 is set and 262144 is clear, which kick arranges for shots on target.
      if (this.hasFlag(256) && !this.hasFlag(262144)) {
         boolean centredRising = false;
         int diff = 0;
         if (0 > (diff = 0 - this.position.x)) {
            diff = -diff;
         }

         // Within half a unit of x 0 the sideways motion stops, and a rising ball is noted.
         if (32768 > diff) {
            this.position.x = 0;
            this.velocity.x = 0;
            if (32768 < this.velocity.y) {
               centredRising = true;
            }
         }

         if (0 > (diff = this.baseZ - this.position.z)) {
            diff = -diff;
         }

         // Aligned on z, the ball loses its z motion and a centred rising ball has its vy halved;
         // off z, the rising note is dropped.
         if (32768 > diff) {
            this.velocity.z = 0;
            if (centredRising) {
               this.velocity.y >>= 1;
            }
         } else {
            centredRising = false;
         }

         // A centred, rising ball 7 units above the squad position is parked 8 units above it with
         // no vertical speed.
         if (centredRising && this.position.y >= this.previousOwner.squad.position.y + 458752) {
            this.position.set(this.previousOwner.squad.position);
            this.position.y += 524288;
            this.velocity.y = 0;
         }

         // The same start-point test as the miss check, but with a one unit margin, parks the ball
         // dead 8 units above the squad position.
         if (3 >= this.target.x >> 16 && -3 <= this.target.x >> 16 && (0 < this.netPosition.z && this.target.z >= this.netPosition.z - 65536 || 0 > this.netPosition.z && this.target.z <= this.netPosition.z + 65536)) {
            this.position.set(this.previousOwner.squad.position);
            this.position.y += 524288;
            this.velocity.y = 0;
            this.velocity.x = 0;
            this.velocity.z = 0;
         }

         // A ball with no horizontal motion at or below 16 units scores once; the match's auto-run
         // stops and the HUD controls are hidden.
         if (0 == this.velocity.x && 0 == this.velocity.z && 1048576 >= this.position.y) {
            this.match.autoRun = false;
            this.match.hud.hideControls();
            this.match.hud.resetShotClock();
            Vector3 lanePosition = null;
            // Scoreboard side 3 compares against the left lane, any other side against the right
            // lane.
            if (3 == this.match.scoreboard.side) {
               lanePosition = this.match.leftLane.position;
            } else {
               lanePosition = this.match.rightLane.position;
            }

            // A ball on the same z side as that lane scores away points: 2 with neither 16384 nor
            // 65536 set, 1 with 65536, 3 with only 16384. Home points test 16384 first, so with
            // both bits set away scores 1 and home scores 3.
            if (0 < this.position.z && 0 < lanePosition.z || 0 > this.position.z && 0 > lanePosition.z) {
               if (!this.hasFlag(16384) && !this.hasFlag(65536)) {
                  this.match.addAwayPoints(2);
               } else if (this.hasFlag(65536)) {
                  this.match.addAwayPoints(1);
               } else {
                  this.match.addAwayPoints(3);
               }

               // 82176 is 65536 + 16384 + 256, so the clear removes both bonus bits and bit 256,
               // and the next frame cannot score again.
               this.clearFlag(82176);
            } else {
               if (this.hasFlag(81920)) {
                  if (this.hasFlag(16384)) {
                     this.match.addHomePoints(3);
                  } else {
                     this.match.addHomePoints(1);
                  }
               } else {
                  this.match.addHomePoints(2);
               }

               this.clearFlag(82176);
            }
         }
      }

      // bounce off the ground
      if (0 > this.position.y) {
         // Clears bit 4.
         this.flags &= -5;
         this.position.y = 0;
         // Bounces lose a third of their vertical speed, and gravity is rebuilt from it: vy -30000
         // becomes 20000, with acceleration -2000. Shifting left before dividing by 3 keeps the
         // low bit.
         this.velocity.y = (-this.velocity.y << 1) / 3;
         this.acceleration.y = this.velocity.y / 10 * -1;
         this.velocity.x <<= 1;
         this.velocity.x /= 3;
         this.velocity.z <<= 1;
         this.velocity.z /= 3;
         // Bit 2048, set by kick, is handled on the first ground contact and then cleared.
         if (0 != (this.flags & 2048)) {
            if (this.match.isAnimating()) {
               if (0 != (this.flags & 262144)) {
                  GameContext.display.dispatchEvent(new GameEvent(1000, 4, 3));
               }

               // With a nonzero selectedIndex, the first player of the previous owner's squad goes
               // back to the index in its slot, counted after its removal.
               if (0 != this.match.selectedIndex) {
                  Team squad;
                  Ship leader = (Ship)(squad = this.previousOwner.squad).players.elementAt(0);
                  squad.players.removeElementAt(0);
                  squad.players.insertElementAt(leader, leader.slot);
               }
            }

            // While the saved clock is positive, the match enters mode 10 when the ball lies on
            // the left lane's z side, otherwise mode 9.
            if (0 < this.match.scoreboard.savedClock) {
               if (0 < this.match.leftLane.position.z && 0 < this.position.z || 0 > this.match.leftLane.position.z && 0 > this.position.z) {
                  this.match.enterMode(10);
               } else {
                  this.match.enterMode(9);
               }
            }

            this.flags &= -2049;
         } else if (0 != (this.flags & 131072)) {
            this.owner = this.previousOwner;
            this.setMode((byte)7);
            if (0 != (this.flags & 262144)) {
               GameContext.display.dispatchEvent(new GameEvent(1000, 4, 3));
               this.flags &= -262145;
            }

            if (this.owner.equals(this.match.activePiece)) {
               // Lower shotPower gives a longer scroll. For example 100 gives 1 and 0 gives 6.
               this.match.startScroll((100 - this.owner.shotPower) / 20 + 1, (100 - this.owner.shotPower) / 20 + 1);
            }

            this.clearFlag(131072);
         }

         // In phase 21, set by reset, the first bounce hands the ball to slot 0 of the active
         // piece's opposing squad. overtime is true when that player's team matches homeTeam,
         // which is 1 for scoreboard side 3 and 2 otherwise.
         if (this.match.isPhase((byte)21)) {
            this.match.enableAutoRun();
            this.match.setPhase((byte)12);
            this.takePossession(this.match.activePiece.squad.getOpponentPlayer(0));
            int homeTeam = 2;
            if (3 == this.match.scoreboard.side) {
               homeTeam = 1;
            }

            if (homeTeam == this.match.activePiece.squad.getOpponentPlayer(0).getTeam()) {
               this.match.scoreboard.overtime = true;
            } else {
               this.match.scoreboard.overtime = false;
            }
         }
      }

      // In modes 6 and 8 the cooldown decays here rather than in update.
      this.decayCooldown();
      // A stopped ball is nudged one step down, so a ball resting at y 0 reaches -1 and the next
      // call runs the ground block again.
      if (this.lastPosition.equals(this.position) && this.velocity.equals(new Vector3(0, 0, 0))) {
         --this.position.y;
      }

      this.lastPosition.set(this.position);
   }

   /**
    * from and to are the launch points, speed is in units per time step, and minTime and maxTime
    * bound the flight time; the results go into position, velocity and acceleration.
    */
   private void stepBall(Vector3 from, Vector3 to, int speed, int minTime, int maxTime) {
      this.pivot.set(to);
      int dx = to.x - from.x;
      int dy = to.y - from.y;
      int dz = to.z - from.z;
      int flightTime;
      // flight time from the horizontal distance, clamped and scaled by the level
      int duration = ((flightTime = MathUtil.clamp(MathUtil.divide(MathUtil.approxMagnitude(dx, dz), speed), minTime, maxTime)) >> 8) * (this.match.levelNumber << 16 >> 8);
      // Both factors lose 8 fraction bits before they are multiplied, so the product stays in
      // 16.16: flightTime 65536 at level 3 gives 256 * 768 = 196608, which is 3.0. Durations below
      // 10000 are raised to it.
      if (10000 > duration) {
         duration = 10000;
      }

      int gravity = MathUtil.divide(655360, this.match.levelNumber << 16);
      // A kick from within 6 units of the centre line, at least 3 units of z short of the net on
      // either side, sets nearBoundary.
      if (6 >= from.x >> 16 && -6 <= from.x >> 16 && (0 > to.z && 3 <= from.z - to.z >> 16 || 0 < to.z && 3 <= to.z - from.z >> 16)) {
         this.nearBoundary = true;
      }

      // Lift is the flight time multiplied by gravity, again with 8 bits dropped from each, then
      // halved, or divided by 3 near the boundary; slowBounce replaces it with the product shifted
      // down by a further 16 bits.
      int lift = (flightTime >> 8) * (gravity >> 8) / (this.nearBoundary ? 3 : 2);
      if (this.slowBounce) {
         lift = (flightTime >> 8) * (gravity >> 8) >> 16;
      }

      // Both modifiers are cleared here, so each applies only to the launch that follows it.
      this.nearBoundary = false;
      this.slowBounce = false;
      int vx = MathUtil.divide(dx, duration);
      int vz = MathUtil.divide(dz, duration);
      // The vertical terms are multiplied by 4 and the horizontal ones are not; the downward
      // acceleration is twice the lift spread over the duration.
      int ay = MathUtil.divide(-lift << 1, duration);
      int vy = (lift + MathUtil.divide(dy, duration)) << 2;
      this.delta.set(vx, vy, vz);
      this.acceleration.set(0, ay << 2, 0);
      this.position.set(from);
      this.velocity.set(this.delta);
      // A launch that did not come from kick raises cooldown to 15.
      if (!this.fresh) {
         this.cooldown = 15;
      }

      this.fresh = false;
   }

   public final void reset() throws Exception {
      // The ball restarts one unit above the centre, rising at 1.75 units against -9362 gravity.
      // This call and twelve more in update bring vy to -7018, and mode 6 then switches to mode 8.
      this.position.set(0, 65536, 0);
      this.owner = null;
      this.clearFlag(32);
      this.setMode((byte)6);
      this.acceleration.set(0, -9362, 0);
      this.velocity.set(0, 114688, 0);
      GameContext.display.dispatchEvent(new GameEvent(1000, 4, 0));
      this.updatePhysics();
      // The phase is set after the first step; phase 21 makes the next bounce or catch hand the
      // ball out.
      this.match.setPhase((byte)21);
   }

   public final void kick(Ship ship, int accuracy) {
      // A shot is on target when the roll is below accuracy, and accuracy is raised to at least 2
      // first.
      int roll = GameContext.nextRandom(100);
      int onTarget = 0;
      this.timer = 3;
      if (accuracy < 2) {
         accuracy = 2;
      }

      if (accuracy > roll) {
         onTarget = 1;
      }

      if (this.match.cheatsEnabled) {
         switch(this.forcedShot) {
         case 1:
            onTarget = 1;
            break;
         case 2:
            onTarget = 0;
         }
      }

      // Only the current owner can kick; for any other ship only the timer is set.
      if (null != ship && ship.equals(this.owner)) {
         ++ship.shots;
         this.cooldown = 6;
         this.fresh = true;
         this.setMode((byte)8);
         // Sets bits 256, 4 and 2.
         this.flags |= 262;
         // During animation the match mode counts the shots down. While shots remain, 131072 and
         // 65536 are set so the shooter regains the ball on landing; the last shot sets 65536 and
         // 2048 instead and starts the period clock if the saved clock has run out.
         if (this.match.isAnimating()) {
            --this.match.mode;
            if (0 < this.match.mode) {
               this.flags &= -16385;
               this.flags |= 196608;
            } else {
               this.flags &= -16385;
               this.flags |= 67584;
               if (this.match.scoreboard.savedClock <= 0) {
                  this.match.startPeriodClock();
               }
            }

            this.nearBoundary = true;
         } else {
            this.flags |= 2048;
         }

         // Clearing 32 makes updatePhysics integrate the ball instead of steering it toward a
         // receiver.
         this.flags &= -33;
         this.previousOwner = this.owner;
         this.owner = null;
         this.baseZ = ship.squad.position.z;
         this.netPosition.set(ship.squad.position);
         this.target.set(ship.position);
         // The ball leaves from the shooter's position at 6 units of height.
         this.target.y = 393216;
         this.position.set(this.target);
         // A shooter level with or past the end point on z has its start z clamped to it, which
         // later marks the ball as not reversing on z.
         if (0 < this.netPosition.z && this.target.z >= this.netPosition.z || 0 > this.netPosition.z && this.target.z <= this.netPosition.z) {
            this.target.z = this.netPosition.z;
         }

         if (onTarget == 0) {
            // A miss shifts the end point a quarter unit further to the side the shot came from.
            this.netPosition.x += this.sideOffset(this.target);
         }

         if (1 == this.match.state) {
            if (0 > this.netPosition.z) {
               // >>16 floors toward negative values, so x -2.5 units gives -3, and the check for
               // less than -2 passes.
               if (-9 <= this.target.z >> 16) {
                  if (0 > this.target.x) {
                     if (-6 >= this.target.x >> 16) {
                        this.nearBoundary = true;
                        this.target.x += 131072;
                     } else if (-2 > this.target.x >> 16) {
                        this.nearBoundary = true;
                        this.target.x += 65536;
                     }
                  } else if (8 <= this.target.x >> 16) {
                     this.nearBoundary = true;
                     this.target.x -= 131072;
                  } else if (2 < this.target.x >> 16) {
                     this.nearBoundary = true;
                     this.target.x -= 65536;
                  }
               } else if (-13 <= this.target.z >> 16) {
                  // Between -13 and -9 units of z, targets 13 units or more off centre are pulled
                  // in by one unit.
                  if (13 <= this.target.x >> 16) {
                     this.nearBoundary = true;
                     this.target.x -= 65536;
                  } else if (-13 >= this.target.x >> 16) {
                     this.nearBoundary = true;
                     this.target.x += 65536;
                  }
               }
            } else if (9 >= this.target.z >> 16) {
               if (0 > this.target.x) {
                  if (-6 >= this.target.x >> 16) {
                     this.nearBoundary = true;
                     this.target.x += 131072;
                  } else if (-2 > this.target.x >> 16) {
                     this.nearBoundary = true;
                     this.target.x += 65536;
                  }
               } else if (6 <= this.target.x >> 16) {
                  this.nearBoundary = true;
                  this.target.x -= 131072;
               } else if (2 < this.target.x >> 16) {
                  this.nearBoundary = true;
                  this.target.x -= 65536;
               }
            } else if (13 <= this.target.z >> 16) {
               if (13 <= this.target.x >> 16) {
                  this.nearBoundary = true;
                  this.target.x -= 65536;
               } else if (-13 >= this.target.x >> 16) {
                  this.nearBoundary = true;
                  this.target.x += 65536;
               }
            }

            // Targets that were not adjusted by the zone checks and lie 15 units or more from the
            // centre are pulled one unit toward it.
            if (!this.nearBoundary) {
               if (15 <= this.target.x >> 16) {
                  this.nearBoundary = true;
                  this.target.x -= 65536;
               } else if (-15 >= this.target.x >> 16) {
                  this.nearBoundary = true;
                  this.target.x += 65536;
               }
            }
         } else if (0 == this.match.state) {
            // In match state 0, targets 8 units or more off centre are pulled in by one unit, and
            // the launch uses the smaller lift.
            this.slowBounce = true;
            if (-8 >= this.target.x >> 16) {
               this.target.x += 65536;
            } else if (8 <= this.target.x >> 16) {
               this.target.x -= 65536;
            }
         }

         // Launch speed is the level in whole units, with a flight time of 0 to 6 units.
         this.stepBall(this.target, this.netPosition, this.match.levelNumber << 16, 0, 393216);
         this.owner = null;
         this.clearFlag(32);
         // A miss sets 262144, which turns on the start-point check in updatePhysics. Outside
         // animation it also clears 2048 and 256, so the first bounce and the scoring check are
         // skipped.
         if (onTarget == 0 && !this.match.isAnimating()) {
            this.flags &= -2305;
            this.flags |= 262144;
         } else if (onTarget == 0 && this.match.isAnimating()) {
            this.flags &= -257;
            this.flags |= 262144;
            // Animated misses get a random loft and drift; team 1 takes them from the match's
            // remaining values instead.
            int flip = GameContext.nextRandom(2);
            int drift = GameContext.nextRandom(25);
            int loft = GameContext.nextRandom(12);
            if (0 < flip) {
               loft *= -1;
            }

            if (0 < GameContext.nextRandom(2)) {
               drift *= -1;
            }

            if (1 == ship.getTeam()) {
               loft = this.match.getRemainingY();
               drift = this.match.getRemainingX();
            }

            // vy is scaled by 100 / (100 - loft): loft 10 raises it by about 11 percent. drift 25
            // gives an x velocity of 12800.
            this.velocity.y *= 100;
            this.velocity.y /= 100 - loft;
            this.velocity.x = drift << 9;
            GameContext.display.dispatchEvent(new GameEvent(1000, 3, 16));
         }

         // The first horizontal step is applied at once, without gravity.
         this.position.x += this.velocity.x;
         this.position.z += this.velocity.z;
      }
   }

   public final void pass(Ship ship, Ship teammate) {
      // With either ship null, only this cooldown of 1 remains.
      this.cooldown = 1;
      if (null != ship && null != teammate) {
         int level = this.match.levelNumber;
         this.target.set(ship.position);
         // aim ahead of the receiver along its velocity
         this.scratch.set(teammate.velocity);
         Vector3.scale(this.scratch, level, this.scratch);
         this.netPosition.set(teammate.position);
         Vector3.add(this.netPosition, this.scratch, this.netPosition);
         // Flight time is clamped to between half a unit and one unit; stepBall raises cooldown to
         // 15, and the assignment below then lowers it to 5.
         this.stepBall(this.target, this.netPosition, level + 327680, 32768, 65536);
         this.previousOwner = this.owner;
         this.owner = null;
         this.setMode((byte)8);
         // Assigns rather than ORs: only bits 32, 4 and 2 remain, so steering toward the receiver
         // replaces integration and every shot bit is dropped.
         this.flags = 38;
         this.receiver = teammate;
         this.cooldown = 5;
      }
   }

   public final void takePossession(Ship ship) throws Exception {
      // During a pass only the receiver may take the ball, and while bit 2048 is pending nobody
      // may.
      if (this.hasFlag(32) && !this.receiver.equals(ship)) {
         return;
      }

      if (0 != (this.flags & 2048)) {
         return;
      }

      if (null != this.owner) {
         this.clearFlag(256);
      }

      if (null != ship) {
         this.match.clearFlag(1048576);
         this.match.scoreboard.possession = (byte)ship.getTeam();
         // During animation, phase 23 accepts only a slot 0 ship not on team 2, and phase 24 only
         // a slot 0 ship not on team 1.
         if (this.match.isAnimating() && null != ship) {
            if (this.match.isPhase((byte)23)) {
               if (2 == ship.getTeam()) {
                  return;
               }

               if (0 != ship.slot) {
                  return;
               }
            } else if (this.match.isPhase((byte)24)) {
               if (1 == ship.getTeam()) {
                  return;
               }

               if (0 != ship.slot) {
                  return;
               }
            }
         }

         // In phase 22 only slots 1 and 4 may take the ball.
         if (this.match.isPhase((byte)22)) {
            if (null == ship) {
               this.owner = null;
               this.clearFlag(32);
               this.match.clearFlag(196608);
               return;
            }

            if (null != ship && 1 != ship.slot && 4 != ship.slot) {
               return;
            }

            // A slot 4 ship is turned away after another team's touch by any ship other than slot
            // 1. With 64 clear it takes the ball and restarts play in phase 12; with 64 set it is
            // turned away.
            if (4 == ship.slot) {
               if (null != this.previousOwner && this.previousOwner.getTeam() != ship.getTeam() && 1 != this.previousOwner.slot) {
                  return;
               }

               if (!this.hasFlag(64)) {
                  this.match.setPhase((byte)12);
                  this.match.clearFlag(12288);
                  ship.squad.prepareRestart();
                  ship.squad.getOpponentPlayer(2).squad.prepareKickoff();
                  this.setMode((byte)7);
                  this.owner = ship;
                  this.match.enableAutoRun();
                  return;
               }
            } else if (1 == ship.slot) {
               // A slot 1 ship needs team 1 while match flag 4096 is set, or team 2 while 8192 is
               // set.
               if (this.match.hasFlag(4096)) {
                  if (1 != ship.getTeam()) {
                     return;
                  }
               } else if (2 != ship.getTeam() && this.match.hasFlag(8192)) {
                  return;
               }

               this.setMode((byte)7);
               this.owner = ship;
               this.previousOwner = ship;
               this.clearFlag(64);
            }

            return;
         }

         if (null != this.previousOwner && null != ship && this.previousOwner.getTeam() != ship.getTeam() && this.match.isPhase((byte)12) && this.hasFlag(2048)) {
            return;
         }

         // The old owner gives up steering and, for squad frame kind 42, gets its controller back
         // from the squad's first player's tilt.
         if (null != this.owner) {
            if (42 == this.owner.squad.frame.kind) {
               this.owner.setController(this.owner.squad.getPlayer(0).tilt);
            }

            this.owner.clearSteering();
         }

         this.previousOwner = this.owner;
         this.owner = ship;
         // A change of team restarts both squads and turns on auto-run.
         if (null != this.previousOwner && null != ship && this.previousOwner.getTeam() != ship.getTeam()) {
            ship.squad.prepareRestart();
            ship.squad.getOpponentPlayer(2).squad.prepareKickoff();
            this.match.enableAutoRun();
         }

         if (1 == ship.getTeam()) {
            this.match.setActivePiece(ship);
         }

         if (null != ship) {
            if (this.hasFlag(32) && !this.receiver.equals(ship)) {
               return;
            }

            // Bit 524288 means the miss check settled the ball, so the shot clock resets and the
            // taking squad's stats.x counts it.
            if (this.hasFlag(524288)) {
               this.match.hud.resetShotClock();
               this.clearFlag(262144);
               ++ship.squad.stats.x;
            }

            // Clears 524288 and 32, ending any pass.
            this.clearFlag(524320);
            this.setMode((byte)7);
            this.clearFlag(8192);
            ship.setSteering();
            if (1 == ship.getTeam()) {
               this.match.setActivePiece(ship);
            } else {
               this.match.clearFlag(196608);
            }

            ship.squad.match.side = (byte)ship.getTeam();
            ship.resetCounter();
            // During animation the new owner faces its squad position; otherwise it enters state
            // 1.
            if (this.match.isAnimating()) {
               ship.lastAngle = MathUtil.headingOf(ship.squad.position.x - ship.position.x, ship.squad.position.z - ship.position.z);
               this.setMode((byte)7);
            } else {
               ship.setState((byte)1);
            }

            ship.position.set(ship.position.x, 0, ship.position.z);
            if (null == this.previousOwner) {
               this.previousOwner = ship;
            }

            if (!this.match.isAnimating()) {
               ship.squad.prepareRestart();
               ship.squad.getOpponentPlayer(0).squad.prepareKickoff();
            }

            this.match.startPeriodClock();
            if (this.match.isPhase((byte)21)) {
               this.match.enableAutoRun();
               int homeTeam = 2;
               if (3 == this.match.scoreboard.side) {
                  homeTeam = 1;
               }

               if (homeTeam == ship.getTeam()) {
                  this.match.scoreboard.overtime = true;
               } else {
                  this.match.scoreboard.overtime = false;
               }
            }

            this.match.setPhase((byte)12);
         }

         // Auto-run is turned on after a change of team, when there was no previous owner, or in
         // phase 21.
         if (null != this.previousOwner && this.previousOwner.getTeam() != ship.getTeam() || null == this.previousOwner || this.match.isPhase((byte)21)) {
            this.match.enableAutoRun();
         }

         // After a successful take, owner and previousOwner both hold the new ship.
         if (null != ship) {
            this.previousOwner = ship;
         }

      }
   }

   /**
    * Tip-off: the jumping ship does not keep the ball but taps it on to the teammate in slot, who
    * then takes possession as the receiver of a pass.
    */
   public final void catchBy(Ship ship, int slot) {
      // owner must be set first, because pass copies it into previousOwner.
      this.owner = ship;
      this.pass(ship, ship.squad.getPlayer(slot));
   }

   public final void writeState(Camera camera) {
      // The size fields are zeroed before projection, because the camera's results are read back
      // from them.
      this.stateData.sizeX = 0;
      this.stateData.sizeY = 0;
      this.stateData.sizeZ = 0;
      this.stateData.primary.set(this.position);
      camera.project(this.stateData);
      // The camera writes projected values into the size fields. They are read back as x,
      // y and depth.
      this.x = this.stateData.sizeX;
      super.y = this.stateData.sizeY;
      this.depth = this.stateData.sizeZ;
   }

   /**
    * Returns a quarter unit, negative for points at x 0 or below.
    */
   private int sideOffset(Vector3 point) {
      if (0 < point.x) {
         return 16384;
      }
      return -16384;
   }
}
