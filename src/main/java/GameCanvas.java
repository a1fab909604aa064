/*
 * Runs a MIDP canvas game loop and keeps the game's shared state, high-score table and options in
 * static fields. gameLoop sets up screen metrics, default scores and the menu state. Each frame it
 * checks visibility, calls updateGame, requests a repaint and waits until paint clears
 * repaintPending, and it stops once state is STATE_EXIT. High scores and options live in parallel
 * arrays that readRecords and saveData move to and from ResourceStore under the keys
 * "highscoreName"+i, "highscoreScore"+i and "options"+i. Pausing, whether from the loop or from
 * hideNotify, goes through setPaused, which drives MenuScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {

    /**
     * Changed only through setPaused, which acts just when the value flips.
     */
    public static boolean     paused;
    /**
     * Visibility seen on the previous frame; gameLoop compares it with isShown() to catch the
     * shown-to-hidden edge.
     */
    public static boolean     wasShown;
    /**
     * Set by the constructor; requestRepaint does nothing while it is null.
     */
    public static GameCanvas  instance;

    /**
     * Set by loadRecords once the tables hold stored values, and cleared by reset.
     */
    public static boolean     loaded = false;
    public static boolean     everShown = false;
    public static boolean     dirty;

    public static final int   DEFAULT_SPEED = 100;
    public static final int   MAX_LEVEL = 7;

    // Color constants (RGB, 0x00RRGGBB)
    public static final int   HIGHLIGHT_COLOR  = 0xFFFF21;
    public static final int   TEXT_COLOR       = 0xB0F44E;
    public static final int   BACKGROUND_COLOR = 0x202020;

    public static final int   FRAME_DELAY = 50;

    /**
     * Canvas size, read once in gameLoop after its opening wait.
     */
    public static int         screenWidth;
    public static int         screenHeight;
    public static final int   ROW_HEIGHT = 20;
    /**
     * barCount rows of ROW_HEIGHT fit the screen; scrollY steps toward targetY through
     * moveTowardTarget and sets how much of each row paintBars fills.
     */
    public static int         barCount;
    public static int         barsCoveredY;
    public static int         scrollY;
    public static int         targetY;

    public static final int FIXED_ONE  = 256;
    public static final int ALPHA_MAX  = 256;

    public static long        startTime;
    public static long        frameTime;
    public static int         tickCount;
    public static int         frameCount;
    public static int         speed;

    /**
     * One of the STATE_ constants; gameLoop runs until it equals STATE_EXIT, and saveData holds it
     * at STATE_SAVING only while writing.
     */
    public static int         state;
    public static final int   STATE_STARTING = 0;
    public static final int   STATE_LOADING  = 1;
    public static final int   STATE_PLAYING  = 2;
    public static final int   STATE_SAVING   = 3;
    public static final int   STATE_PAUSED   = 4;
    public static final int   STATE_MENU     = 5;
    public static final int   STATE_EXIT     = 6;

    /**
     * Volatile so the spin in gameLoop sees the false that paint writes.
     */
    public static volatile boolean repaintPending;
    public static String      lastMessage;
    public static boolean     debug;
    // While set, fireballs do the player no damage.
    public static boolean     invincible = false;

    public static final int          HIGHSCORE_COUNT = 10;
    /**
     * Parallel to highScoreScores by index, with index 0 the best; addHighScore shifts both in
     * step.
     */
    public static String[] highScoreNames  = new String[HIGHSCORE_COUNT];
    public static int[]    highScoreScores = new int[HIGHSCORE_COUNT];

    /**
     * Indexed with the same i as the score arrays, so it needs at least HIGHSCORE_COUNT entries;
     * DEFAULT_SCORES descends, so the first-beaten search in getHighScoreRank finds the right
     * slot.
     */
    public static final String[] DEFAULT_NAMES = {
        "MONKEY", "COW", "KANGAROO", "LION", "ELEPHANT",
        "FISH", "OCTAPUS", "DOG", "CAT", "BIRD"
    };
    public static final int[] DEFAULT_SCORES = {
        15000, 13000, 11000, 10000, 9000,
        8000, 7000, 6000, 5000, 4000
    };

    public static final int   OPTION_SOUND     = 0;
    public static final int   OPTION_VIBRATION = 1;
    public static final int[] DEFAULT_OPTIONS = {1, 0};
    /**
     * Indexed by OPTION_SOUND and OPTION_VIBRATION; savedOptions is set equal to options whenever
     * records are saved or read.
     */
    public static int[]       options = {0, 0};
    public static int[]       savedOptions = {0, 0};

    public static int[]       PALETTE = { 0x1A6DB3, 0xFFFFFF };

    public GameCanvas() {
        instance = this;
    }

    public boolean gameLoop() {
        try {
            // Waits 500 ms (ten FRAME_DELAY periods) once before reading the canvas size; an
            // interrupt only ends the wait early.
            Thread.sleep(FRAME_DELAY * 10);
        } catch (Exception e) {
        }
        screenWidth  = getWidth();
        screenHeight = getHeight();
        // With a 320-pixel-high screen, barCount is 16 and barsCoveredY is 36, so scrollY starts
        // at 36, where paintBars fills all 17 rows, and then has 36 steps to walk down to targetY
        // 0.
        barCount     = screenHeight / ROW_HEIGHT;
        barsCoveredY = barCount + ROW_HEIGHT;
        scrollY      = barsCoveredY;
        targetY      = 0;
        state        = STATE_MENU;
        // Fills only the in-memory table with defaults; stored records come in through
        // loadRecords.
        loadDefaultScores();

        do {
            frameTime = System.currentTimeMillis();
            boolean isShownNow = isShown();
            // Pauses only on the frame where the canvas goes from shown to hidden during play; a
            // canvas already hidden, or one not in play, is left as is.
            if (!isShownNow && wasShown && state == STATE_PLAYING) {
                setPaused(true);
            } else if (isShownNow && !wasShown) {
                wasShown = true;
            }
            wasShown = isShownNow;
            updateGame();
            requestRepaint();
            // Each frame lasts at least FRAME_DELAY (50 ms) plus the time that updateGame and
            // painting take.
            try {
                Thread.sleep(FRAME_DELAY);
            } catch (Exception e) {
            }
            // Spins until paint clears repaintPending.
            while (repaintPending) {
            }
        } while (state != STATE_EXIT);
        return true;
    }

    public void destroy() {
    }

    public static void updateGame() {
    }

    /**
     * Raises the flag before calling repaint, so a paint that runs at once clears it afterwards;
     * if it were raised after, it could stay set and hold gameLoop in its spin. With no instance
     * nothing is raised, so the loop does not wait.
     */
    public static void requestRepaint() {
        if (instance != null) {
            repaintPending = true;
            instance.repaint();
        }
    }

    public void paint(Graphics g) {
        // Clearing the flag releases the wait at the end of each gameLoop frame.
        repaintPending = false;
    }

    public static void setPaused(boolean newPaused) {
        // Repeated calls with the current value do nothing, so the menu switches once per change:
        // pausing selects and enters menu 6, and resuming selects menu 0.
        if (newPaused != paused) {
            System.out.println("setPaused " + newPaused);
            paused = newPaused;
            if (newPaused) {
                MenuScreen.setMenu(6);
                MenuScreen.enterMenu(6);
            } else {
                MenuScreen.setMenu(0);
            }
        }
    }

    /**
     * Shows ResourceStore.progress (0..256) on GameView's loading bar, which takes percent; at the
     * last record the bar goes, so nothing stays on the screen once the store is done.
     */
    public static void showProgress() {
        // Example: progress 128 gives 12800 / 256 = 50 percent; progress 256 gives 100, which is
        // sent as -1.
        int percent = ResourceStore.progress * 100 / 256;
        GameView.getInstance().setProgress(percent < 100 ? percent : -1, true);
    }

    public static void handleEvent(int keyCode) {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void hideNotify() {
        // Pauses only during play; other states are left untouched.
        if (state == STATE_PLAYING) {
            setPaused(true);
        }
    }

    /**
     * Sends the game back to STATE_STARTING and marks records as not loaded; the score and option
     * arrays keep their values. Always returns true.
     */
    public boolean reset() {
        loaded = false;
        state  = STATE_STARTING;
        return true;
    }

    private static void loadDefaultScores() {
        for (int i = 0; i < highScoreNames.length; i++) {
            highScoreNames[i]  = DEFAULT_NAMES[i];
            highScoreScores[i] = DEFAULT_SCORES[i];
        }
    }

    /**
     * True when score is strictly greater than at least one entry; with the defaults the lowest is
     * 4000, so 4000 gives false and 4001 gives true.
     */
    public static boolean isHighScore(int score) {
        for (int i = 0; i < highScoreScores.length; i++) {
            if (score > highScoreScores[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the 1-based position of the first entry that checkScore strictly beats, or 0 if it
     * beats none. With the defaults, 10500 first beats 10000 at index 3 and gets rank 4; 11000
     * also gets rank 4, landing below the equal entry.
     */
    public static int getHighScoreRank(int checkScore) {
        System.out.println("check score: " + checkScore);
        for (int i = 0; i < highScoreScores.length; i++) {
            System.out.println("i: " + i + " val=" + highScoreScores[i]);
            if (checkScore > highScoreScores[i]) {
                int rank = i + 1;
                System.out.println("Returning new highscore index:" + rank);
                return rank;
            }
        }
        return 0;
    }

    /**
     * Inserts at the rank from getHighScoreRank and saves only when that rank is not 0. The loop
     * walks from the second-last slot up to the insert slot, so each entry is copied down before
     * it is overwritten, and the old last entry falls off. With rank 4, slots 3..8 move to 4..9
     * and slot 3 takes the new name and score.
     */
    public static void addHighScore(String name, int score) {
        int rank = getHighScoreRank(score);
        if (rank > 0) {
            int idx = rank - 1;
            for (int i = highScoreScores.length - 2; i >= idx; i--) {
                highScoreScores[i + 1] = highScoreScores[i];
                highScoreNames[i + 1]  = highScoreNames[i];
            }
            highScoreScores[idx] = score;
            highScoreNames[idx]  = name;
            saveData();
        }
    }

    public static void loadRecords() {
        // When ResourceStore.load() reports failure, the defaults go into memory and into the
        // store and are saved, so the readRecords that follows always fills the arrays from the
        // store.
        if (!ResourceStore.load()) {
            loadDefaultScores();
            saveDefaults();
            ResourceStore.save();
        }
        readRecords();
        loaded = true;
    }

    /**
     * Writes defaults under the same keys that saveData and readRecords use; options get 1 for
     * OPTION_SOUND and 0 for OPTION_VIBRATION, while the in-memory options stay untouched until
     * readRecords runs.
     */
    private static void saveDefaults() {
        for (int i = 0; i < highScoreNames.length; i++) {
            ResourceStore.putString("highscoreName" + i, DEFAULT_NAMES[i]);
        }
        for (int i = 0; i < highScoreScores.length; i++) {
            ResourceStore.putInt("highscoreScore" + i, DEFAULT_SCORES[i]);
        }
        for (int i = 0; i < options.length; i++) {
            ResourceStore.putInt("options" + i, DEFAULT_OPTIONS[i]);
        }
    }

    public static void saveData() {
        // Remembers the current state so the temporary STATE_SAVING is undone after
        // ResourceStore.save().
        int prevState = state;
        ResourceStore.unusedCounter = 1;
        ResourceStore.revision      = 0;
        state = STATE_SAVING;
        // savedOptions mirrors options as they were at the moment of saving.
        for (int i = 0; i < options.length; i++) {
            savedOptions[i] = options[i];
        }
        for (int i = 0; i < highScoreNames.length; i++) {
            ResourceStore.putString("highscoreName" + i, highScoreNames[i]);
        }
        for (int i = 0; i < highScoreScores.length; i++) {
            ResourceStore.putInt("highscoreScore" + i, highScoreScores[i]);
        }
        for (int i = 0; i < options.length; i++) {
            ResourceStore.putInt("options" + i, options[i]);
        }
        ResourceStore.save();
        state = prevState;
    }

    /**
     * Key names must match those written by saveData and saveDefaults; each option read also
     * refreshes its savedOptions copy.
     */
    private static void readRecords() {
        System.out.println("get values!");
        for (int i = 0; i < highScoreNames.length; i++) {
            highScoreNames[i] = ResourceStore.getString("highscoreName" + i);
        }
        for (int i = 0; i < highScoreScores.length; i++) {
            highScoreScores[i] = ResourceStore.getInt("highscoreScore" + i);
        }
        for (int i = 0; i < options.length; i++) {
            options[i] = ResourceStore.getInt("options" + i);
            savedOptions[i] = options[i];
            System.out.println("option[" + i + "]: " + options[i]);
        }
    }

    public static boolean isMoving() {
        if (scrollY != targetY) {
            return true;
        }
        return false;
    }

    /**
     * Moves scrollY one unit per call toward targetY and stops on it, so a gap of 36 takes 36
     * calls.
     */
    public static void moveTowardTarget() {
        if (isMoving()) {
            if (scrollY > targetY) {
                scrollY--;
            } else {
                scrollY++;
            }
        }
    }

    /**
     * Draws barCount + 1 white rows spaced ROW_HEIGHT apart; row i is scrollY - i pixels tall,
     * capped at ROW_HEIGHT. With scrollY 5, row 0 is 5 pixels and row 1 is 4, and from row 5 on
     * the height is zero or less, which MIDP fillRect draws as nothing; at scrollY 0 no row shows.
     */
    public static void paintBars(Graphics g) {
        int yPos = 0;
        int fillY = scrollY;
        g.setColor(0xFFFFFF);
        for (int i = 0; i < barCount + 1; i++) {
            int height = fillY - i;
            if (height > ROW_HEIGHT) {
                height = ROW_HEIGHT;
            }
            g.fillRect(0, yPos, screenWidth, height);
            yPos += ROW_HEIGHT;
        }
    }
}
