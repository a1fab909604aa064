/*
 * Runs every moving object as a record whose state integer selects its behaviour. Each frame,
 * update advances one actor, and draw turns its world position into sprite coordinates and paints
 * one of the shared static sprites. collidesWith compares two of those shared sprites, so the
 * outcome depends on where each sprite was last positioned; update therefore repositions some
 * sprites before it tests them. Camera values, the grabbing and splatting flags and the sprites
 * are static, so every actor reads and writes the same copies. loadSprites must run before any
 * update or draw, because it sets scale, unitDivisor and the view sizes that all coordinate
 * conversions use. Actors spawn fireballs and smoke by writing into free slots of
 * GameScreen2.actors.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One class drives every game object: aim cursor, fireballs, chickens, dragon, player, smoke, eggs
 * and splashes. The integer state picks the behaviour in update, paint, currentSprite and
 * collidesWith, and 0 marks a free slot in GameScreen2.actors. World coordinates run 0..4096 on both
 * axes.
 */
public class Actor {
  /**
   * The divisors 18 and 24 in the screen conversions of update and draw are written as literals,
   * so changing these constants alone does not move anything on screen.
   */
  public static final int TILE_WIDTH = 18;
  public static final int TILE_HEIGHT = 24;
  public static final int GRID_CELL = 40;
  /**
   * One generator serves chicken turns, dragon destinations and attacks, and smoke jitter.
   */
  public static Random random = new Random();
  /**
   * Set when the player's grab animation reaches its last frame. While it is true, each chicken's
   * update checks for contact with the player. It is cleared by a catch or when the grab animation
   * has rewound.
   */
  public static boolean grabbing = false;
  /**
   * Direction of the grab animation: false while frameIndex counts up towards the last frame, true
   * while it counts back down.
   */
  public static boolean grabActive = false;
  public boolean facingLeft = false;
  /**
   * While true, updateFlash toggles flashHidden, and draw skips painting the player on hidden
   * frames.
   */
  public boolean flashing = false;
  public boolean flashHidden = false;
  /**
   * Chooses the grass shadow sheet instead of the plain one under every chicken.
   */
  public static boolean grassShadowMode = false;
  /**
   * Set by a fireball touching a chicken. A grilled chicken drops to the ground, is drawn with its
   * own sprite, and restores health when caught.
   */
  public boolean grilled = false;
  public static boolean soundOn = true;
  public static boolean paused = false;
  /**
   * Counts visibility toggles only, not frames.
   */
  public int flashTimer = 0;
  public static int instanceCounter = 0;
  public static final int FRAME_LIMIT = 8;
  /**
   * Values for state. Numbers that have no case in update, draw or collidesWith, such as 42 and
   * 44, leave an actor that neither moves, draws nor collides.
   */
  public static final int STATE_NONE = 0;
  public static final int STATE_AIM = 1;
  public static final int STATE_FIREBALL = 2;
  public static final int STATE_CHICKEN = 3;
  public static final int STATE_DRAGON_HOVER = 10;
  public static final int STATE_DRAGON_FLY = 11;
  public static final int STATE_DRAGON_ATTACK = 12;
  public static final int STATE_DRAGON_FALL = 13;
  public static final int STATE_PLAYER_AIM = 20;
  public static final int STATE_PLAYER_WALK = 21;
  public static final int STATE_PLAYER_SWITCH = 22;
  public static final int STATE_PLAYER_DIE = 23;
  public static final int STATE_PLAYER_GRAB = 26;
  public static final int STATE_SMOKE = 33;
  public static final int STATE_EGG = 40;
  public static final int STATE_EGG_SPLASH = 41;
  public static final int STATE_RESERVED = 42;
  public static final int STATE_MAX = 44;
  /**
   * Read only in STATE_PLAYER_SWITCH: when it equals STATE_PLAYER_AIM the switch ends in walking,
   * and when it equals STATE_PLAYER_WALK it ends in aiming.
   */
  public static int phase = 0;
  /**
   * Chicken movement flags. update handles all four combinations, and a random pick can set both
   * flags at once.
   */
  public boolean flyUp = false;
  public boolean flyDown = false;
  /**
   * Set to 256 by loadSprites. Every world-to-sprite conversion multiplies by it.
   */
  public static int scale;
  /**
   * 1048576 / 256 = 4096, so dividing by it matches the >> 12 used for cameraX.
   */
  public static int unitDivisor;
  public static int pendingCount;
  /**
   * Ground line for chickens: below this y they are airborne and use the fly sheet.
   */
  public static int groundY;
  /**
   * Fraction of the scrollable range chosen by the player or cursor position. Example: with
   * viewWidth 2816, rangeX is 1280, and x 2048 gives 2048 * 1280 >> 12 = 640.
   */
  public static int cameraX;
  public static int cameraY;
  /**
   * Half of the unused world range on each axis, set by centerView.
   */
  public static int offsetX;
  public static int offsetY;
  /**
   * cameraX and cameraY divided by 16 in updateCamera. Only the aim cursor and the dragon subtract
   * them when drawn.
   */
  public static int cameraPxX;
  public static int cameraPxY;
  /**
   * Screen size in world units: 4096 * screenWidth / 256, which is screenWidth * 16.
   */
  public static int viewWidth;
  public static int viewHeight;
  /**
   * Taken from the dragon's health each time an egg hits it.
   */
  public static int eggDamage = 30;
  /**
   * Raised by one each time a grilled chicken pushes the player's health past 100, capped at 9.
   */
  public static int powerLevel = 3;
  public int state;
  public int prevX;
  public int health;
  public int x;
  public int y;
  public int vx;
  public int vy;
  public int spareValue;
  /**
   * Fireball aim point: the player's position at launch, with y moved down 300.
   */
  public int targetX;
  public int targetY;
  /**
   * Per-state counter. Fireballs and eggs count it down, smoke counts it up to 40, and the
   * hovering dragon counts it down before flying off.
   */
  public int timer;
  /**
   * Health the player loses per fireball hit.
   */
  public static int hitPenalty = 5;
  /**
   * A negative nextInt gives a remainder of zero or less, so only non-negative values can equal 2.
   * With 50, a hover frame starts an attack about once in a hundred frames.
   */
  public static int attackChance = 50;
  /**
   * Dragon destination, picked when it starts flying: x in 0..4095, y in 0..2047.
   */
  public int wanderX;
  public int wanderY;
  /**
   * Set when an egg hits the dragon. For a few frames the dragon drops an extra 160 per frame and
   * draws frame 0 of the fall sheet.
   */
  public static boolean splatting = false;
  /**
   * Frame counter shared by the dragon's splat drop and its attack burst.
   */
  public int animStep;
  public int frameIndex;
  /**
   * Paces the grab animation: it steps only on every fourth update.
   */
  public int tickCounter;
  public static int[] frameDelays = {
      4, 5
  };
  public int prevState = 0;
  public static int spareCountA = 0;
  public static int spareCountB = 0;
  /**
   * Three x,y pairs. spawnFireball fills all three with the launch point.
   */
  public int[][] trailPositions = new int[3][2];
  /**
   * One instance per sheet serves every actor that uses it, so each draw sets position, frame and
   * mirroring before painting.
   */
  public static Sprite aimSprite;
  public static Sprite fireballSprite;
  public static Sprite eggSprite;
  public static Sprite eggSplashSprite;
  public static Sprite chickenEatSprite;
  public static Sprite chickenFlySprite;
  public static Sprite chickenShadowSprite;
  public static Sprite grassShadowSprite;
  public static Sprite dragonHoverSprite;
  public static Sprite dragonFlySprite;
  public static Sprite spareSprite;
  public static Sprite dragonFallSprite;
  public static Sprite playerAimSprite;
  public static Sprite playerWalkSprite;
  public static Sprite playerDieSprite;
  public static Sprite playerGrabSprite;
  public static Sprite playerShadowSprite;
  public static Sprite smokeSprite;
  public static Sprite grilledChickenSprite;
  public static int spareTimerA;
  public static int spareTimerB;
  /**
   * Counts the frames in which the aim cursor overlaps the dragon. Above 20, the hovering dragon
   * flies off and the count resets.
   */
  public static int pecks;
  /**
   * Player mode chosen through setAnimState. draw switches on this value rather than on state.
   */
  public int animState;
  /**
   * Dragon sheet selector read by draw. Every dragon transition keeps it equal to state.
   */
  public int drawState;

  /**
   * Loads every sheet and derives the scale values. Sprites that are later drawn with setMirrored
   * also receive their _mir sheet through assignAltFrames.
   */
  public static void loadSprites() {
    scale = 256;
    unitDivisor = 1048576 / scale;
    // Example: a screen 176 pixels wide gives 4096 * 176 / 256 = 2816 world units.
    viewWidth = (4096 * GameCanvas.screenWidth) / scale;
    viewHeight = (4096 * GameCanvas.screenHeight) / scale;
    playerAimSprite = new Sprite(ResourceLoader.getInstance().getSprite("player_aim.s"));
    playerWalkSprite = new Sprite(ResourceLoader.getInstance().getSprite("player_walk.s"));
    playerWalkSprite.assignAltFrames(ResourceLoader.getInstance().getSprite("player_walk_mir.s"));
    playerDieSprite = new Sprite(ResourceLoader.getInstance().getSprite("player_die.s"));
    playerShadowSprite = new Sprite(ResourceLoader.getInstance().getSprite("player_shadow.s"));
    playerGrabSprite = new Sprite(ResourceLoader.getInstance().getSprite("player_grabchicken.s"));
    playerGrabSprite.assignAltFrames(ResourceLoader.getInstance().getSprite("player_grabchicken_mir.s"));
    aimSprite = new Sprite(ResourceLoader.getInstance().getSprite("aim.s"));
    fireballSprite = new Sprite(ResourceLoader.getInstance().getSprite("fireball_big.s"));
    eggSprite = new Sprite(ResourceLoader.getInstance().getSprite("egg.s"));
    eggSplashSprite = new Sprite(ResourceLoader.getInstance().getSprite("egg_splash.s"));
    chickenEatSprite = new Sprite(ResourceLoader.getInstance().getSprite("chicken_eat.s"));
    chickenEatSprite.assignAltFrames(ResourceLoader.getInstance().getSprite("chicken_eat_mir.s"));
    chickenFlySprite = new Sprite(ResourceLoader.getInstance().getSprite("chicken_fly.s"));
    chickenFlySprite.assignAltFrames(ResourceLoader.getInstance().getSprite("chicken_fly_mir.s"));
    chickenShadowSprite = new Sprite(ResourceLoader.getInstance().getSprite("chicken_shadow.s"));
    grassShadowSprite = new Sprite(ResourceLoader.getInstance().getSprite("chickenshadowgrass.s"));
    grilledChickenSprite = new Sprite(ResourceLoader.getInstance().getSprite("grilledchicken.s"));
    dragonHoverSprite = new Sprite(ResourceLoader.getInstance().getSprite("dragon_hover.s"));
    dragonHoverSprite.assignAltFrames(ResourceLoader.getInstance().getSprite("dragon_hover_mir.s"));
    dragonFlySprite = new Sprite(ResourceLoader.getInstance().getSprite("dragon_fly.s"));
    dragonFlySprite.assignAltFrames(ResourceLoader.getInstance().getSprite("dragon_fly_mir.s"));
    dragonFallSprite = new Sprite(ResourceLoader.getInstance().getSprite("dragon_fall.s"));
    smokeSprite = new Sprite(ResourceLoader.getInstance().getSprite("smoke.s"));
  }

  /**
   * Centres the view in the 4096 world. With viewWidth 2816, offsetX is (4096 - 2816) >> 1 = 640.
   */
  public static void centerView() {
    offsetX = (4096 - viewWidth) >> 1;
    offsetY = (4096 - viewHeight) >> 1;
  }

  /**
   * The int field state defaults to STATE_NONE, so a new actor is a free slot.
   */
  public Actor() {
    x = 0;
    y = 0;
  }

  /**
   * Setting STATE_NONE frees the slot for spawnFireball and spawnSmoke. Position, velocity, timer
   * and flags such as grilled keep their old values, so each spawner sets what it needs.
   */
  public void reset() {
    animStep = 0;
    frameIndex = 0;
    state = STATE_NONE;
  }

  /**
   * Clears GameScreen2.player's frame index whatever actor this is called on. In the shown code only the
   * player calls it. animState and state stay equal afterwards.
   */
  public void setAnimState(int newState) {
    GameScreen2.player.frameIndex = 0;
    this.animState = newState;
    state = this.animState;
  }

  /**
   * Clears GameScreen2.dragon's frame index whatever actor this is called on. drawState and state stay
   * equal afterwards.
   */
  public void setDrawState(int newState) {
    GameScreen2.dragon.frameIndex = 0;
    this.drawState = newState;
    state = this.drawState;
  }

  // Blinks the actor on every other frame for a limited time while flashing.
  public void updateFlash() {
    if (GameScreen2.frameCount % 2 == 0 && flashing) {
      if (flashHidden) {
        flashHidden = false;
      } else {
        flashHidden = true;
      }
      // The post-increment compares the old value, so flashing stops on the 42nd toggle, about 84
      // frames, and the player is left visible.
      if (flashTimer++ > 40) {
        flashTimer = 0;
        flashing = false;
        flashHidden = false;
      }
    }
  }

  /**
   * Advances this actor by one frame. Free slots and states without a case do nothing. Several
   * cases change the player, dragon, crosshair, score and actor list through GameScreen2.
   */
  public void update() {
    if (state != STATE_NONE) {
      switch (state) {
        // Aim cursor. It drifts on its velocity and slows through GameScreen2.friction, a 1/256 factor
        // where 256 would keep full speed.
        case STATE_AIM: {
          this.x += vx;
          this.y += vy;
          vx = vx * GameScreen2.friction >> 8;
          vy = vy * GameScreen2.friction >> 8;
          // Speeds under 16 are zeroed so the decay ends. With a friction of 230, 20 becomes 17,
          // then 15, which stops.
          if (Math.abs(vx) < 16) {
            vx = 0;
          }
          if (Math.abs(vy) < 16) {
            vy = 0;
          }
          if (this.x < 0) {
            this.x = 0;
            vx = 0;
          } else if (this.x > 4096) {
            this.x = 4096;
            vx = 0;
          }
          if (this.y < 0) {
            this.y = 0;
            vy = 0;
          } else if (this.y > 3328) {
            this.y = 3328;
            vy = 0;
          }
          int rangeX = 4096 - viewWidth;
          int rangeY = 4096 - viewHeight;
          // The cursor steers the camera only while the player aims; walking, dying and grabbing
          // set the camera from the player instead.
          if (GameScreen2.player.animState == STATE_PLAYER_AIM) {
            cameraX = this.x * rangeX >> 12;
            cameraY = this.y * rangeY / unitDivisor;
          }
          // aimSprite holds the position draw last gave it, so the overlap is tested there.
          if (collidesWith(GameScreen2.dragon)) {
            pecks++;
          }
          break;
        }
        // timer starts at 24 in spawnFireball, so in 24 steps of vx, vy the fireball covers the
        // launch-to-target distance, less the division remainders. Example: from x 1000 to a
        // target at 2200, vx is 1200 / 24 = 50.
        case STATE_FIREBALL:
          timer--;
          this.x += vx;
          this.y += vy;
          if (++frameIndex > fireballSprite.getFrameCount() - 1) {
            frameIndex = 0;
          }
          // Grilling is possible only at timer 3, 2, 1, 0 and -1. collidesWith tests a chicken
          // through chickenEatSprite, the chicken's currentSprite, so that sprite and
          // fireballSprite are moved to this pair's positions first.
          if (timer < 4) {
            for (int idx = 0; idx < GameScreen2.actors.length; idx++) {
              if (GameScreen2.actors[idx].state == STATE_CHICKEN) {
                int chickenX = GameScreen2.actors[idx].x * scale / 18 - cameraX * 16;
                int chickenY = (GameScreen2.actors[idx].y + 1500) * scale / 24 - cameraY * 16;
                chickenEatSprite.setPosition(chickenX, chickenY);
                int fireX = this.x * scale / 18 - cameraX * 16;
                int fireY = this.y * scale / 24 - cameraY * 16;
                fireballSprite.setPosition(fireX, fireY);
                if (collidesWith(GameScreen2.actors[idx]) && !GameScreen2.actors[idx].grilled) {
                  GameScreen2.actors[idx].grilled = true;
                }
              }
            }
          }
          // This is reached on the 25th update. The player is hit only at that moment, unless
          // invincible, and the slot is then freed whether or not there was a hit.
          if (timer < 0) {
            if (collidesWith(GameScreen2.player) && !GameCanvas.invincible) {
              GameScreen2.player.health -= hitPenalty;
              spawnSmoke(this.x + 300, this.y + 100);
            }
            GameScreen2.removeActor(this);
            reset();
          }
          break;
        case STATE_CHICKEN:
          // Roughly one frame in 15 brings a random change: reverse and land, start flyUp, or
          // start flyDown.
          if (Math.abs(random.nextInt()) % 15 == 4) {
            switch (Math.abs(random.nextInt()) % 3) {
              case 0:
                vx *= -1;
                if (vx < 0) {
                  facingLeft = true;
                } else {
                  facingLeft = false;
                }
                flyUp = false;
                flyDown = false;
                break;
              case 1:
                flyUp = true;
                break;
              case 2:
                flyDown = true;
                break;
              default:
                break;
            }
          }
          // A grilled chicken gains 48 of downward speed per frame. Once past the ground it is
          // pinned 85 below groundY every frame.
          if (grilled) {
            vy += 48;
            this.y += vy;
            if (this.y > groundY) {
              this.y = groundY + 85;
            }
          } else if (!flyUp && !flyDown) {
            if (this.y < groundY) {
              this.y += ~vy;
              if (this.y > groundY) {
                this.y = groundY;
              }
              frameIndex = chickenEatSprite.getFrameCount() - 2;
            }
            if (frameIndex != 0) {
              frameIndex--;
            }
            this.x += vx;
          } else if (flyUp && !flyDown) {
            if (this.y < groundY) {
              this.y += ~vy;
              if (this.y > groundY) {
                this.y = groundY;
              }
              frameIndex = chickenEatSprite.getFrameCount() - 2;
            } else if ((GameScreen2.frameCount % 2 == 1 || GameCanvas.tickCount % 2 == 1)
                && ++frameIndex > chickenEatSprite.getFrameCount() - 1) {
              frameIndex = chickenEatSprite.getFrameCount() - 2;
            }
          } else if (!flyUp && flyDown) {
            if ((GameScreen2.frameCount % 2 == 1 || GameCanvas.tickCount % 2 == 1)
                && ++frameIndex > chickenEatSprite.getFrameCount() - 1) {
              frameIndex = chickenEatSprite.getFrameCount() - 2;
            }
            this.x += vx;
            this.y += vy;
            if (this.y < groundY - groundY / 4) {
              flyDown = false;
            }
          } else if (flyUp && flyDown) {
            if (this.y < groundY) {
              this.y += ~vy;
              if (this.y > groundY) {
                this.y = groundY;
              }
              frameIndex = chickenEatSprite.getFrameCount() - 2;
            } else {
              flyUp = false;
              flyDown = false;
            }
          }
          if (this.x < 0) {
            this.x = 0;
          } else if (this.x > 4096) {
            this.x = 4096;
          }
          // collidesWith uses the fly sheet above ground and the eat sheet on it, so the matching
          // sheet is placed here first.
          if (grabbing) {
            int screenX = this.x * scale / 18 - cameraX * 16;
            int screenY = (this.y + 1500) * scale / 24 - cameraY * 16;
            if (this.y < groundY) {
              chickenFlySprite.setPosition(screenX, screenY);
              chickenFlySprite.setMirrored(facingLeft);
            } else {
              chickenEatSprite.setPosition(screenX, screenY);
              chickenEatSprite.setMirrored(facingLeft);
            }
            // A grilled catch adds 18 health and 167 score. Example: health 90 becomes 108, is
            // capped to 100, and powerLevel goes from 3 to 4; at powerLevel 9, 500 more score is
            // added instead. A live catch adds 78, and the first one ends tutorial step 0.
            if (collidesWith(GameScreen2.player)) {
              if (!grilled) {
                GameScreen2.hintVisible = false;
                GameScreen2.catchHintVisible = true;
                GameScreen2.hintMessage = null;
              }
              if (grilled) {
                GameScreen2.player.health += 18;
                GameScreen2.score += 167;
                if (GameScreen2.player.health > 100) {
                  GameScreen2.player.health = 100;
                  powerLevel++;
                  if (powerLevel > 9) {
                    powerLevel = 9;
                    GameScreen2.score += 500;
                  }
                }
              } else {
                GameScreen2.score += 78;
                GameScreen2.bonusTimer = 6;
                if (GameScreen2.tutorialStep == 0) {
                  GameScreen2.messageTimer = 10;
                  GameScreen2.tutorialStep = 1;
                  GameScreen2.hintVisible = false;
                  GameScreen2.catchHintVisible = false;
                  GameScreen2.introVisible = false;
                  GameScreen2.introMessage = null;
                }
              }
              // Clearing the static grabbing flag makes chickens updated later in this frame skip
              // the contact check.
              GameScreen2.chickensLeft--;
              GameScreen2.removeActor(this);
              reset();
              grabbing = false;
            }
          }
          break;
        case STATE_DRAGON_HOVER:
          // The dragon faces left whenever it is more than 200 units right of the player's x minus
          // 200, that is whenever x exceeds player.x - 200.
          if (this.x > GameScreen2.player.x - 200) {
            facingLeft = true;
          } else {
            facingLeft = false;
          }
          if (timer > 0) {
            timer--;
          } else {
            prevState = STATE_DRAGON_HOVER;
            state = STATE_DRAGON_FLY;
            drawState = state;
            frameIndex = 0;
            wanderX = Math.abs(random.nextInt()) % 4096;
            wanderY = Math.abs(random.nextInt()) % 2048;
            vy = 30;
            vx = 30;
          }
          // Heavy pecking or leaving y 0..2048 forces an immediate flight to a new random
          // destination.
          if (pecks > 20 || this.y > unitDivisor / 2 || this.y < 0) {
            state = STATE_DRAGON_FLY;
            prevState = STATE_DRAGON_HOVER;
            drawState = state;
            frameIndex = 0;
            wanderX = Math.abs(random.nextInt()) % 4096;
            wanderY = Math.abs(random.nextInt()) % 2048;
            pecks = 0;
            vy = 30;
            vx = 30;
          }
          if (random.nextInt() % attackChance == 2) {
            state = STATE_DRAGON_ATTACK;
            drawState = state;
            spawnFireball();
          }
          // Gravity adds 8 per frame. On odd frames the wing-beat frame gives 24 of lift, and vy
          // is then clamped: anything under -40 becomes -38, anything over 35 becomes 35.
          vy += 8;
          if (GameScreen2.frameCount % 2 == 1) {
            if (++frameIndex > dragonHoverSprite.getFrameCount() - 1) {
              frameIndex = 0;
            }
            // Wing beat lifts the dragon.
            if (frameIndex == dragonHoverSprite.getFrameCount() - 2) {
              vy -= 24;
            }
            vy--;
          }
          if (vy < -40) {
            vy = -38;
          }
          if (vy > 35) {
            vy = 35;
          }
          this.y += vy;
          // animStep 0..3 each push the dragon 160 further down, 640 in all; at 4 the splat ends
          // without a push.
          if (splatting) {
            if (animStep++ >= 4) {
              splatting = false;
              animStep = 0;
              break;
            }
            this.y += 160;
          }
          break;
        case STATE_DRAGON_FLY:
          // Below y 2048 the dragon loses 5 of vy per frame. Arriving within 40 units of wanderX
          // returns it to hover for 0..99 frames.
          if (this.y > unitDivisor / 2) {
            vy -= 5;
          }
          if (this.x - 40 < wanderX && this.x + 40 > wanderX) {
            state = STATE_DRAGON_HOVER;
            prevState = STATE_DRAGON_FLY;
            drawState = state;
            timer = Math.abs(random.nextInt()) % 100;
            pecks = 0;
            frameIndex = 0;
          }
          // vx is a magnitude clamped before the increment, so the dragon moves at most 61 per
          // frame. The sign comes from whether wanderX lies left or right.
          if (vx > 60) {
            vx = 60;
          }
          if (wanderX < this.x) {
            vx++;
            facingLeft = true;
            this.x -= vx;
          } else if (wanderX > this.x) {
            vx++;
            facingLeft = false;
            this.x += vx;
          }
          if (wanderY > this.y) {
            this.y += 25;
          } else if (wanderY < this.y) {
            // At y 0 or above the top, the dragon steps down instead of up.
            if (this.y > 0) {
              this.y -= 25;
            } else {
              this.y += 25;
            }
          }
          vy += 8;
          if (GameScreen2.frameCount % 2 == 1) {
            if (++frameIndex > dragonHoverSprite.getFrameCount() - 1) {
              frameIndex = 0;
            }
            if (frameIndex == dragonHoverSprite.getFrameCount() - 2) {
              vy -= 40;
            }
            vy--;
          }
          if (vy < -40) {
            vy = -38;
          }
          if (vy > 35) {
            vy = 35;
          }
          // The same four-frame splat drop as in hover, here with the hover sheet reset to frame
          // 0.
          if (splatting) {
            if (animStep++ >= 4) {
              splatting = false;
              animStep = 0;
            } else {
              dragonHoverSprite.setFrame(0);
              this.y += 160;
            }
          }
          this.y += vy;
          break;
        case STATE_DRAGON_ATTACK:
          // For animStep 0..7 a fireball is fired on odd frames. At 8 the dragon returns to hover
          // with pecks at 50, which makes the next hover frame take off.
          if (animStep++ == 8) {
            state = STATE_DRAGON_HOVER;
            drawState = state;
            pecks = 50;
            frameIndex = 0;
            animStep = 0;
          } else if (GameScreen2.frameCount % 2 == 1) {
            spawnFireball();
          }
          this.y -= 3;
          if (this.x > GameScreen2.player.x - 200) {
            facingLeft = true;
            break;
          }
          facingLeft = false;
          break;
        case STATE_DRAGON_FALL:
          // The fall sheet advances on odd frames and holds its last frame. The body accelerates
          // by 24 per frame until y reaches 5500, below the 4096 world edge.
          if (GameScreen2.frameCount % 2 == 1 && ++frameIndex > dragonFallSprite.getFrameCount() - 1) {
            frameIndex = dragonFallSprite.getFrameCount() - 1;
          }
          if (this.y < 5500) {
            vy += 24;
            this.y += vy;
          }
          break;
        case STATE_PLAYER_AIM: {
          updateFlash();
          // Pick the aiming frame from the aim cursor's horizontal column.
          int column = 256 * (scale >> 4) / 8;
          if (GameScreen2.crosshair.x < column) {
            frameIndex = playerAimSprite.getFrameCount() - 1;
            break;
          }
          if (GameScreen2.crosshair.x < column * 2 && GameScreen2.crosshair.x > column) {
            frameIndex = playerAimSprite.getFrameCount() - 2;
            break;
          }
          if (GameScreen2.crosshair.x < column * 3 && GameScreen2.crosshair.x > column * 2) {
            frameIndex = playerAimSprite.getFrameCount() - 3;
            break;
          }
          if (GameScreen2.crosshair.x < column * 4 && GameScreen2.crosshair.x > column * 3) {
            frameIndex = playerAimSprite.getFrameCount() - 4;
            break;
          }
          if (GameScreen2.crosshair.x < column * 5 && GameScreen2.crosshair.x > column * 4) {
            frameIndex = playerAimSprite.getFrameCount() - 5;
            break;
          }
          if (GameScreen2.crosshair.x < column * 6 && GameScreen2.crosshair.x > column * 5) {
            frameIndex = playerAimSprite.getFrameCount() - 6;
            break;
          }
          if (GameScreen2.crosshair.x < column * 7 && GameScreen2.crosshair.x > column * 6) {
            frameIndex = playerAimSprite.getFrameCount() - 7;
            break;
          }
          if (GameScreen2.crosshair.x > column * 7) {
            frameIndex = playerAimSprite.getFrameCount() - 8;
          }
          break;
        }
        case STATE_PLAYER_WALK: {
          updateFlash();
          this.x += vx;
          this.y += vy;
          if (vx < 0) {
            // -1 * friction >> 8 stays -1, because the shift rounds towards minus infinity, so -1
            // is zeroed by hand. A positive 1 decays to 0 on its own. At vx 1 the walk frame does
            // not advance.
            if (vx == -1) {
              vx = 0;
            }
            facingLeft = true;
            if (GameScreen2.frameCount % 2 == 1 && ++frameIndex > playerWalkSprite.getFrameCount() - 1) {
              frameIndex = 0;
            }
          } else if (vx > 1) {
            if (GameScreen2.frameCount % 2 == 1 && ++frameIndex > playerWalkSprite.getFrameCount() - 1) {
              frameIndex = 0;
            }
            facingLeft = false;
          }
          if (this.x < 0) {
            this.x = 0;
            vx = 0;
          } else if (this.x > 4096) {
            this.x = 4096;
            vx = 0;
          }
          vx = vx * GameScreen2.friction >> 8;
          vy = vy * GameScreen2.friction >> 8;
          int rangeX = 4096 - viewWidth;
          int rangeY = 4096 - viewHeight;
          // The camera follows the player, shifted up by 50.
          cameraX = this.x * rangeX >> 12;
          cameraY = this.y * rangeY / unitDivisor - 50;
          break;
        }
        case STATE_PLAYER_SWITCH:
          updateFlash();
          // Every seventh frame the switch completes through setAnimState, which also zeroes
          // frameIndex. On other frames the cursor is pushed: +500 of vy when leaving aim, -100
          // otherwise.
          if (GameScreen2.frameCount % 7 == 0) {
            if (phase == STATE_PLAYER_AIM) {
              state = STATE_PLAYER_WALK;
            }
            if (phase == STATE_PLAYER_WALK) {
              state = STATE_PLAYER_AIM;
            }
            setAnimState(state);
            break;
          }
          if (phase == STATE_PLAYER_AIM) {
            GameScreen2.crosshair.vy += 500;
            break;
          }
          GameScreen2.crosshair.vy -= 100;
          break;
        case STATE_PLAYER_DIE: {
          if (GameScreen2.frameCount % 2 == 1) {
            // Smoke rises every eighth frame, offset 300 right and 1000 down. The death sheet
            // plays once and holds its last frame while the camera keeps following.
            if (GameScreen2.frameCount % 8 == 1) {
              spawnSmoke(this.x + 300, this.y + 1000);
            }
            if (++frameIndex > playerDieSprite.getFrameCount() - 1) {
              frameIndex = playerDieSprite.getFrameCount() - 1;
            }
          }
          int rangeX = 4096 - viewWidth;
          int rangeY = 4096 - viewHeight;
          cameraX = this.x * rangeX >> 12;
          cameraY = this.y * rangeY / unitDivisor - 50;
          break;
        }
        case STATE_PLAYER_GRAB: {
          updateFlash();
          // Both checks run in the same tick, so after the rewind setAnimState zeroes frameIndex
          // and the second check then moves it to 1. With a five-frame sheet, reaching out ends
          // about 20 updates after the grab starts.
          if (++tickCounter % 4 == 0) {
            if (grabActive && --frameIndex < 0) {
              grabbing = false;
              grabActive = false;
              setAnimState(STATE_PLAYER_WALK);
            }
            if (!grabActive && ++frameIndex > playerGrabSprite.getFrameCount() - 1) {
              frameIndex = playerGrabSprite.getFrameCount() - 1;
              grabbing = true;
              grabActive = true;
            }
          }
          int rangeX = 4096 - viewWidth;
          int rangeY = 4096 - viewHeight;
          cameraX = this.x * rangeX >> 12;
          cameraY = this.y * rangeY / unitDivisor - 50;
          break;
        }
        case STATE_SMOKE:
          // Smoke jitters 21 left or right at random each frame and rises 35. The frame advances
          // only when the tick or frame count is 1 mod 8, holding the last frame, and the slot is
          // freed after 40 updates.
          if (Math.abs(random.nextInt()) % 2 == 0) {
            this.x += vx;
          } else {
            this.x -= vx;
          }
          this.y += vy;
          if (timer < 40) {
            timer++;
            if (GameCanvas.tickCount % 8 != 1 && GameScreen2.frameCount % 8 != 1
                || ++frameIndex <= smokeSprite.getFrameCount() - 1) {
              break;
            }
            frameIndex = smokeSprite.getFrameCount() - 1;
            break;
          }
          reset();
          break;
        case STATE_EGG: {
          int extraLift = 0;
          // At timer 18, an egg still rising faster than 77 gets 5 more added to this frame's vy
          // change.
          if (timer == 18 && vy < -77) {
            extraLift = 5;
          }
          timer--;
          // When the timer runs out, the egg sprite is placed at this egg's position and tested
          // against the dragon. A hit spawns a splash offset by half the size difference so it is
          // centred on the egg, and scores 199 plus 4 per level, for example 211 at level 3. The
          // egg is freed hit or miss.
          if (timer < 0) {
            int eggX = this.x * scale / 17 - cameraX * 16;
            int eggY = this.y * scale / 17 - cameraY * 16;
            eggSprite.setPosition(eggX, eggY);
            if (collidesWith(GameScreen2.dragon)) {
              GameScreen2.spawnEffect(this.x, this.y,
                  (eggSplashSprite.getWidth() - eggSprite.getWidth()) / 2,
                  (eggSplashSprite.getHeight() - eggSprite.getHeight()) / 2);
              GameScreen2.dragon.health -= eggDamage;
              splatting = true;
              GameScreen2.score += 199 + GameScreen2.level * 4;
            }
            GameScreen2.removeActor(this);
            reset();
            break;
          }
          this.x += vx;
          this.y += vy;
          // Gravity along the egg's arc comes from the curve table.
          int curveRange = MathUtil.SIN_TABLE.length - MathUtil.SIN_TABLE.length / 4;
          int curveIndex = curveRange * timer / 18;
          if (curveIndex >= curveRange) {
            curveIndex = curveRange - 1;
          }
          int gravity = MathUtil.SIN_TABLE[curveIndex] / 30;
          vy += gravity + extraLift;
          break;
        }
        case STATE_EGG_SPLASH:
          // A splash lasts until the first frame whose count is 1 mod 6, so at most six frames.
          if (GameScreen2.frameCount % 6 == 1) {
            GameScreen2.removeActor(this);
            reset();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Projects world x and y as value * scale / 18 (or / 24 for y) minus camera * 16, or / 17 on
   * both axes for the cursor, eggs and splashes. update must use the same formulas where it places
   * sprites for collision tests. Example: x 1800 with cameraX 640 gives 25600 - 10240 = 15360.
   */
  public void draw(Graphics graphics) {
    switch (state) {
      case STATE_AIM: {
        // The cursor is hidden unless the player is aiming or switching.
        if (GameScreen2.player.animState != STATE_PLAYER_AIM && GameScreen2.player.animState != STATE_PLAYER_SWITCH) {
          break;
        }
        int screenX = x * scale / 17 - cameraX * 16;
        int screenY = y * scale / 17 - cameraY * 16;
        aimSprite.setPosition(screenX - cameraPxX, screenY - cameraPxY);
        aimSprite.paint(graphics);
        break;
      }
      case STATE_FIREBALL: {
        // Every timer band paints frame 0 at the same projected position.
        if (timer > 20) {
          int screenX = x * scale / 18 - cameraX * 16;
          int screenY = y * scale / 24 - cameraY * 16;
          fireballSprite.setPosition(screenX, screenY);
          fireballSprite.setFrame(0);
          fireballSprite.paint(graphics);
          break;
        }
        if (12 < timer) {
          int screenX = x * scale / 18 - cameraX * 16;
          int screenY = y * scale / 24 - cameraY * 16;
          fireballSprite.setPosition(screenX, screenY);
          fireballSprite.setFrame(0);
          fireballSprite.paint(graphics);
          break;
        }
        if (9 < timer) {
          int screenX = x * scale / 18 - cameraX * 16;
          int screenY = y * scale / 24 - cameraY * 16;
          fireballSprite.setPosition(screenX, screenY);
          fireballSprite.setFrame(0);
          fireballSprite.paint(graphics);
          break;
        }
        if (6 < timer) {
          int screenX = x * scale / 18 - cameraX * 16;
          int screenY = y * scale / 24 - cameraY * 16;
          fireballSprite.setPosition(screenX, screenY);
          fireballSprite.setFrame(0);
          fireballSprite.paint(graphics);
          break;
        }
        int screenX = x * scale / 18 - cameraX * 16;
        int screenY = y * scale / 24 - cameraY * 16;
        fireballSprite.setPosition(screenX, screenY);
        fireballSprite.setFrame(0);
        fireballSprite.paint(graphics);
        break;
      }
      case STATE_CHICKEN: {
        int screenX = x * scale / 18 - cameraX * 16;
        int screenY = (y + 1500) * scale / 24 - cameraY * 16;
        // y + 1775 + (groundY - y) reduces to groundY + 1775, so the shadow stays on the ground
        // however high the chicken flies.
        int shadowY = (y + 1775 + (groundY - y)) * scale / 24 - cameraY * 16;
        if (!grassShadowMode) {
          chickenShadowSprite.setPosition(screenX, shadowY);
          chickenShadowSprite.paint(graphics);
        } else {
          grassShadowSprite.setPosition(screenX, shadowY);
          grassShadowSprite.paint(graphics);
        }
        if (grilled) {
          grilledChickenSprite.setPosition(screenX, screenY);
          grilledChickenSprite.setFrame(0);
          grilledChickenSprite.paint(graphics);
          break;
        }
        if (y < groundY) {
          chickenFlySprite.setPosition(screenX, screenY);
          chickenFlySprite.setMirrored(facingLeft);
          chickenFlySprite.setFrame(frameIndex);
          chickenFlySprite.paint(graphics);
          break;
        }
        chickenEatSprite.setPosition(screenX, screenY);
        chickenEatSprite.setMirrored(facingLeft);
        chickenEatSprite.setFrame(frameIndex);
        chickenEatSprite.paint(graphics);
        break;
      }
      case STATE_DRAGON_HOVER:
      case STATE_DRAGON_FLY:
      case STATE_DRAGON_ATTACK:
      case STATE_DRAGON_FALL: {
        int screenX = x * scale / 18 - cameraX * 16;
        int screenY = y * scale / 24 - cameraY * 16;
        // While splatting, the dragon shows fall-sheet frame 0 in any state. The attack state
        // reuses the hover sheet, and the fall sheet is never mirrored.
        if (!splatting) {
          switch (drawState) {
            case STATE_DRAGON_HOVER:
              dragonHoverSprite.setPosition(screenX - cameraPxX, screenY - cameraPxY);
              dragonHoverSprite.setFrame(frameIndex);
              dragonHoverSprite.setMirrored(facingLeft);
              dragonHoverSprite.paint(graphics);
              break;
            case STATE_DRAGON_FLY:
              dragonFlySprite.setPosition(screenX - cameraPxX, screenY - cameraPxY);
              dragonFlySprite.setFrame(frameIndex);
              dragonFlySprite.setMirrored(facingLeft);
              dragonFlySprite.paint(graphics);
              break;
            case STATE_DRAGON_ATTACK:
              dragonHoverSprite.setPosition(screenX - cameraPxX, screenY - cameraPxY);
              dragonHoverSprite.setFrame(frameIndex);
              dragonHoverSprite.setMirrored(facingLeft);
              dragonHoverSprite.paint(graphics);
              break;
            case STATE_DRAGON_FALL:
              dragonFallSprite.setPosition(screenX - cameraPxX, screenY - cameraPxY);
              dragonFallSprite.setFrame(frameIndex);
              dragonFallSprite.paint(graphics);
              break;
            default:
              break;
          }
          break;
        }
        dragonFallSprite.setPosition(screenX - cameraPxX, screenY - cameraPxY);
        dragonFallSprite.setFrame(0);
        dragonFallSprite.paint(graphics);
        break;
      }
      case STATE_PLAYER_AIM:
      case STATE_PLAYER_WALK:
      case STATE_PLAYER_SWITCH:
      case STATE_PLAYER_DIE:
      case STATE_PLAYER_GRAB: {
        int screenX = x * scale / 18 - cameraX * 16;
        // The body is shifted down by a third of the walk sheet's height times scale. When facing
        // left, the shadow moves 300 world units right.
        int screenY = y * scale / 24 - cameraY * 16 + playerWalkSprite.getHeight() / 3 * scale;
        int shadowY = (y + 1100) * scale / 24 - cameraY * 16 + playerWalkSprite.getHeight() / 3 * scale;
        int mirroredShadowX = (x + 300) * scale / 18 - cameraX * 16;
        if (!flashHidden) {
          switch (animState) {
            case STATE_PLAYER_AIM:
            case STATE_PLAYER_SWITCH:
              playerShadowSprite.setPosition(screenX, shadowY);
              playerShadowSprite.paint(graphics);
              playerAimSprite.setPosition(screenX, screenY);
              playerAimSprite.setFrame(frameIndex);
              playerAimSprite.paint(graphics);
              break;
            case STATE_PLAYER_WALK:
              if (facingLeft) {
                playerShadowSprite.setPosition(mirroredShadowX, shadowY);
              } else {
                playerShadowSprite.setPosition(screenX, shadowY);
              }
              playerShadowSprite.paint(graphics);
              playerWalkSprite.setPosition(screenX, screenY);
              playerWalkSprite.setFrame(frameIndex);
              playerWalkSprite.setMirrored(facingLeft);
              playerWalkSprite.paint(graphics);
              break;
            case STATE_PLAYER_DIE:
              playerShadowSprite.setPosition(screenX, shadowY);
              playerShadowSprite.paint(graphics);
              playerDieSprite.setPosition(screenX, screenY);
              playerDieSprite.setFrame(frameIndex);
              playerDieSprite.paint(graphics);
              break;
            case STATE_PLAYER_GRAB:
              if (facingLeft) {
                playerShadowSprite.setPosition(mirroredShadowX, shadowY);
              } else {
                playerShadowSprite.setPosition(screenX, shadowY);
              }
              playerShadowSprite.paint(graphics);
              playerGrabSprite.setPosition(screenX, screenY);
              playerGrabSprite.setFrame(frameIndex);
              playerGrabSprite.setMirrored(facingLeft);
              playerGrabSprite.paint(graphics);
              break;
            default:
              break;
          }
        }
        break;
      }
      case STATE_SMOKE: {
        int screenX = x * scale / 18 - cameraX * 16;
        int screenY = y * scale / 24 - cameraY * 16;
        smokeSprite.setPosition(screenX, screenY);
        smokeSprite.setFrame(frameIndex);
        smokeSprite.paint(graphics);
        break;
      }
      case STATE_EGG: {
        int screenX = x * scale / 17 - cameraX * 16;
        int screenY = y * scale / 17 - cameraY * 16;
        eggSprite.setPosition(screenX, screenY);
        eggSprite.setFrame(0);
        eggSprite.paint(graphics);
        break;
      }
      case STATE_EGG_SPLASH: {
        int screenX = x * scale / 17 - cameraX * 16;
        int screenY = y * scale / 17 - cameraY * 16;
        eggSplashSprite.setPosition(screenX, screenY);
        eggSplashSprite.setFrame(frameIndex);
        eggSplashSprite.paint(graphics);
        break;
      }
      default:
        break;
    }
  }

  /**
   * Divides the camera by 16, since cameraX * 256 >> 12 equals cameraX / 16; 640 becomes 40. It
   * must run after the player or cursor sets cameraX and before draw reads cameraPxX.
   */
  public static void updateCamera() {
    cameraPxX = cameraX * scale >> 12;
    cameraPxY = cameraY * scale >> 12;
  }

  /**
   * Gives the sprite that stands for this actor when it is the target of a collision test.
   * Chickens always give the eat sheet, even when airborne; smoke, splashes and free slots give
   * null.
   */
  public Sprite currentSprite() {
    switch (state) {
      case STATE_AIM:
        return aimSprite;
      case STATE_FIREBALL:
        return fireballSprite;
      case STATE_CHICKEN:
        return chickenEatSprite;
      case STATE_DRAGON_HOVER:
        return dragonHoverSprite;
      case STATE_DRAGON_FLY:
        return dragonFlySprite;
      case STATE_DRAGON_ATTACK:
        return dragonHoverSprite;
      case STATE_DRAGON_FALL:
        return dragonFallSprite;
      case STATE_PLAYER_AIM:
        return playerAimSprite;
      case STATE_PLAYER_WALK:
        return playerWalkSprite;
      case STATE_PLAYER_SWITCH:
        return playerAimSprite;
      case STATE_PLAYER_DIE:
        return playerDieSprite;
      case STATE_PLAYER_GRAB:
        return playerGrabSprite;
      case STATE_EGG:
        return eggSprite;
      default:
        return null;
    }
  }

  /**
   * Tests this actor's own sheet against the other actor's currentSprite, using whatever positions
   * both shared sprites last received. States without a sheet return false.
   */
  public boolean collidesWith(Actor other) {
    switch (state) {
      case STATE_AIM:
        return aimSprite.collidesWith(other.currentSprite());
      case STATE_FIREBALL:
        return fireballSprite.collidesWith(other.currentSprite());
      case STATE_CHICKEN:
        if (y < groundY) {
          return chickenFlySprite.collidesWith(other.currentSprite());
        }
        return chickenEatSprite.collidesWith(other.currentSprite());
      case STATE_DRAGON_HOVER:
        return dragonHoverSprite.collidesWith(other.currentSprite());
      case STATE_DRAGON_FLY:
        return dragonFlySprite.collidesWith(other.currentSprite());
      case STATE_DRAGON_ATTACK:
        return dragonHoverSprite.collidesWith(other.currentSprite());
      case STATE_DRAGON_FALL:
        return dragonFallSprite.collidesWith(other.currentSprite());
      case STATE_PLAYER_AIM:
        return playerAimSprite.collidesWith(other.currentSprite());
      case STATE_PLAYER_WALK:
        return playerWalkSprite.collidesWith(other.currentSprite());
      case STATE_PLAYER_SWITCH:
        return playerAimSprite.collidesWith(other.currentSprite());
      case STATE_PLAYER_DIE:
        return playerDieSprite.collidesWith(other.currentSprite());
      case STATE_PLAYER_GRAB:
        return playerGrabSprite.collidesWith(other.currentSprite());
      case STATE_EGG:
        return eggSprite.collidesWith(other.currentSprite());
      default:
        return false;
    }
  }

  // Launches a fireball from the dragon's mouth towards the player using a free actor slot.
  private void spawnFireball() {
    // Scans from the last slot down to slot 1, so slot 0 is never taken. If no slot is free, no
    // fireball appears.
    for (int idx = GameScreen2.actors.length - 1; idx > 0; idx--) {
      if (GameScreen2.actors[idx].state == STATE_NONE) {
        GameScreen2.actors[idx].state = STATE_FIREBALL;
        // The launch point sits at the dragon's mouth: 170 right of the dragon's x when facing
        // left, 330 when facing right, and 280 below.
        if (facingLeft) {
          GameScreen2.actors[idx].x = GameScreen2.dragon.x + 170;
        } else {
          GameScreen2.actors[idx].x = GameScreen2.dragon.x + 330;
        }
        GameScreen2.actors[idx].y = GameScreen2.dragon.y + 280;
        for (int t = 0; t < trailPositions.length; t++) {
          GameScreen2.actors[idx].trailPositions[t][0] = GameScreen2.actors[idx].x;
          GameScreen2.actors[idx].trailPositions[t][1] = GameScreen2.actors[idx].y;
        }
        GameScreen2.actors[idx].targetX = GameScreen2.player.x;
        GameScreen2.actors[idx].targetY = GameScreen2.player.y + 300;
        // Example: from x 1170 towards a player at 2370, vx is 1200 / 24 = 50, matching the
        // 24-step countdown in update.
        GameScreen2.actors[idx].timer = 24;
        GameScreen2.actors[idx].vx = (GameScreen2.actors[idx].targetX - GameScreen2.actors[idx].x) / GameScreen2.actors[idx].timer;
        GameScreen2.actors[idx].vy = (GameScreen2.actors[idx].targetY - GameScreen2.actors[idx].y) / GameScreen2.actors[idx].timer;
        spawnSmoke(GameScreen2.actors[idx].x, GameScreen2.actors[idx].y);
        return;
      }
    }
  }

  // Puts a smoke puff into the first empty or inactive actor slot.
  private void spawnSmoke(int x, int y) {
    int idx = 0;
    // Takes the first slot that is null or free, counting from 0, and puts a new Actor there
    // instead of reusing the old object. If the array is full, no smoke appears.
    while (idx < GameScreen2.actors.length) {
      if (GameScreen2.actors[idx] != null && GameScreen2.actors[idx].state != STATE_NONE) {
        idx++;
        continue;
      }
      GameScreen2.actors[idx] = new Actor();
      GameScreen2.actors[idx].reset();
      GameScreen2.actors[idx].state = STATE_SMOKE;
      GameScreen2.actors[idx].x = x;
      GameScreen2.actors[idx].y = y;
      // Drift speed for the random left-right jitter, and a rise of 35 per frame.
      GameScreen2.actors[idx].vx = 21;
      GameScreen2.actors[idx].vy = -35;
      return;
    }
  }
}
