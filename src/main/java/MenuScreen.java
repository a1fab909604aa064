/*
 * Runs the title-screen menus: a set of windows that slide open and shut over an animated
 * background. start loads the sprites, measures the on-screen keyboard, clears the menu state and
 * asks for menu 1. update runs once per frame. It steps the open/close animation, and when a
 * window has fully closed it switches curMenu to targetMenu, builds the new content in enterMenu
 * and lays out the window from menuLayout. Otherwise it applies key presses to the selection or
 * scroll position. paint draws the background, chickens, window, head sprites and bars in that
 * order. Nearly all state is static and shared by every method: setMenu only records a target, and
 * the actual switch always happens later, inside update.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Menu numbers index menuLayout, savedSelection and captionKeys. From the branches below, 1 is the
 * main menu, 2 the high-score table, 3 name entry, 4 instructions, 5 credits and 6 the pause menu;
 * menu 0 has no window.
 */
public class MenuScreen extends Widget {
    public static final int SPACING_SMALL = 5;
    public static final int SPACING_LARGE = 5;
    public static final int SPACING_TINY = 3;
    public static final int SPACING_MEDIUM = 8;
    /**
     * Set when the exit action's closing transition finishes, just before the widget is marked not
     * alive.
     */
    public boolean exitChosen = false;
    public static final int CAMERA_SCALE_X = 1536;
    public static final int CAMERA_SCALE_Y = 3072;
    public static final int COLOR_SKY = 8497117;
    public static final int COLOR_GROUND = 8573526;
    public static final int STATE_NONE = 0;
    /**
     * Vertical bob of the scroll arrows, in pixels. drawMenuItems cycles it between 0 and 3, and
     * bobDownward holds the current direction.
     */
    public static int bobCounter = 0;
    public static boolean bobDownward = false;
    /**
     * Pixels, from 0 to 10, by which the two head sprites are pushed outward while a text menu is
     * open; spawnSmoke shifts new smoke left by a scaled share of it.
     */
    public static int slideOffset = 0;
    /**
     * Computed once, when the class is loaded, from the screen height at that moment; it is used
     * only for the smoke start height.
     */
    public static int groundY = GameView.screenHeight - 208;
    public static final int COLOR_RED = 16711680;
    public static final int COLOR_ORANGE = 16733268;
    public static final int COLOR_DARK_RED = 8323072;
    public static final int COLOR_WHITE = 16777215;
    public static final int COLOR_DIRT = 8573526;
    public static final int COLOR_BORDER_LIGHT = 15597568;
    public static final int COLOR_BORDER_DARK = 13369344;
    public static final int COLOR_BLACK = 0;
    public static final int COLOR_TEXT = 16777215;
    public static final int COLOR_TEXT_ORANGE = 16743936;
    public static final int COLOR_SHADOW = 5871632;
    public static final int COLOR_TEXT_BLACK = 0;
    public static final int ALIGN_CENTER = 3;
    public static final int ALIGN_RIGHT = 4;
    /**
     * Count of typed name characters, from 0 to 8; it is also the slot that the next typed
     * character writes into.
     */
    public static int nameLength;
    public static char[] nameChars;
    /**
     * Kept at length 8, with unused slots holding char 0. Only its first nameLength characters are
     * drawn or saved.
     */
    public static StringBuffer nameBuffer;
    public static int lineHeight;
    /**
     * Height of the title strip, lineHeight plus 8. Window heights are the layout body height plus
     * this value.
     */
    public static int headerHeight;
    /**
     * The menu whose window is on screen; targetMenu is the menu being switched to.
     */
    public static int curMenu;
    public static int targetMenu;
    /**
     * 1 starts the game and 2 exits. Either takes effect only when a transition to menu 0
     * finishes, and setMenu clears it for any other target.
     */
    public static int pendingAction;
    public static Random random = new Random();
    /**
     * True from setMenu until the new window's opening animation reaches slideProgress 48.
     */
    public static boolean transitioning;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_ONE = 1;
    public static final int ACTION_TWO = 2;
    public static final int ACTION_THREE = 3;
    public static final int ACTION_FOUR = 4;
    public static final int ACTION_SIX = 6;
    public static final int ACTION_FIVE = 5;
    public static final int LAYOUT_CENTRED = 0;
    public static final int LAYOUT_LEFT = 257;
    public static final int LAYOUT_RIGHT = 258;
    public static final int LAYOUT_TOP = 528;
    public static final int LAYOUT_BOTTOM = 544;
    public static final int LAYOUT_HORIZONTAL = 271;
    public static final int LAYOUT_VERTICAL = 752;
    public static final int PART_NONE = 0;
    public static final int PART_ONE = 1;
    public static final int PART_TWO = 2;
    /**
     * One {column, row} pair per menu row, saved by setMenu when a menu is left and restored in
     * update when layout column 7 is 1.
     */
    public static int[][] savedSelection = {new int[]{0, 0}, new int[]{0, 0}, new int[]{0, 0}, new int[]{0, 0}, new int[]{0, 0}, new int[]{0, 0}, new int[]{0, 0}, new int[]{0, 0}};
    public static String title = null;
    public static String[] menuItems = null;
    public static int[] itemWidths = null;
    /**
     * Element 0 is the selected keyboard column in name entry; element 1 is the selected item row.
     */
    public static int[] selection = {0, 0};
    /**
     * Window rectangle as left, top, right, bottom, computed in update each time a menu is
     * entered.
     */
    public static int[] windowBounds = {0, 0, 0, 0};
    /**
     * The window rectangle narrowed around its centre by fadeAlpha during animation; drawWindow
     * and drawMenuItems clip to it.
     */
    public static int[] clipBounds = {0, 0, 0, 0};
    public static int contentHeight;
    /**
     * Pixels by which content is shifted up inside the window; negative values push it down.
     * scrollTarget is where it eases towards, and scrollMax is its lower limit.
     */
    public static int scrollOffset = 0;
    public static int scrollTarget = 0;
    public static int scrollMax = 0;
    /**
     * True when content fits the window. Arrows are then hidden and the view does not follow the
     * selection.
     */
    public static boolean noScroll = true;
    /**
     * Animation step, from 0 (closed) to 48 (open), moved 5 per frame.
     */
    public static int slideProgress;
    /**
     * Blend weight, from 0 to 256, derived from slideProgress. It drives both the clip width and
     * the fade from the ground colour.
     */
    public static int fadeAlpha;
    public static int spareValue;
    public static final int MODE_MENU = 0;
    public static final int MODE_GAME = 1;
    public static final int MODE_NAME = 2;
    /**
     * Columns per menu: 0 body width, 1 body height, 2 and 3 x and y offsets, 4 alignment flags, 5
     * a flag tested in paint, 6 item count (0 means free-scrolling content), and 7 selection mode
     * (1 restores the saved selection, 2 draws no highlight colours).
     */
    public static int[][] menuLayout = {new int[]{0, 0, 0, 0, 0, 0, 0, 0}, new int[]{100, 105, 0, 25, 0, 0, 5, 1}, new int[]{110, 80, 0, 25, 0, 1, 0, 1}, new int[]{140, 36, 0, 25, 0, 1, 0, 0}, new int[]{120, 80, 0, 20, 0, 1, 0, 2}, new int[]{120, 80, 0, 20, 0, 1, 0, 2}, new int[]{120, 100, 0, 0, 0, 0, 2, 1}, new int[]{90, 110, 0, 0, 0, 1, 2, 0}};
    public static String[] captionKeys = {null, "Cap_MainMenu", "Cap_Highscore", "Cap_EnterHighscore", "Cap_Instructions", "Cap_Credits", "Cap_Paused"};
    public static String[] mainMenuKeys = {"MenuMain_Play", "MenuMain_Highscore", "MenuMain_Instructions", "MenuMain_Credits", "MenuMain_Exit"};
    public static String[] pausedMenuKeys = {"MenuPaused_Resume", "MenuPaused_Exit"};
    public static int frameCounter = 0;
    /**
     * Smoke slots, where null or STATE_NONE marks a free slot. The loops over leftActors also
     * index rightActors, so both arrays need the same length.
     */
    public static Actor[] leftActors = {null, null, null, null, null, null};
    public static Actor[] rightActors = {null, null, null, null, null, null};
    public static Actor[] chickenActors = {null, null, null, null};
    public static int scrollX;
    public static int scrollY;
    public static int cursorTimer;
    /**
     * The two last entries are not letters: '~' is the delete key and 127 is the end key, drawn
     * with the deleteLabel and endLabel texts.
     */
    public static char[] keyboardChars = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '~', 127};
    public static String deleteLabel;
    public static String endLabel;
    /**
     * Pixel width and x offset of each keyboard entry within one horizontal strip, filled in
     * start; totalTextWidth is the strip's full length.
     */
    public static int[] charWidths = null;
    public static int[] charOffsets = null;
    public static int totalTextWidth;
    public int ownCounter = 0;
    public static Sprite arrowSprite;
    public static Sprite mountainTile;
    public static Sprite wallTile;
    public static Sprite woodTile;
    public static Sprite dragonHeadSprite;
    public static Sprite slayerHeadSprite;
    public static Sprite logoSprite;

    /**
     * Prepares the menu screen: it sizes the bar grid from the screen height, loads the menu
     * sprites, measures the keyboard strip, places the camera and starts the transition to the
     * main menu.
     */
    public void start(boolean flag) {
        GameCanvas.screenWidth = GameView.screenWidth;
        GameCanvas.screenHeight = GameView.screenHeight;
        GameCanvas.barCount = GameCanvas.screenHeight / GameCanvas.ROW_HEIGHT;
        GameCanvas.barsCoveredY = GameCanvas.barCount + GameCanvas.ROW_HEIGHT;
        GameCanvas.scrollY = GameCanvas.barsCoveredY;
        GameCanvas.targetY = 0;
        // Actor sprites are loaded only on the first start; the shared flag stops later starts
        // from loading them again.
        if (!DragonSlayerJR.initialized) {
            Actor.loadSprites();
            DragonSlayerJR.initialized = true;
        }
        arrowSprite = new Sprite(ResourceLoader.getInstance().getSprite("menuarrows.s"));
        mountainTile = new Sprite(ResourceLoader.getInstance().getSprite("mountain_tile.s"));
        woodTile = new Sprite(ResourceLoader.getInstance().getSprite("wood_tile.s"));
        wallTile = new Sprite(ResourceLoader.getInstance().getSprite("wall_tile.s"));
        dragonHeadSprite = new Sprite(ResourceLoader.getInstance().getSprite("menu_dragon_head.s"));
        slayerHeadSprite = new Sprite(ResourceLoader.getInstance().getSprite("menu_slayer_head.s"));
        logoSprite = new Sprite(ResourceLoader.getInstance().getSprite("menu_logo.s"));
        initChickens();
        deleteLabel = LanguageText.lookup("MenuHighscore_DEL");
        endLabel = LanguageText.lookup("MenuHighscore_END");
        charWidths = new int[keyboardChars.length];
        charOffsets = new int[keyboardChars.length];
        nameChars = new char[8];
        nameBuffer = new StringBuffer(8);
        nameBuffer.setLength(8);
        // Each entry's offset is the sum of all earlier widths plus a 3-pixel gap after each. For
        // example, widths 7 and 6 for A and B give offsets 0 and 10, and C starts at 19.
        int offset = 0;
        for (int index = 0; index < keyboardChars.length; index++) {
            Font font = MathUtil.getFont(0);
            char ch = keyboardChars[index];
            // Letters sort below '~', so they use their glyph width. The delete and end entries
            // use the width of their label text instead.
            if (ch < '~') {
                charWidths[index] = font.charWidth(keyboardChars[index]);
            } else if (ch == '~') {
                charWidths[index] = font.stringWidth(deleteLabel);
            } else {
                charWidths[index] = font.stringWidth(endLabel);
            }
            charOffsets[index] = offset;
            offset += charWidths[index] + 3;
        }
        totalTextWidth = offset;
        // cameraX becomes half the spare width: 2048/4096 of widthSpan. For example, a view width
        // of 176 gives 3920 and a cameraX of 1960. cameraY is the spare height scaled by 4096 and
        // divided by unitDivisor. update overwrites both on every frame.
        int widthSpan = 4096 - Actor.viewWidth;
        int heightSpan = 4096 - Actor.viewHeight;
        Actor.cameraX = (2048 * widthSpan) >> 12;
        Actor.cameraY = heightSpan * 4096;
        Actor.cameraY /= Actor.unitDivisor;
        // curMenu must be 0 with transitioning false, or setMenu would refuse the request: its
        // guard always accepts while curMenu is 0.
        curMenu = 0;
        transitioning = false;
        slideProgress = 0;
        if (GameCanvas.everShown) {
            GameCanvas.everShown = false;
            setMenu(1);
        } else {
            setMenu(1);
        }
        setMenu(1);
        // lineHeight and headerHeight only need to be ready before the first transition completes
        // in update, which is where they are first used for layout.
        lineHeight = MathUtil.getFont(0).getHeight();
        Actor.centerView();
        Actor.updateCamera();
        headerHeight = lineHeight + 8;
    }

    /**
     * Per-frame logic. While transitioning, it animates and, on arrival, switches menus. Otherwise
     * it reads keys for the current menu. Both paths then update the camera and actors, and may
     * spawn smoke.
     */
    public void update() {
        Actor.cameraX = 0;
        Actor.cameraY = 500;
        GameCanvas.moveTowardTarget();
        if (transitioning) {
            // Closing phase: the old window shrinks, and the switch waits until slideProgress
            // reaches 0 and GameCanvas reports no movement. From 48 this takes 10 frames: 43, 38,
            // and so on down to -2, which is clamped to 0.
            if (curMenu != targetMenu) {
                slideProgress -= 5;
                if (slideProgress <= 0 && !GameCanvas.isMoving()) {
                    slideProgress = 0;
                    curMenu = targetMenu;
                    // The selection is set before enterMenu because enterMenu positions the scroll
                    // from selection[1].
                    if (menuLayout[curMenu][7] == 1) {
                        selection[0] = savedSelection[curMenu][0];
                        selection[1] = savedSelection[curMenu][1];
                    } else {
                        selection[1] = 0;
                        selection[0] = 0;
                    }
                    enterMenu(curMenu);
                    // Keyboard scroll is set after enterMenu, which resets scrollOffset to -2. It
                    // is placed so the selected key's midpoint sits at the window centre with no
                    // easing, and the name is cleared to eight empty slots.
                    if (curMenu == 3) {
                        scrollTarget = charOffsets[selection[0]] + (charWidths[selection[0]] >> 1);
                        scrollOffset = scrollTarget;
                        nameLength = 0;
                        for (int index = 0; index < 8; index++) {
                            nameChars[index] = '.';
                            nameBuffer.setCharAt(index, (char) 0);
                        }
                    }
                    if (pendingAction == 0) {
                        // Layout column 4 holds alignment flags: LAYOUT_HORIZONTAL masks the
                        // horizontal part and LAYOUT_VERTICAL the vertical part; zero means centred.
                        int horizontalAlign = menuLayout[curMenu][4] & LAYOUT_HORIZONTAL;
                        int verticalAlign = menuLayout[curMenu][4] & LAYOUT_VERTICAL;
                        if (horizontalAlign != 0) {
                            if (horizontalAlign == LAYOUT_LEFT) {
                                windowBounds[0] = menuLayout[curMenu][2];
                                windowBounds[2] = windowBounds[0] + menuLayout[curMenu][0];
                            } else if (horizontalAlign == LAYOUT_RIGHT) {
                                windowBounds[2] = GameCanvas.screenWidth - menuLayout[curMenu][2];
                                windowBounds[0] = windowBounds[2] - menuLayout[curMenu][0];
                            }
                        } else {
                            // Centred case. For example, on a 176-pixel-wide screen a 100-wide
                            // window starts at (176-100)>>1 = 38 plus the x offset, and ends 100
                            // pixels later.
                            windowBounds[0] = (GameCanvas.screenWidth - menuLayout[curMenu][0]) >> 1;
                            windowBounds[0] = windowBounds[0] + menuLayout[curMenu][2];
                            windowBounds[2] = windowBounds[0] + menuLayout[curMenu][0];
                        }
                        if (verticalAlign != 0) {
                            if (verticalAlign == LAYOUT_TOP) {
                                windowBounds[1] = menuLayout[curMenu][3];
                                windowBounds[3] = windowBounds[1] + menuLayout[curMenu][1] + headerHeight;
                            } else if (verticalAlign == LAYOUT_BOTTOM) {
                                windowBounds[3] = GameCanvas.screenHeight - menuLayout[curMenu][3];
                                windowBounds[1] = windowBounds[3] - (menuLayout[curMenu][1] + headerHeight);
                            }
                        } else {
                            // The vertical span includes the header. For example, a 208-pixel
                            // screen, body height 105, headerHeight 21 and y offset 25 give a top
                            // of ((208-126)>>1)+25 = 66 and a bottom of 192.
                            windowBounds[1] = (GameCanvas.screenHeight - (menuLayout[curMenu][1] + headerHeight)) >> 1;
                            windowBounds[1] = windowBounds[1] + menuLayout[curMenu][3];
                            windowBounds[3] = windowBounds[1] + menuLayout[curMenu][1] + headerHeight;
                        }
                    } else {
                        // Non-zero actions skip layout entirely, because the target is menu 0 and
                        // the screen is being left.
                        if (pendingAction == 1) {
                            GameView.showLoadingText = true;
                            GameView.getInstance().repaint();
                            setAlive(false);
                        }
                        if (pendingAction == 2) {
                            this.exitChosen = true;
                            setAlive(false);
                        }
                    }
                }
            } else if (slideProgress < 48) {
                slideProgress += 5;
                if (slideProgress >= 48) {
                    slideProgress = 48;
                    transitioning = false;
                }
            }
            // Ease curve from 0 at slideProgress 0 to 256 at 48. For example, at 24 it gives 256 -
            // 576/9 = 192.
            fadeAlpha = 256 - (((48 - slideProgress) * (48 - slideProgress)) / 9);
            int fullWidth = windowBounds[2] - windowBounds[0];
            int centerX = windowBounds[0] + (fullWidth >> 1);
            // Clip width scales with fadeAlpha around the window centre. For example, a 100-wide
            // window at alpha 192 shows 75 pixels, from centre-37 to centre+37.
            int visibleWidth = (fullWidth * fadeAlpha) >> 8;
            clipBounds[1] = windowBounds[1];
            clipBounds[3] = windowBounds[3];
            clipBounds[0] = centerX - (visibleWidth >> 1);
            clipBounds[2] = centerX + (visibleWidth >> 1);
        } else if (!GameCanvas.isMoving()) {
            // Fire and the left soft key select, the right soft key goes back; all input is ignored
            // while the bars are still moving.
            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_FIRE) != 0 || (GameView.getInstance().getReleasedKeys() & GameView.KEY_SOFT_LEFT) != 0) {
                selectItem();
            }
            if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_SOFT_RIGHT) != 0) {
                goBack();
            }
            if (curMenu != 3) {
                // Item menus move the selection one row per key release, clamped to the range from
                // 0 to count-1, without wrapping.
                if (menuLayout[curMenu][6] != 0) {
                    if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_UP) != 0) {
                        selection[1] = selection[1] - 1;
                        if (selection[1] < 0) {
                            selection[1] = 0;
                        }
                    }
                    if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_DOWN) != 0) {
                        selection[1] = selection[1] + 1;
                        if (selection[1] >= menuLayout[curMenu][6]) {
                            selection[1] = menuLayout[curMenu][6] - 1;
                        }
                    }
                } else {
                    // Text menus scroll 5 pixels per frame while the key is held, and stop at -2
                    // at the top.
                    if ((GameView.getInstance().getPressedKeys() & GameView.KEY_UP) != 0) {
                        scrollOffset -= 5;
                        if (scrollOffset < -2) {
                            scrollOffset = -2;
                        }
                    }
                    if ((GameView.getInstance().getPressedKeys() & GameView.KEY_DOWN) != 0) {
                        scrollOffset += 5;
                        // Text that fits gives a scroll limit under -2; it stays at the top.
                        if (scrollOffset > scrollMax + 0) {
                            scrollOffset = Math.max(scrollMax + 0, -2);
                        }
                    }
                }
                // Keeps the selected row visible. If its top is above the view, the target is that
                // top; if its bottom is past the body height less 2, the target aligns that
                // bottom. For example, lineHeight 15, body 80 and row 6 give a bottom of 105 and a
                // target of 27. The offset then halves its distance to the target each frame: 13,
                // 20, 23 and so on.
                if (!noScroll && menuLayout[curMenu][6] != 0) {
                    int itemTop = selection[1] * (lineHeight + 0);
                    int itemBottom = (selection[1] + 1) * (lineHeight + 0);
                    if (itemTop < scrollOffset + 0) {
                        scrollTarget = itemTop - 0;
                    } else if (itemBottom > (scrollOffset + menuLayout[curMenu][1]) - 2) {
                        scrollTarget = itemBottom - (menuLayout[curMenu][1] - 2);
                    }
                    scrollOffset = (scrollTarget + scrollOffset) >> 1;
                }
            } else if (curMenu != 2) {
                // Name-entry keys wrap around at both ends of the strip, and the strip eases
                // halfway towards centring the selected key each frame.
                if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_LEFT) != 0) {
                    selection[0]--;
                    if (selection[0] < 0) {
                        selection[0] = keyboardChars.length - 1;
                    }
                }
                if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_RIGHT) != 0) {
                    selection[0]++;
                    if (selection[0] > keyboardChars.length - 1) {
                        selection[0] = 0;
                    }
                }
                scrollTarget = charOffsets[selection[0]] + (charWidths[selection[0]] >> 1);
                scrollOffset = (scrollTarget + scrollOffset) >> 1;
            } else {
                if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_UP) != 0) {
                    selection[1] = selection[1] - 1;
                    if (selection[1] < 0) {
                        selection[1] = 0;
                    }
                }
                if ((GameView.getInstance().getReleasedKeys() & GameView.KEY_DOWN) != 0) {
                    selection[1] = selection[1] + 1;
                    if (selection[1] >= menuLayout[curMenu][6]) {
                        selection[1] = menuLayout[curMenu][6] - 1;
                    }
                }
            }
        }
        Actor.updateCamera();
        updateActors();
        frameCounter++;
        // nextInt may be negative, so the remainder runs from -5 to 5. A value of 1 comes up on
        // roughly one frame in twelve.
        if (random.nextInt() % 6 == 1) {
            spawnSmoke();
        }
    }

    /**
     * Advances every occupied smoke slot and all chicken actors; free slots are skipped.
     */
    public void updateActors() {
        for (int index = 0; index < leftActors.length; index++) {
            if (leftActors[index] != null && leftActors[index].state != Actor.STATE_NONE) {
                leftActors[index].update();
            }
            if (rightActors[index] != null && rightActors[index].state != Actor.STATE_NONE) {
                rightActors[index].update();
            }
        }
        for (int index = 0; index < chickenActors.length; index++) {
            // Chicken actors are created in initChickens and are assumed non-null here.
            chickenActors[index].update();
        }
    }

    /**
     * Eases the head sprites outward by 2 pixels per frame on menus 2, 4 and 5, and back inward
     * elsewhere. It draws the slayer head at the bottom right, the dragon head at the bottom left
     * and the logo centred 12 pixels from the top, then the smoke.
     */
    public void drawSprites(Graphics graphics) {
        if (curMenu == 4 || curMenu == 2 || curMenu == 5) {
            if (slideOffset < 10) {
                slideOffset += 2;
            }
        } else if (slideOffset > 0) {
            slideOffset -= 2;
        }
        slayerHeadSprite.drawFrameAt(graphics, (GameView.screenWidth - slayerHeadSprite.getWidth()) + slideOffset, GameView.screenHeight - slayerHeadSprite.getHeight());
        dragonHeadSprite.drawFrameAt(graphics, 0 - slideOffset, GameView.screenHeight - dragonHeadSprite.getHeight());
        logoSprite.drawFrameAt(graphics, (GameView.screenWidth - logoSprite.getWidth()) / 2, 12);
        for (int index = 0; index < leftActors.length; index++) {
            if (leftActors[index] != null && leftActors[index].state != Actor.STATE_NONE) {
                leftActors[index].draw(graphics);
            }
            if (rightActors[index] != null && rightActors[index].state != Actor.STATE_NONE) {
                rightActors[index].draw(graphics);
            }
        }
    }

    /**
     * Draw order sets layering: background, chickens, window and text, heads with logo and smoke,
     * and finally the bars over everything.
     */
    public void paint(Graphics graphics) {
        GameView.getInstance().setFontIndex(graphics, 0);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(0, 0, GameView.screenWidth * 3, GameView.screenHeight * 3);
        drawBackground(graphics);
        for (int index = 0; index < chickenActors.length; index++) {
            chickenActors[index].draw(graphics);
        }
        // Together these two checks draw the window for every menu except 0, whatever the value of
        // column 5.
        if (menuLayout[curMenu][5] == 0 && curMenu != 0) {
            drawWindow(graphics);
        }
        if (menuLayout[curMenu][5] != 0 && curMenu != 0) {
            drawWindow(graphics);
        }
        drawSprites(graphics);
        GameCanvas.paintBars(graphics);
    }

    /**
     * Fills a 256 by 128 sky, then ground from y 128 shifted by the camera, then three rows of
     * repeated tiles. Each row has one more tile than fits in 256 pixels, to cover a partial tile
     * at the edge. For example, a 32-wide mountain tile gives 9 tiles, with tile 1 at
     * (8192-160)/256, about 31.4 pixels, when cameraPxX is 0.
     */
    private static void drawBackground(Graphics graphics) {
        graphics.setColor(COLOR_SKY);
        graphics.fillRect(0, 0, 256, 128);
        graphics.setColor(COLOR_GROUND);
        graphics.fillRect(0, 128 - Actor.cameraPxY, 256, 128);
        // Tile positions are in 8.8 fixed point
        int mountainCount = (256 / mountainTile.getWidth()) + 1;
        for (int tile = 0; tile < mountainCount; tile++) {
            mountainTile.setPosition(((tile * mountainTile.getWidth()) << 8) - (mountainTile.getWidth() * 5) - (Actor.cameraPxX << 8), 22000 - (Actor.cameraPxY << 8));
            mountainTile.paint(graphics);
        }
        int wallCount = (256 / wallTile.getWidth()) + 1;
        for (int tile = 0; tile < wallCount; tile++) {
            wallTile.setPosition(((tile * wallTile.getWidth()) << 8) - (wallTile.getWidth() * 2) - (Actor.cameraPxX << 8), 56000 - (Actor.cameraPxY << 8));
            wallTile.paint(graphics);
        }
        int woodCount = (256 / woodTile.getWidth()) + 1;
        for (int tile = 0; tile < woodCount; tile++) {
            woodTile.setPosition(((tile * woodTile.getWidth()) << 8) - (woodTile.getWidth() * 2) - (Actor.cameraPxX << 8), 62000 - (Actor.cameraPxY << 8));
            woodTile.paint(graphics);
        }
    }

    /**
     * Creates chickens only in empty slots, so calling start again keeps existing chickens. Each
     * one starts at x 0 on the shared ground level, moving with velocity 21 and -16.
     */
    public static void initChickens() {
        for (int index = 0; index < chickenActors.length; index++) {
            if (chickenActors[index] == null) {
                chickenActors[index] = new Actor();
                chickenActors[index].reset();
                // groundY and grassShadowMode are static on Actor, so every chicken shares these
                // values.
                Actor.groundY = Actor.unitDivisor / 2;
                chickenActors[index].state = Actor.STATE_CHICKEN;
                chickenActors[index].x = 0;
                chickenActors[index].y = Actor.groundY;
                Actor.grassShadowMode = true;
                chickenActors[index].vx = 21;
                chickenActors[index].vy = -16;
            }
        }
    }

    /**
     * Fills at most one free smoke slot per call, checking the left slot and then the right slot
     * at each index in turn. If all twelve are busy, nothing spawns. Spawn x shifts left by
     * slideOffset scaled by Actor.scale/15, and y depends on groundY.
     */
    public static void spawnSmoke() {
        int index = 0;
        while (index < leftActors.length) {
            if (leftActors[index] == null || leftActors[index].state == Actor.STATE_NONE) {
                leftActors[index] = new Actor();
                leftActors[index].reset();
                leftActors[index].state = Actor.STATE_SMOKE;
                leftActors[index].x = 150 - ((slideOffset * Actor.scale) / 15);
                leftActors[index].y = 4860 + ((groundY * Actor.scale) / 10);
                leftActors[index].vx = 21;
                leftActors[index].vy = -35;
                return;
            } else if (rightActors[index] == null || rightActors[index].state == Actor.STATE_NONE) {
                rightActors[index] = new Actor();
                rightActors[index].reset();
                rightActors[index].state = Actor.STATE_SMOKE;
                rightActors[index].x = 295 - ((slideOffset * Actor.scale) / 15);
                rightActors[index].y = 5085 + ((groundY * Actor.scale) / 10);
                rightActors[index].vx = 21;
                rightActors[index].vy = -35;
                return;
            } else {
                index++;
            }
        }
    }

    /**
     * Requests a menu change but does not perform it: update switches once the closing animation
     * ends. A request is accepted when it names a new target and no transition is running, or at
     * any time while curMenu is 0. Numbers above 6 are ignored.
     */
    public static void setMenu(int menu) {
        System.out.println("Trying menu: " + menu);
        if ((menu != targetMenu && !transitioning) || curMenu == 0) {
            if (menu <= 6) {
                System.out.println("curMenu set to: " + menu);
                // Saving happens here, before targetMenu changes, so the pair is stored under the
                // menu being left.
                savedSelection[curMenu][0] = selection[0];
                savedSelection[curMenu][1] = selection[1];
                if (curMenu == 0) {
                    slideProgress = 0;
                }
                // Only a request for menu 0 keeps pendingAction, which lets selectItem set an
                // action and then close to menu 0.
                if (menu != 0) {
                    pendingAction = 0;
                }
                transitioning = true;
                targetMenu = menu;
            }
        }
    }

    /**
     * Sets scroll limits and builds the title and items for a menu; update calls it on arrival.
     */
    public static void enterMenu(int menu) {
        // For item menus, content that fits is centred by a negative offset. For example, 5 rows
        // of 15 in a 105 body give -(30)>>1 = -15. Taller content gets a scrollMax and is scrolled
        // to show the selected row; scrollTarget keeps its old value if that row is already in
        // view.
        if (menuLayout[menu][6] > 0) {
            contentHeight = ((lineHeight + 0) * menuLayout[menu][6]) - 0;
            if (contentHeight < menuLayout[menu][1]) {
                scrollOffset = (-(menuLayout[menu][1] - contentHeight)) >> 1;
                scrollMax = 0;
                noScroll = true;
            } else {
                scrollMax = contentHeight - menuLayout[menu][1];
                noScroll = false;
                int itemTop = selection[1] * (lineHeight + 0);
                int itemBottom = (selection[1] + 1) * (lineHeight + 0);
                if (itemTop < scrollOffset + 0) {
                    scrollTarget = itemTop - 0;
                } else if (itemBottom > (scrollOffset + menuLayout[menu][1]) - 2) {
                    scrollTarget = itemBottom - (menuLayout[menu][1] - 2);
                }
                scrollOffset = scrollTarget;
            }
        }
        title = LanguageText.lookup(captionKeys[menu]);
        menuItems = null;
        itemWidths = null;
        switch (menu) {
            case 1:
                setMenuItems(mainMenuKeys);
                break;
            case 4:
                // Text is wrapped to the body width less 4. The line count comes first, so the
                // arrays can be sized exactly before wrapText fills them.
                int instructionWidth = menuLayout[menu][0] - 4;
                Font instructionFont = MathUtil.getFont(0);
                int instructionLines = MathUtil.countWrappedLines(LanguageText.lookup("Menu_Instructions"), instructionFont, instructionWidth);
                menuItems = new String[instructionLines];
                itemWidths = new int[instructionLines];
                MathUtil.wrapText(LanguageText.lookup("Menu_Instructions"), menuItems, itemWidths, instructionFont, instructionWidth);
                break;
            case 5:
                int creditsWidth = menuLayout[menu][0] - 4;
                Font creditsFont = MathUtil.getFont(0);
                int creditsLines = MathUtil.countWrappedLines(LanguageText.lookup("Menu_Credits"), creditsFont, creditsWidth);
                menuItems = new String[creditsLines];
                itemWidths = new int[creditsLines];
                MathUtil.wrapText(LanguageText.lookup("Menu_Credits"), menuItems, itemWidths, creditsFont, creditsWidth);
                break;
            case 6:
                System.out.println("pause");
                setMenuItems(pausedMenuKeys);
                break;
        }
        // Free-scrolling menus start 2 pixels above the content, and their limit includes those 2
        // pixels. For example, 120 pixels of text in an 80 body give a scrollMax of 42, while
        // content of 78 or less gives no scrolling.
        if (menuLayout[menu][6] == 0) {
            switch (menu) {
                case 2:
                    // Rows step by lineHeight plus 3, the same step drawHighscoreTable uses; the
                    // gap after the last row is not counted.
                    contentHeight = (GameCanvas.HIGHSCORE_COUNT * (lineHeight + SPACING_TINY)) - SPACING_TINY;
                    contentHeight += 0;
                    break;
                case 4:
                    if (menuItems != null) {
                        contentHeight = (menuItems.length * (lineHeight + 0)) + 0;
                    }
                    break;
                case 5:
                    if (menuItems != null) {
                        contentHeight = (menuItems.length * (lineHeight + 0)) + 0;
                        break;
                    }
                    break;
                default:
                    contentHeight = 0;
                    break;
            }
            scrollOffset = -2;
            scrollTarget = -2;
            scrollMax = (contentHeight - menuLayout[menu][1]) + 2;
            if (scrollMax > 0) {
                noScroll = false;
            } else {
                noScroll = true;
            }
        }
    }

    /**
     * Replaces menuItems with looked-up texts for the given keys and leaves itemWidths untouched.
     * A null key leaves a null entry, which drawMenuItems skips.
     */
    public static void setMenuItems(String[] keys) {
        if (menuItems != null) {
            for (int index = 0; index < menuItems.length; index++) {
                menuItems[index] = null;
            }
        }
        menuItems = null;
        menuItems = new String[keys.length];
        for (int index = 0; index < keys.length; index++) {
            if (keys[index] != null) {
                menuItems[index] = LanguageText.lookup(keys[index]);
            }
        }
    }

    /**
     * Acts on fire or the left soft key for the current menu. Actions that leave the screen set
     * pendingAction and request menu 0; the action runs only when that transition ends.
     */
    public static void selectItem() {
        String name;
        switch (curMenu) {
            case 0:
                setMenu(1);
                return;
            case 1:
                switch (selection[1]) {
                    case 0:
                        pendingAction = 1;
                        // The bars start from 0 and head to the covered position. update waits for
                        // them to stop before finishing the switch to menu 0.
                        GameCanvas.targetY = GameCanvas.barsCoveredY;
                        GameCanvas.scrollY = 0;
                        setMenu(0);
                        return;
                    case 1:
                        setMenu(2);
                        return;
                    case 2:
                        setMenu(4);
                        return;
                    case 3:
                        setMenu(5);
                        return;
                    case 4:
                        pendingAction = 2;
                        GameCanvas.targetY = GameCanvas.barsCoveredY;
                        GameCanvas.scrollY = 0;
                        setMenu(0);
                        return;
                    default:
                        return;
                }
            case 2:
            case 4:
            case 5:
                setMenu(1);
                return;
            case 3:
                // The end key saves the typed name, or a single space if nothing was typed, with
                // the last score, then shows the table. Delete steps back one slot, never below 0.
                char ch = keyboardChars[selection[0]];
                if (ch == 127) {
                    String text = nameBuffer.toString();
                    if (nameLength != 0) {
                        name = text.substring(0, nameLength);
                    } else {
                        name = " ";
                    }
                    GameCanvas.addHighScore(name, DragonSlayerJR.lastScore);
                    setMenu(2);
                    return;
                } else if (ch == '~') {
                    nameLength--;
                    if (nameLength < 0) {
                        nameLength = 0;
                    }
                    nameBuffer.setCharAt(nameLength, (char) 0);
                    return;
                } else {
                    // When all 8 slots are full, the last one is overwritten. For example,
                    // nameLength 8 is set back to 7, slot 7 is replaced and the count returns to
                    // 8.
                    if (nameLength >= 8) {
                        nameLength = 7;
                    }
                    nameChars[nameLength] = ch;
                    nameBuffer.setCharAt(nameLength, ch);
                    nameLength++;
                    return;
                }
            case 6:
                switch (selection[1]) {
                    case 0:
                        GameCanvas.setPaused(false);
                        return;
                    case 1:
                        // Quitting from pause raises GameScreen2's stop and pause flags, sends the
                        // bars to covered and closes to menu 0, without setting pendingAction.
                        GameCanvas.setPaused(false);
                        GameScreen2.stopped = true;
                        GameScreen2.pauseRequested = true;
                        GameCanvas.everShown = false;
                        GameCanvas.targetY = GameCanvas.barsCoveredY;
                        setMenu(0);
                        GameCanvas.setPaused(false);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Right soft key. On the main menu it moves the selection to the last row, the Exit entry, and
     * on text menus it returns to the main menu; elsewhere it does nothing.
     */
    public static void goBack() {
        switch (curMenu) {
            case 0:
            case 3:
            case 6:
            default:
                return;
            case 1:
                selection[1] = menuLayout[curMenu][6] - 1;
                return;
            case 2:
            case 4:
            case 5:
                setMenu(1);
                return;
        }
    }

    /**
     * Draws the window inside the animated clip. Each colour is blended from the ground colour by
     * fadeAlpha, so the window fades in as it widens. It draws a red header, a white body, an
     * orange top edge, dark lines under the header and at the bottom, and a light line just above,
     * then the contents. The full-screen clip is restored at the end.
     */
    public static void drawWindow(Graphics graphics) {
        if (curMenu != 6) {
            graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], clipBounds[3] - clipBounds[1]);
            graphics.setColor(MathUtil.blendColor(COLOR_GROUND, COLOR_RED, fadeAlpha));
            graphics.fillRect(windowBounds[0], windowBounds[1], windowBounds[2] - windowBounds[0], headerHeight);
            graphics.setColor(MathUtil.blendColor(COLOR_GROUND, COLOR_WHITE, fadeAlpha));
            graphics.fillRect(windowBounds[0], windowBounds[1] + headerHeight, windowBounds[2] - windowBounds[0], (windowBounds[3] - windowBounds[1]) - headerHeight);
            graphics.setColor(MathUtil.blendColor(COLOR_GROUND, COLOR_ORANGE, fadeAlpha));
            graphics.fillRect(clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], 2);
            graphics.setColor(MathUtil.blendColor(COLOR_GROUND, COLOR_BORDER_DARK, fadeAlpha));
            graphics.fillRect(clipBounds[0], ((windowBounds[1] + headerHeight) - 2) - 0, clipBounds[2] - clipBounds[0], 2);
            graphics.fillRect(clipBounds[0], (windowBounds[3] - 2) - 0, clipBounds[2] - clipBounds[0], 2);
            graphics.setColor(MathUtil.blendColor(COLOR_GROUND, COLOR_BORDER_LIGHT, fadeAlpha));
            graphics.fillRect(clipBounds[0], (windowBounds[1] - 1) - 0, clipBounds[2] - clipBounds[0], 2);
            drawMenuItems(graphics);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            return;
        }
        // The pause window ends 45 pixels higher
        graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], clipBounds[3] - clipBounds[1]);
        graphics.setColor(MathUtil.blendColor(COLOR_GROUND, COLOR_RED, fadeAlpha));
        graphics.fillRect(windowBounds[0], windowBounds[1], windowBounds[2] - windowBounds[0], headerHeight);
        graphics.setColor(MathUtil.blendColor(COLOR_GROUND, COLOR_WHITE, fadeAlpha));
        // The pause window ends 45 pixels higher, so its body is 45 pixels shorter and its bottom
        // border line is moved up by 45.
        graphics.fillRect(windowBounds[0], windowBounds[1] + headerHeight, windowBounds[2] - windowBounds[0], ((windowBounds[3] - windowBounds[1]) - headerHeight) - 45);
        graphics.setColor(MathUtil.blendColor(COLOR_GROUND, COLOR_ORANGE, fadeAlpha));
        graphics.fillRect(clipBounds[0], clipBounds[1], clipBounds[2] - clipBounds[0], 2);
        graphics.setColor(MathUtil.blendColor(COLOR_GROUND, COLOR_BORDER_DARK, fadeAlpha));
        graphics.fillRect(clipBounds[0], ((windowBounds[1] + headerHeight) - 2) - 0, clipBounds[2] - clipBounds[0], 2);
        graphics.fillRect(clipBounds[0], ((windowBounds[3] - 2) - 0) - 45, clipBounds[2] - clipBounds[0], 2);
        graphics.setColor(MathUtil.blendColor(COLOR_GROUND, COLOR_BORDER_LIGHT, fadeAlpha));
        graphics.fillRect(clipBounds[0], (windowBounds[1] - 1) - 0, clipBounds[2] - clipBounds[0], 2);
        drawMenuItems(graphics);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Rows start at -scrollOffset, and only rows overlapping the body height are drawn. Each row
     * shows the name 4 pixels in from the left and the score right-aligned 4 pixels in from the
     * right, using the top-left anchor (20).
     */
    public static void drawHighscoreTable(Graphics graphics, Font font) {
        int top = windowBounds[1] + headerHeight + 0;
        int rowY = -scrollOffset;
        for (int row = 0; row < GameCanvas.highScoreNames.length; row++) {
            if (rowY + lineHeight >= 0 && rowY < menuLayout[curMenu][1]) {
                String scoreText = "" + GameCanvas.highScoreScores[row];
                int nameX = windowBounds[0] + 4;
                int scoreX = (windowBounds[2] - 4) - font.stringWidth(scoreText);
                if (!noScroll && !transitioning) {
                    graphics.setClip(clipBounds[0] + 1, ((clipBounds[1] + headerHeight) + 1) + 0, (clipBounds[2] - clipBounds[0]) - 2, (((clipBounds[3] - clipBounds[1]) - headerHeight) - 4) - 0);
                }
                graphics.drawString(GameCanvas.highScoreNames[row], nameX, rowY + top, 20);
                graphics.drawString(scoreText, scoreX, rowY + top, 20);
            }
            rowY += lineHeight + SPACING_TINY;
        }
    }

    /**
     * Draws the keyboard as one horizontal strip, shifted so that the key at scrollOffset lies at
     * the window centre, and skips keys outside the window. The row is placed to centre two text
     * lines in the body, and the typed name is drawn in quotes, centred on the second line.
     */
    public static void drawNameEntry(Graphics graphics, Font font, int textColor, int highlightColor) {
        graphics.setColor(textColor);
        int centerX = windowBounds[0] + (menuLayout[curMenu][0] >> 1);
        int rowY = (windowBounds[1] + headerHeight) + ((menuLayout[curMenu][1] - ((lineHeight + 0) << 1)) >> 1);
        for (int index = 0; index < keyboardChars.length; index++) {
            int charX = (centerX + charOffsets[index]) - scrollOffset;
            if (charX + charWidths[index] > windowBounds[0] && charX < windowBounds[2]) {
                // The selected key gets a light box 8 wide, or 19 wide for the two label entries,
                // and is drawn in the highlight colour. The entry after it switches back to the
                // normal text colour.
                if (index == selection[0]) {
                    graphics.setColor(14540253);
                    if (selection[0] == keyboardChars.length - 1 || selection[0] == keyboardChars.length - 2) {
                        graphics.fillRect(charX - 2, rowY - 2, 19, 14);
                    } else {
                        graphics.fillRect(charX - 2, rowY - 2, 8, 14);
                    }
                    graphics.setColor(highlightColor);
                }
                if (index - 1 == selection[0]) {
                    graphics.setColor(textColor);
                }
                if (keyboardChars[index] == 127) {
                    graphics.drawString(endLabel, charX, rowY, 20);
                } else if (keyboardChars[index] == '~') {
                    graphics.drawString(deleteLabel, charX, rowY, 20);
                } else {
                    graphics.drawChar(keyboardChars[index], charX, rowY, 20);
                }
            }
        }
        String typed = nameBuffer.toString().substring(0, nameLength);
        String quoted = "\" " + typed + " \"";
        int stringWidth = font.stringWidth(quoted);
        graphics.setColor(highlightColor);
        graphics.drawString(quoted, centerX - (stringWidth >> 1), rowY + lineHeight + 0, 20);
    }

    /**
     * Draws the title, then the body content. Content is the list of rows for item and text menus,
     * the score table for menu 2 or the keyboard for menu 3. Scroll arrows follow when the content
     * overflows.
     */
    public static void drawMenuItems(Graphics graphics) {
        Font font = MathUtil.getFont(0);
        graphics.setFont(font);
        int selectedColor = 0;
        int transitionColor = 0;
        int textColor = MathUtil.blendColor(COLOR_GROUND, COLOR_TEXT_BLACK, fadeAlpha);
        // Mode 2 draws no highlight: every row uses the text colour set here, and the other two
        // colours stay 0.
        if (menuLayout[curMenu][7] != 2) {
            selectedColor = MathUtil.blendColor(COLOR_GROUND, COLOR_TEXT_ORANGE, fadeAlpha);
            transitionColor = MathUtil.blendColor(COLOR_GROUND, COLOR_SHADOW, fadeAlpha);
        } else {
            graphics.setColor(textColor);
        }
        graphics.setClip(clipBounds[0] + 1, clipBounds[1], (clipBounds[2] - clipBounds[0]) - 2, clipBounds[3] - clipBounds[1]);
        if (title != null) {
            int stringWidth = font.stringWidth(title);
            // The title is centred in the layout width; the pause title is centred on the screen
            // instead.
            int titleX = (windowBounds[0] + ((menuLayout[curMenu][0] - stringWidth) >> 1)) - 0;
            int titleY = windowBounds[1] + SPACING_LARGE;
            graphics.setColor(COLOR_TEXT);
            if (curMenu != 6) {
                graphics.drawString(title, titleX, titleY, 20);
            } else {
                graphics.drawString(title, ((GameView.screenWidth - stringWidth) / 2) - 0, titleY, 20);
            }
            graphics.setColor(0);
        }
        // The body clip is inset 1 pixel at each side and the top, and 4 pixels at the bottom, so
        // text does not cover the border lines.
        if (curMenu == 4 || curMenu == 2 || curMenu == 5) {
            graphics.setClip(clipBounds[0] + 1, ((clipBounds[1] + headerHeight) + 1) + 0, (clipBounds[2] - clipBounds[0]) - 2, (((clipBounds[3] - clipBounds[1]) - headerHeight) - 4) - 0);
        } else {
            graphics.setClip(clipBounds[0] + 1, (clipBounds[1] + headerHeight) + 1, (clipBounds[2] - clipBounds[0]) - 2, ((clipBounds[3] - clipBounds[1]) - headerHeight) - 4);
        }
        if (menuItems != null) {
            int itemY = (curMenu == 4 || curMenu == 2 || curMenu == 5) ? windowBounds[1] + headerHeight + 0 : windowBounds[1] + headerHeight;
            int rowY = -scrollOffset;
            for (int index = 0; index < menuItems.length; index++) {
                if (rowY + lineHeight >= 0 && rowY < menuLayout[curMenu][1] && menuItems[index] != null) {
                    if (menuLayout[curMenu][7] != 2) {
                        // While closing, the selected row is drawn in the shadow colour; while
                        // opening, every row uses plain text; at rest, the selected row uses the
                        // orange selection colour.
                        if (transitioning) {
                            if (curMenu != targetMenu) {
                                if (selection[1] == index) {
                                    graphics.setColor(transitionColor);
                                } else {
                                    graphics.setColor(textColor);
                                }
                            } else {
                                graphics.setColor(textColor);
                            }
                        } else if (selection[1] == index) {
                            graphics.setColor(selectedColor);
                        } else {
                            graphics.setColor(textColor);
                        }
                    }
                    int itemWidth = itemWidths != null ? itemWidths[index] : font.stringWidth(menuItems[index]);
                    // Pause items are centred on the screen and raised 30 pixels; all others are
                    // centred in the layout width.
                    if (curMenu == 6) {
                        graphics.drawString(menuItems[index], (GameView.screenWidth - itemWidth) >> 1, (rowY + itemY) - 30, 20);
                    } else {
                        graphics.drawString(menuItems[index], windowBounds[0] + ((menuLayout[curMenu][0] - itemWidth) >> 1), rowY + itemY, 20);
                    }
                }
                rowY += lineHeight + 0;
            }
        } else if (curMenu == 2) {
            graphics.setColor(0);
            drawHighscoreTable(graphics, font);
        } else if (curMenu == 3) {
            drawNameEntry(graphics, font, textColor, selectedColor);
        } else {
            System.out.println("windowText is NULL!");
        }
        // Arrows appear only when scrolling is possible and no transition is running. Down shows
        // while scrollOffset is below scrollMax, and up while it is above 0, so the -2 start
        // offset hides the up arrow.
        if (!noScroll && !transitioning) {
            boolean canScrollUp = false;
            boolean canScrollDown = false;
            if (scrollOffset > 0) {
                canScrollUp = true;
            }
            if (scrollOffset < scrollMax) {
                canScrollDown = true;
            }
            if (arrowSprite != null) {
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                int width = arrowSprite.getWidth();
                int height = arrowSprite.getHeight();
                int arrowX = (GameView.screenWidth - 2 * width - 2) / 2;
                int arrowY = windowBounds[3] - height;
                // Bob the arrows up and down every other frame
                if (bobCounter <= 0) {
                    bobDownward = true;
                }
                if (bobCounter > 2) {
                    bobDownward = false;
                }
                if (bobDownward) {
                    if (frameCounter % 2 == 1) {
                        bobCounter++;
                    }
                } else if (frameCounter % 2 == 1) {
                    bobCounter--;
                }
                if (canScrollDown) {
                    arrowSprite.setFrame(0);
                    arrowSprite.drawFrameAt(graphics, arrowX, arrowY + bobCounter - height - 3 + 10);
                }
                if (canScrollUp) {
                    arrowSprite.setFrame(1);
                    arrowSprite.drawFrameAt(graphics, GameView.screenWidth / 2, arrowY - bobCounter - 3 + 10);
                }
            }
        }
    }
}
