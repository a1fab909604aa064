/*
 * Runs one playfield screen as a set of shared static fields. The player walks or switches to
 * aiming a crosshair, drops eggs at a flying actor whose health is shown as a bar, and collects
 * eggs from chickens that spawn at random. reset(boolean) must run before update or paint, because
 * both dereference the player, dragon and crosshair slots it fills. startLevel then sets running
 * so the full per-frame gameplay branch runs. Each frame, update reads keys, advances both actor
 * pools, rolls for new chickens and times banners. paint draws the background, the effects, a
 * redrawn background strip, the actors, the HUD and any pause window, in that order.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen2 extends Widget {
    public static final int TYPE_EMPTY  = 0;
    public static final int TYPE_PLAYER = 1;
    public static final int TYPE_ENEMY  = 2;

    /**
     * 1 shows the wrapped info text. Once the banner timer passes 40, update moves it to 2, so the
     * info shows once per reset.
     */
    public static int screenMode = 0;

    /**
     * Compared with enemyCount in update as maxEnemies >= enemyCount, so a spawn is still allowed
     * at a count of 2 and the count can reach 3.
     */
    public static int maxEnemies = 2;
    public static int enemyCount = 0;
    public static boolean paused = false;
    public static boolean frozen = false;
    public static Random random = new Random();
    public static boolean stageCleared = false;
    public static boolean showGetReady = false;
    public static boolean gameOver = false;
    public static boolean pendingReset = false;
    public static boolean soundEnabled = true;
    public static boolean canFire = true;
    public static boolean noAmmo = false;
    public static boolean ammoPicked = false;
    public static boolean levelStart = false;
    public static boolean roundStarting = false;
    public static boolean running = false;

    /**
     * Counts frames while a timed banner flag is set. update clears the banner and sets this back
     * to 0 once it has passed 40.
     */
    public static int messageTimer = 0;

    // Per-tick velocity factor out of 256 for the walking player and the aim cursor; under 256
    // they glide to a stop.
    public static int friction = 128;

    public static boolean stopped = false;
    public static boolean hintVisible = false;
    public static boolean catchHintVisible = false;
    public static boolean introVisible = false;
    public static String hintMessage;
    public static String introMessage;
    public static int tutorialStep = 0;
    public static int bonusTimer = 0;
    public static int chickensLeft = 0;

    // colors
    public static final int SKY_COLOR = 0x81A7DD;
    public static final int GROUND_COLOR = 0x82D256;

    // sprites
    public static Sprite mountainTile;
    public static Sprite wallTile;
    public static Sprite woodTile;
    public static Sprite playerLifebar;
    public static Sprite dragonLifebar;
    public static Sprite xIcon;
    public static Sprite fontSprite;
    public static Sprite eggSprite;

    /**
     * Four slots. After reset, slot 0 holds the dragon; spawnEffect claims any other slot whose
     * state is STATE_NONE for a splash.
     */
    public static Actor[] effects = {null, null, null, null};
    /**
     * Sixteen slots. reset fixes the crosshair in the last slot and the player in the one before
     * it. Chickens and eggs take whichever STATE_NONE slot a forward scan finds first.
     */
    public static Actor[] actors = {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};

    public static Actor player;
    public static Actor dragon;
    public static Actor crosshair;

    public void reset() {

    }

    // Sprites for the game
    public static void loadSprites() {
        mountainTile = new Sprite(ResourceLoader.getInstance().getSprite("mountain_tile.s"));
        wallTile = new Sprite(ResourceLoader.getInstance().getSprite("wall_tile.s"));
        woodTile = new Sprite(ResourceLoader.getInstance().getSprite("wood_tile.s"));
        playerLifebar = new Sprite(ResourceLoader.getInstance().getSprite("player_lifebar.s"));
        dragonLifebar = new Sprite(ResourceLoader.getInstance().getSprite("dragon_lifebar.s"));
        xIcon = new Sprite(ResourceLoader.getInstance().getSprite("x.s"));
        fontSprite = new Sprite(ResourceLoader.getInstance().getSprite("font.s"));
        eggSprite = new Sprite(ResourceLoader.getInstance().getSprite("egg.s"));
    }

    /**
     * reset(boolean) does not touch this, so it keeps counting across games. Each stage clear
     * raises it, and startLevel turns it into scrollX.
     */
    public static int level = 1;
    public static int lives = 0;
    public static int ammo = 0;
    public static int score = 0;
    public static int cameraX = 0;
    public static int scrollX = 0;

    public static String message;
    public static String[] messageLines;

    /**
     * Copied from GameCanvas.frameTime when a level starts.
     */
    public static long frameTimer = 0;

    /**
     * Frames before another egg may be dropped. dropEgg sets it to 9, and it drops by 1 each
     * running, unpaused frame.
     */
    public static long shotCooldown = 0;

    public static int frameCount = 0;

    public static boolean pauseRequested = false;

    public static int clock = 0;

    /**
     * Rebuilds both pools with new Actor objects and rebinds player, crosshair and dragon to them.
     * It also restores the difficulty values (powerLevel 3, eggDamage 30, attackChance 50,
     * hitPenalty 5) that startLevel and stage clears wear down.
     */
    public static void reset(boolean newGame) {
        screenMode = 0;

        // Each game starts as the first game of a run does.
        gameOver = false;
        running = false;
        stageCleared = false;
        showGetReady = false;
        noAmmo = false;
        ammoPicked = false;
        levelStart = false;
        messageTimer = 0;
        score = 0;
        ammo = 0;
        enemyCount = 0;
        // Serves as the revive count. update spends one per revive, and the HUD draws it as a
        // single font frame.
        Actor.powerLevel = 3;
        Actor.eggDamage = 30;
        Actor.attackChance = 50;
        Actor.hitPenalty = 5;
        Actor.splatting = false;
        Actor.grabbing = false;
        Actor.grabActive = false;

        MenuScreen.frameCounter = 0;

        // spawnEnemy sets this shared ground level to the full unitDivisor again whenever it
        // places a chicken.
        Actor.groundY = Actor.unitDivisor / 2;

        roundStarting = true;

        frozen = false;

        // Every slot is replaced rather than reused, so references from an earlier game point only
        // at discarded objects. The fixed slots are bound again below.
        for (int i = 0; i < actors.length; i++)
        {
            actors[i] = new Actor();
        }

        for (int i = 0; i < actors.length; i++)
        {
            actors[i].reset();
        }

        for (int i = 0; i < effects.length; i++)
        {
            effects[i] = new Actor();
        }

        for (int i = 0; i < effects.length; i++)
        {
            effects[i].reset();
        }

        // crosshair
        actors[actors.length - 1].state = Actor.STATE_AIM;
        actors[actors.length - 1].x = 2048;
        actors[actors.length - 1].y = 2048;

        crosshair = actors[actors.length - 1];

        // player
        actors[actors.length - 2].state = Actor.STATE_PLAYER_WALK;
        actors[actors.length - 2].x = 2048;
        // The player starts 300 units below unitDivisor, in the same units as the crosshair at
        // 2048.
        actors[actors.length - 2].y = Actor.unitDivisor + 300;

        player = actors[actors.length - 2];
        player.setAnimState(Actor.STATE_PLAYER_WALK);

        player.health = 100;

        // The crosshair and player slots already have states here, and the scan for STATE_NONE
        // starts from index 0.
        spawnEnemy();

        // dragon
        effects[0].state = Actor.STATE_DRAGON_HOVER;
        effects[0].x = 0;
        effects[0].y = 5100;
        dragon = effects[0];

        dragon.setDrawState(Actor.STATE_DRAGON_FALL);
        dragon.timer = 8;

        dragon.health = 100;
    }

    /**
     * Starts a stage: ammo goes back to 0 and running becomes true, so update runs the gameplay
     * branch. scrollX is the level times 16, capped at 256; level 3 gives 48, and level 16 or more
     * gives 256.
     */
    public static void startLevel() {
        frameTimer = GameCanvas.frameTime;

        frameCount = 0;

        ammo = 0;

        running = true;

        scrollX = level << 4;
        if (scrollX > 32 * 8) scrollX = 32 * 8;

        dragon.health = 100;
        dragon.setDrawState(Actor.STATE_DRAGON_FLY);
        // The dragon's wander point is two random remainders added together, so x falls in 0 to
        // 5630 and y in 0 to 2047.
        dragon.wanderX = Math.abs(random.nextInt()) % 4096 + Math.abs(random.nextInt()) % 1536;
        dragon.wanderY = Math.abs(random.nextInt()) % 2048;
        dragon.y = Actor.unitDivisor;
        dragon.x = Actor.unitDivisor / 2;

        Actor.soundOn = true;

        // Eggs lose 2 damage each stage, with a floor of 1. From the reset value of 30, the first
        // stage uses 28, and the fifteenth start would reach 0 and is held at 1.
        Actor.eggDamage -= 2;
        if (Actor.eggDamage < 1) { Actor.eggDamage = 1; }
    }

    /**
     * Per-frame step. Death, revive, stage clear and new-stage checks run first, then pause
     * handling, then the actor updates and spawning, then the banner timer.
     */
    public void update() {
        GameCanvas.moveTowardTarget();

        // death and recovery handling
        if (player.health < 0 && player.animState != Actor.STATE_PLAYER_DIE) {
            player.setAnimState(Actor.STATE_PLAYER_DIE);
            if (Actor.powerLevel <= 0) {
                gameOver = true;
            } else {
                showGetReady = true;
            }
        }

        // A release of fire or the left soft key while dead restores the player with full health
        // and spends one powerLevel, even when the game is over. In that case the screen is also
        // finished with setAlive(false).
        if (player.animState == Actor.STATE_PLAYER_DIE && (GameView.getInstance().getReleasedKeys() & GameView.KEY_FIRE) != 0 ||
            player.animState == Actor.STATE_PLAYER_DIE && (GameView.getInstance().getReleasedKeys() & GameView.KEY_SOFT_LEFT) != 0) {

            // Example: with powerLevel at 1, a death shows Get Ready and the revive leaves 0. The
            // next death sets gameOver, and that release drops powerLevel to -1 and ends the
            // screen.
            player.setAnimState(Actor.STATE_PLAYER_WALK);
            Actor.powerLevel--;
            player.health = 100;

            player.flashing = true;

            if (gameOver) {
                setAlive(false);
            } else {
                showGetReady = false;
            }
        }

        // stage clear
        if (dragon.health <= 0 && dragon.drawState != Actor.STATE_DRAGON_FALL) {
            dragon.setDrawState(Actor.STATE_DRAGON_FALL);
            Actor.splatting = false;
            player.setAnimState(Actor.STATE_PLAYER_WALK);
            stageCleared = true;
            level++;
            roundStarting = true;
            Actor.attackChance -= 4;
            if (Actor.attackChance < 3) Actor.attackChance = 3;

            Actor.hitPenalty++;
            if (Actor.hitPenalty > 20) Actor.hitPenalty = 20;
        }

        // new stage from the clear screen
        if (dragon.drawState == Actor.STATE_DRAGON_FALL && (GameView.getInstance().getReleasedKeys() & GameView.KEY_FIRE) != 0 ||
            dragon.drawState == Actor.STATE_DRAGON_FALL && (GameView.getInstance().getReleasedKeys() & GameView.KEY_SOFT_LEFT) != 0) {
            startLevel();
            stageCleared = false;
            roundStarting = false;
            levelStart = true;
            player.setAnimState(Actor.STATE_PLAYER_WALK);
        }

        // pause menu
        if (GameCanvas.paused) {
            MenuScreen.setMenuItems(MenuScreen.pausedMenuKeys);
            MenuScreen.curMenu = 6;
            updateMenu();
        } else {
            MenuScreen.curMenu = 0;
        }

        // The screen is left only after the canvas bars have stopped moving, so the slide finishes
        // before the menu takes over.
        if (pauseRequested && !GameCanvas.isMoving()) {
            this.setAlive(false);
            pauseRequested = false;

            // reset menu state
            MenuScreen.curMenu = 0;
            MenuScreen.transitioning = false;
            MenuScreen.slideProgress = 0;

            MenuScreen.setMenu(1);
        }

        // When not running or while paused, only the player and the camera advance, so chickens,
        // eggs and effects hold still.
        if (running && !GameCanvas.paused) {
            if (shotCooldown > 0) shotCooldown--;

            // Key input is applied only to the slot whose state matches the player's current mode.
            // Every non-null actor is still updated, even while frozen, because frozen only blocks
            // input.
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null) {
                    if (!frozen) {
                        // crosshair
                        if (player.animState == Actor.STATE_PLAYER_AIM && actors[i].state == Actor.STATE_AIM) {
                            // Held directions add 128 to the crosshair's velocity each frame
                            // rather than setting it, so holding a key builds speed.
                            if ((GameView.getInstance().getPressedKeys() & GameView.KEY_RIGHT) != 0) actors[i].vx += 128;
                            if ((GameView.getInstance().getPressedKeys() & GameView.KEY_LEFT) != 0) actors[i].vx -= 128;
                            if ((GameView.getInstance().getPressedKeys() & GameView.KEY_DOWN) != 0) actors[i].vy += 128;
                            if ((GameView.getInstance().getPressedKeys() & GameView.KEY_UP) != 0) actors[i].vy -= 128;

                            // The egg is launched from the player toward the crosshair's current
                            // position.
                            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_FIRE) != 0 ||
                                (GameView.getInstance().getReleasedKeys() & GameView.KEY_SOFT_LEFT) != 0) {
                                // egg
                                dropEgg(actors[i], player);
                            }

                            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_SOFT_RIGHT) != 0) {
                                GameCanvas.setPaused(true);
                            }

                            // canFire stops the KEY_ACTION_5 release from switching modes twice in one
                            // frame. Without it, the crosshair branch would switch to 21 and the
                            // player branch would switch straight back. canFire is set back to
                            // true after the loop.
                            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_ACTION_5) != 0 &&
                                    canFire) {
                                // toggle aiming mode
                                player.setAnimState(Actor.STATE_PLAYER_WALK);
                                player.frameIndex = 0;
                                canFire = false;

                                // Actor.phase is set to the mode being left: aim here, walk in the
                                // branch below.
                                Actor.phase = Actor.STATE_PLAYER_AIM;
                            }
                        }

                        // player
                        if (player.animState == Actor.STATE_PLAYER_WALK && actors[i].state == Actor.STATE_PLAYER_WALK) {
                            if (Actor.grabbing) {
                                Actor.grabbing = false;

                            }

                            // Walking sets velocity outright. Left is -121 instead of -128, so
                            // leftward speed is 7 less than rightward.
                            if ((GameView.getInstance().getPressedKeys() & GameView.KEY_RIGHT) != 0) actors[i].vx = 128;
                            if ((GameView.getInstance().getPressedKeys() & GameView.KEY_LEFT) != 0) actors[i].vx = -128 + 7;

                            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_ACTION_5) != 0 && canFire) {
                                // toggle aiming mode
                                player.setAnimState(Actor.STATE_PLAYER_AIM);
                                player.frameIndex = 0;
                                canFire = false;

                                Actor.phase = Actor.STATE_PLAYER_WALK;

                                // The crosshair jumps to the player, so each aim starts from where
                                // the player stands.
                                crosshair.x = player.x;
                                crosshair.y = player.y;
                            }

                            // In walk mode, fire starts a grab instead of dropping an egg.
                            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_FIRE) != 0 ||
                                (GameView.getInstance().getReleasedKeys() & GameView.KEY_SOFT_LEFT) != 0) {
                                player.setAnimState(Actor.STATE_PLAYER_GRAB);
                            }

                            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_SOFT_RIGHT) != 0) {
                                GameCanvas.setPaused(true);
                            }
                        }
                    }

                    actors[i].update();
                }
            }

            // No null check is made here, because reset fills all four effect slots.
            for (int i = 0; i < effects.length; i++)
            {
                effects[i].update();
            }

            Actor.updateCamera();

            canFire = true;

            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_SOFT_RIGHT) != 0) {
                GameCanvas.setPaused(true);
            }

            // While frozen and the canvas has stopped moving, targetY is pulled back to barsCoveredY.
            if (frozen && !GameCanvas.isMoving()) {
                if (GameCanvas.targetY != GameCanvas.barsCoveredY) GameCanvas.targetY = GameCanvas.barsCoveredY;
            }
        } else {
            player.update();

            Actor.updateCamera();
        }

        // Runs every frame, even while paused or before the level starts. About 1 frame in 90
        // gives remainder 26, and spawnEnemy still needs a free slot.
        if (maxEnemies >= enemyCount && Math.abs(random.nextInt()) % 90 == 26) {
            spawnEnemy();
        }

        // Because of the post-increment, the banner is cleared on the 42nd frame the flag holds:
        // the timer must already read 41. The timer only advances while one of these flags is set.
        // Get Ready, Game Over and round-start banners are not timed here.
        if ((noAmmo ||
            ammoPicked ||
                levelStart ||
                    screenMode == 1) && messageTimer++ > 40) {
            noAmmo = false;
            ammoPicked = false;
            levelStart = false;

            message = null;
            messageLines = null;

            messageTimer = 0;

            if (screenMode == 1) {
                screenMode = 2;
            }
        }

        frameCount++;
    }

    /**
     * Needs ammo above 0 and no cooldown. If no actor slot is free, nothing changes and no ammo is
     * spent.
     */
    public static void dropEgg(Actor target, Actor shooter) {
        if (ammo > 0) {
            if (shotCooldown <= 0) {
                for (int i = 0; i < actors.length; i++) {
                    if (actors[i].state == Actor.STATE_NONE) {
                        actors[i].state = Actor.STATE_EGG;
                        actors[i].x = shooter.x + 80;

                        actors[i].y = shooter.y - 560;

                        actors[i].targetX = target.x;
                        actors[i].targetY = target.y;
                        actors[i].timer = 18;
                        // The egg covers the distance in 18 equal integer steps, so any remainder
                        // is lost. Example: starting at 2128 with a target at 3000 gives 872 / 18
                        // = 48 per step, landing at 2992, 8 short.
                        actors[i].vx = (actors[i].targetX - actors[i].x) / actors[i].timer;
                        actors[i].vy = (actors[i].targetY - actors[i].y) / actors[i].timer;

                        ammo--;

                        shotCooldown = 9;
                    break;
                    }
                }
            }
        } else {
            // With no ammo, the pressed fire only raises the no-ammo banner, which the update
            // timer clears later.
            noAmmo = true;
            message = null;
        }
    }

    /**
     * Called just before an actor leaving play is reset. A chicken leaving play is counted down,
     * and one caught raw gives an egg; the HUD draws ammo with one font frame, so it stops at 9.
     */
    public static void removeActor(Actor actor) {
        if (actor.state == Actor.STATE_CHICKEN) {
            enemyCount--;
            if (!actor.grilled) {
                // At 9 the egg is lost, but ammoPicked is still set, so the pickup banner still
                // shows.
                if (ammo < 9) ammo++;
                ammoPicked = true;
            }
        }
    }

    /**
     * Puts a splash in the first free effect slot, stepped back from (x, y) by the velocity times
     * Actor.scale / 17. When all four slots are busy, no splash appears.
     */
    public static void spawnEffect(int x, int y, int vx, int vy) {
        for (int i = 0; i < effects.length; i++) {
            System.out.println(i);

            if (effects[i].state == Actor.STATE_NONE) {
                effects[i].state = Actor.STATE_EGG_SPLASH;
                effects[i].x = x - vx * Actor.scale / 17;
                effects[i].y = y - vy * Actor.scale / 17;
                break;
            }
        }
    }

    /**
     * Places a chicken in the first free actor slot at x 0 on the ground line, moving right and
     * up. enemyCount rises only when a slot is found. The ground level and shadow mode it sets are
     * shared by all actors.
     */
    public static void spawnEnemy() {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].state == Actor.STATE_NONE) {
                Actor.groundY = Actor.unitDivisor;
                actors[i].state = Actor.STATE_CHICKEN;
                actors[i].grilled = false;
                actors[i].x = 0;
                actors[i].y = Actor.groundY;
                Actor.grassShadowMode = false;
                actors[i].vx = 21;
                actors[i].vy = -16;
                enemyCount++;
                break;
            }
        }
    }

    /**
     * Returns the first non-null slot in STATE_NONE, or null when the pool is full, so callers
     * must check for null.
     */
    public static Actor findFreeActor(Actor[] pool)
    {
        for (int i = 0; i < pool.length; i++)
        {
            if (pool[i] != null && pool[i].state == Actor.STATE_NONE) return pool[i];
        }
        return null;
    }

    /**
     * Draws from left to right: score, ammo and egg icon, dragon bar, revive count, player bar,
     * then at most one centered banner.
     */
    public static void drawHud(Graphics gfx) {
        // Score last aligned
        int scoreX = GameView.screenWidth * 6 / 16;
        String scoreAsStr = "" + score;
        int posX = fontSprite.getWidth();
        // Digits are drawn from last to first. Subtracting 48, the code of '0', turns each
        // character into font frames 0 to 9, and each earlier digit moves left by the font width
        // less 5.
        for (int i = scoreAsStr.length() - 1; i >= 0; i--) {
            fontSprite.setFrame(scoreAsStr.charAt(i) - 48);
            fontSprite.drawFrameAt(gfx, posX - 6 + scoreX, 4);
            posX -= fontSprite.getWidth() - 5;
        }

        // ammo counter and egg icon
        int eggIconX = GameView.screenWidth * 9 / 16;
        // The ammo count is used directly as a font frame, so it relies on removeActor keeping it
        // at 9 or below.
        fontSprite.setFrame(ammo);
        fontSprite.drawFrameAt(gfx, eggIconX, 4);

        int xIconX = eggIconX + (fontSprite.getWidth() - 4);

        xIcon.drawFrameAt(gfx, xIconX, 7);

        eggIconX = xIconX + (xIcon.getWidth() - 2);

        eggSprite.drawFrameAt(gfx, eggIconX, 7);

        // dragon hp bar
        dragonLifebar.setFrame(1);
        dragonLifebar.drawFrameAt(gfx, 2, 2);

        gfx.setClip(2, 2 + dragonLifebar.getHeight() - ((dragonLifebar.getHeight() * dragon.health / 100)), dragonLifebar.getWidth(), dragonLifebar.getHeight());

        dragonLifebar.setFrame(0);
        dragonLifebar.drawFrameAt(gfx, 2, 2);

        gfx.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        int rightOffset = 4;

        // Power counter
        fontSprite.setFrame(Actor.powerLevel);
        fontSprite.drawFrameAt(gfx, GameView.screenWidth - playerLifebar.getWidth() - xIcon.getWidth() - fontSprite.getWidth() + 7 + rightOffset, 4);

        xIconX = GameView.screenWidth - playerLifebar.getWidth() - xIcon.getWidth() + 1 + rightOffset;

        xIcon.drawFrameAt(gfx, xIconX, 7);

        // player hp bar
        playerLifebar.setFrame(1);
        playerLifebar.drawFrameAt(gfx, GameView.screenWidth - dragonLifebar.getWidth() - 2 + rightOffset, 2);

        gfx.setClip(GameView.screenWidth - playerLifebar.getWidth() - 2, 2 + playerLifebar.getHeight() - ((playerLifebar.getHeight() * player.health / 100)), playerLifebar.getWidth() + rightOffset, playerLifebar.getHeight());

        playerLifebar.setFrame(0);
        playerLifebar.drawFrameAt(gfx, GameView.screenWidth - playerLifebar.getWidth() - 5 + rightOffset, 2);

        gfx.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        // centered messages
        gfx.setColor(0xffffff);
        gfx.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // Vertically centered for one line of the large bold font.
        int y = (GameView.screenHeight - gfx.getFont().getHeight()) / 2;

        if (showGetReady) {
            // message is looked up each frame from the state that picks it, so no banner keeps
            // the text of the one before it.
            message = LanguageText.lookup("Game_GetReady");
            int x = (GameView.screenWidth - gfx.getFont().stringWidth(message)) / 2;

            GameView.getInstance().drawShadowedText(gfx, 2, message, x, y, Graphics.LEFT | Graphics.TOP, 0);
        } else
        if (gameOver) {
            message = LanguageText.lookup("Game_GameOver");
            int x = (GameView.screenWidth - gfx.getFont().stringWidth(message)) / 2;

            GameView.getInstance().drawShadowedText(gfx, 2, message, x, y, Graphics.LEFT | Graphics.TOP, 0);
        } else
        if (levelStart) {
            message = LanguageText.lookup("Game_Level");
            int x = (GameView.screenWidth - gfx.getFont().stringWidth(message + " " + level)) / 2;

            GameView.getInstance().drawShadowedText(gfx, 2, message + " " + level, x, y, Graphics.LEFT | Graphics.TOP, 0);
        } else
        if (screenMode == 1) {
            // messageLines is built once and cleared when the message timer expires.
            if (messageLines == null) messageLines = GameView.getInstance().wrapText(LanguageText.lookup("Game_Info"), 2, GameView.screenWidth - 40);

            for (int i = 0; i < messageLines.length; i++) {
                int x = (GameView.screenWidth - gfx.getFont().stringWidth(messageLines[i])) / 2;
                // Info lines are 23 pixels apart, starting 50 above the center line.
                GameView.getInstance().drawShadowedText(gfx, 2, messageLines[i], x, y + (i * 23) - 50, Graphics.LEFT | Graphics.TOP, 0);
            }
        } else
        if (noAmmo) {
            message = LanguageText.lookup("Game_NoAmmo");
            int x = (GameView.screenWidth - gfx.getFont().stringWidth(message)) / 2;

            GameView.getInstance().drawShadowedText(gfx, 2, message, x, y, Graphics.LEFT | Graphics.TOP, 0);
        } else
        if (ammoPicked) {
            message = LanguageText.lookup("Game_AmmoPickup");
            int x = (GameView.screenWidth - gfx.getFont().stringWidth(message)) / 2;

            GameView.getInstance().drawShadowedText(gfx, 2, message, x, y, Graphics.LEFT | Graphics.TOP, 0);
        } else
        if (roundStarting) {
            message = LanguageText.lookup("Game_GetReady");
            int x = (GameView.screenWidth - gfx.getFont().stringWidth(message)) / 2;

            GameView.getInstance().drawShadowedText(gfx, 2, message, x, y, Graphics.LEFT | Graphics.TOP, 0);
        }
    }

    public static void onHit(Actor target) {

    }

    /**
     * Draws a 256-pixel-wide scene: sky over the top 128 rows and grass below it, both shifted by
     * the camera. Then three rows of tiles follow. Each row uses width/256 + 1 tiles, so a 32-wide
     * tile needs 9. Tile positions scale pixel terms by 256, with the rows set at 22000, 56000 and
     * 62000 in that scale, minus the camera.
     */
    private static void drawBackground(Graphics g) {
        // sky
        g.setColor(SKY_COLOR);
        g.fillRect(0, 0, 32 * 8, 128);

        // grass
        g.setColor(GROUND_COLOR);
        g.fillRect(0, 128 - Actor.cameraPxY, 32 * 8, 128);

        int tileCount = (32 * 8) / mountainTile.getWidth() + 1;
        int tileOffset = 5;
        for (int i = 0; i < tileCount; i++) {
            mountainTile.setPosition(-(mountainTile.getWidth() * tileOffset) + i * mountainTile.getWidth() * 256 - (Actor.cameraPxX * 256), 22 * 1000 - (Actor.cameraPxY * 256));
            mountainTile.paint(g);
        }

        tileCount = (32 * 8) / wallTile.getWidth() + 1;
        tileOffset = 2;
        for (int i = 0; i < tileCount; i++) {
            wallTile.setPosition(-(wallTile.getWidth() * tileOffset) + i * wallTile.getWidth() * 256 - (Actor.cameraPxX * 256), 56 * 1000 - (Actor.cameraPxY * 256));
            wallTile.paint(g);
        }

        tileCount = (32 * 8) / woodTile.getWidth() + 1;
        tileOffset = 2;
        for (int i = 0; i < tileCount; i++) {
            woodTile.setPosition(-(woodTile.getWidth() * tileOffset) + i * woodTile.getWidth() * 256 - (Actor.cameraPxX * 256), 62 * 1000 - (Actor.cameraPxY * 256));
            woodTile.paint(g);
        }
    }

    public void paint(Graphics gfx) {
        // Effects are drawn right after the first background so the background strip below can
        // cover their lower part.
        drawBackground(gfx);

        for (int i = 0; i < effects.length; i++) {
            try {
                if (effects[i] != null) effects[i].draw(gfx);
            } catch (Exception e) { System.out.println("fejl i paint backItems: " + e.getMessage()); }
        }

        // redraw the background over the lower clipped strip
        int clipHeight = 197;

        // ~v equals -v-1. With the camera at 0, the strip starts at x -1 and y 213 (273 - 59 - 1)
        // and is 197 high. Effects stay visible only above that line.
        gfx.setClip(0 + ~Actor.cameraPxX, 273 - (256 - clipHeight) + ~Actor.cameraPxY,
                   256, clipHeight);
        gfx.clipRect(0,0,GameView.screenWidth,GameView.screenHeight);

        drawBackground(gfx);

        gfx.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);

        // draw our entities
        for (int i = 0; i < actors.length; i++) {
            // Actors draw in slot order, so the crosshair in the last slot always lands on top of
            // the player and the other actors.
            if (actors[i] != null) actors[i].draw(gfx);
        }

        // hud
        drawHud(gfx);

        GameCanvas.paintBars(gfx);

        if (GameCanvas.paused) {
            // The two tests differ only in layout column 5, so together they draw the window
            // exactly once for any nonzero curMenu.
            if (MenuScreen.menuLayout[MenuScreen.curMenu][5] == 0 && MenuScreen.curMenu != 0) {
                MenuScreen.drawWindow(gfx);
            }

            if (MenuScreen.menuLayout[MenuScreen.curMenu][5] != 0 && MenuScreen.curMenu != 0) {
                MenuScreen.drawWindow(gfx);
            }
        }
    }

    /**
     * Pause-menu step. When a transition is running, it animates the window. When idle and the
     * canvas has stopped moving, it handles select and up/down. The camera is updated either way.
     */
    public void updateMenu() {
        GameCanvas.moveTowardTarget();

        // menu animation update
        if (MenuScreen.transitioning) {
            if (MenuScreen.curMenu != MenuScreen.targetMenu) {
                // When leaving a menu, progress shrinks by 5 until it is at or below 0 and the
                // canvas is still. Then the target becomes current and progress grows back by 5 up
                // to 48.
                MenuScreen.slideProgress -= 5;
                if (MenuScreen.slideProgress <= 0 && !GameCanvas.isMoving()) {
                    MenuScreen.slideProgress = 0;
                    MenuScreen.curMenu = MenuScreen.targetMenu;
                }
            } else {
                if (MenuScreen.slideProgress < 48) {
                    MenuScreen.slideProgress += 5;
                    if (MenuScreen.slideProgress >= 48) {
                        MenuScreen.slideProgress = 48;
                        MenuScreen.transitioning = false;
                    }
                }
            }

            // scale the window width around its center
            MenuScreen.fadeAlpha = 256 - (((48 - MenuScreen.slideProgress) * (48 - MenuScreen.slideProgress)) / 9);

            int baseW = MenuScreen.windowBounds[2] - MenuScreen.windowBounds[0];
            int centerX = MenuScreen.windowBounds[0] + (baseW >> 1);
            int animatedW = (baseW * MenuScreen.fadeAlpha) >> 8;

            MenuScreen.clipBounds[1] = MenuScreen.windowBounds[1];
            MenuScreen.clipBounds[3] = MenuScreen.windowBounds[3];
            MenuScreen.clipBounds[0] = centerX - (animatedW >> 1);
            MenuScreen.clipBounds[2] = centerX + (animatedW >> 1);
        } else if (GameCanvas.isMoving() == false) {
            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_FIRE) != 0 || (GameView.getInstance().getReleasedKeys() & GameView.KEY_SOFT_LEFT) != 0) MenuScreen.selectItem();

            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_UP) != 0) {
                // Selection stays between 0 and one less than the row count in layout column 6.
                MenuScreen.selection[1]--;
                if (MenuScreen.selection[1] < 0) MenuScreen.selection[1] = 0;
            }

            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_DOWN) != 0) {
                MenuScreen.selection[1]++;
                if (MenuScreen.selection[1] >= MenuScreen.menuLayout[MenuScreen.curMenu][6]) MenuScreen.selection[1] = MenuScreen.menuLayout[MenuScreen.curMenu][6] - 1;
            }
        }

        Actor.updateCamera();
    }
}
