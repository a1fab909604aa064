/*
 * Plays the game with its own keys in the emulator. Before each test it wipes the emulator's home
 * folder and starts with a file-backed record store, so every test is a first run, then opens Play
 * and waits for Get ready!. Tests set fields by reflection to force a case quickly, such as a
 * chicken under the player, a fixed dragon or health below zero, then check the scores, banners
 * and states that follow. The player and dragon objects are captured each time Get ready! shows.
 * Helpers poll through Emulator.waitUntil, and each test is left through the game's menus.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Play, the dragon's fireballs, death and continue, stage clear, pause, a new highscore, and a
 * second game: each from the main menu's Play on a first run with its record store on file.
 */
public class PlayJobsTest
{
	private Emulator game;
	private Object player;
	private Object dragon;

	/**
	 * Deletes a folder tree depth first. listFiles returns null for a plain file or a missing
	 * path, which ends the recursion there.
	 */
	private static void delete(File file)
	{
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++)
		{
			delete(inside[i]);
		}
		file.delete();
	}

	@After
	public void quit() throws Exception
	{
		game.quit();
	}

	@Before
	public void playFromTheMainMenu() throws Exception
	{
		// Removing this folder clears what earlier runs stored, so the highscore table starts from
		// its defaults.
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		game = Emulator.start("--rms", "file");
		game.waitMenu(1);
		game.key(Emulator.KEY_5);
		waitForGetReady();
	}

	private void waitForGetReady() throws Exception
	{
		waitFor("Get ready! shows", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				return game.scene().equals("GameScreen2") && "Get ready!".equals(game.get("GameScreen2", "message"));
			}
		});
		// These are read again on each Get ready!, so later checks use the objects of the game now
		// showing.
		player = game.get("GameScreen2", "player");
		dragon = game.get("GameScreen2", "dragon");
		// Get ready! waits for a key, so the game is not running yet.
		assertFalse(game.is("GameScreen2", "running"));
	}

	private void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		Emulator.waitUntil(what, condition);
	}

	private void waitForState(final Object actor, final int state) throws Exception
	{
		waitFor("state " + state, new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				return Emulator.getInt(actor, "state") == state;
			}
		});
	}

	/** Answers Get ready! or a cleared stage with 5 and checks the level banner. */
	private void startLevel(int level) throws Exception
	{
		// 5 starts play. The wait needs both the running flag and the Level banner, and then
		// player state 21, the state that grab and the fireball test also wait for.
		game.key(Emulator.KEY_5);
		waitFor("the level starts", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				return game.is("GameScreen2", "running") && "Level".equals(game.get("GameScreen2", "message"));
			}
		});
		assertEquals(level, game.getInt("GameScreen2", "level"));
		waitForState(player, 21);
	}

	private void die() throws Exception
	{
		// Health below zero makes the player fall, and the wait ends when the player reaches state
		// 23.
		Emulator.set(player, "health", Integer.valueOf(-1));
		waitForState(player, 23);
	}

	/** Falls and goes on until no power is left, then answers the game over. */
	private void fallUntilTheGameIsOver() throws Exception
	{
		// Power runs 3, 2, 1 and 0: four falls, each answered with 5, and the last 5 answers the
		// game over.
		for (int power = 3; power >= 0; power--)
		{
			die();
			game.key(Emulator.KEY_5);
		}
	}

	/** Sets a chicken down where the player stands, so that a grab reaches it. */
	private Object chickenAtThePlayer(boolean grilled) throws Exception
	{
		Object[] actors = (Object[]) game.get("GameScreen2", "actors");
		for (int i = 0; i < actors.length; i++)
		{
			// Takes the first actor in state 3, which these tests treat as a chicken. It stops its
			// motion and puts it at the player's x on groundY, or on groundY plus 85 when grilled.
			if (Emulator.getInt(actors[i], "state") == 3)
			{
				Emulator.set(actors[i], "vx", Integer.valueOf(0));
				Emulator.set(actors[i], "vy", Integer.valueOf(0));
				Emulator.set(actors[i], "flyUp", Boolean.FALSE);
				Emulator.set(actors[i], "flyDown", Boolean.FALSE);
				Emulator.set(actors[i], "grilled", Boolean.valueOf(grilled));
				Emulator.set(actors[i], "y", Integer.valueOf(game.getInt("Actor", "groundY") + (grilled ? 85 : 0)));
				Emulator.set(actors[i], "x", get(player, "x"));
				return actors[i];
			}
		}
		throw new AssertionError("no chicken in play");
	}

	private static Object get(Object actor, String field) throws Exception
	{
		return Emulator.get(actor, field);
	}

	private static int getInt(Object actor, String field) throws Exception
	{
		return Emulator.getInt(actor, field);
	}

	private void grab(Object chicken) throws Exception
	{
		// 5 grabs the chicken. Its slot goes to state 0 and the player returns to state 21.
		game.key(Emulator.KEY_5);
		waitForState(chicken, 0);
		waitForState(player, 21);
	}

	private void waitForBanner(final String key) throws Exception
	{
		waitFor(key + " shows", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				// Compares with the language text for the key rather than a literal, so the check
				// holds whatever the language file says.
				return game.text(key).equals(game.get("GameScreen2", "message"));
			}
		});
	}

	@Test
	public void walkGrabAChickenForAnEggAimAndThrowItAtTheDragon() throws Exception
	{
		startLevel(1);
		int x = getInt(player, "x");
		// Holding 6 must raise x, and holding 4 must lower it.
		game.hold(Emulator.KEY_6, 300);
		assertTrue(getInt(player, "x") > x);
		x = getInt(player, "x");
		game.hold(Emulator.KEY_4, 300);
		assertTrue(getInt(player, "x") < x);

		grab(chickenAtThePlayer(false));
		// A raw chicken gives 78 points and one egg and shows the pickup banner.
		assertEquals(78, game.getInt("GameScreen2", "score"));
		assertEquals(1, game.getInt("GameScreen2", "ammo"));
		waitForBanner("Game_AmmoPickup");

		game.key(Emulator.KEY_0);
		// 0 puts the player into aiming, state 20.
		assertEquals(20, getInt(player, "state"));
		Object aim = game.get("GameScreen2", "crosshair");
		int[] keys = {Emulator.KEY_2, Emulator.KEY_8, Emulator.KEY_4, Emulator.KEY_6};
		String[] axes = {"y", "y", "x", "x"};
		for (int i = 0; i < keys.length; i++)
		{
			int before = getInt(aim, axes[i]);
			game.hold(keys[i], 200);
			Thread.sleep(200);
			// 2 and 4 must lower y and x, and 8 and 6 must raise them; the extra 200 ms gives the
			// crosshair time to move before it is read.
			assertEquals(i % 2 == 0 ? -1 : 1, Integer.signum(getInt(aim, axes[i]) - before));
		}

		// The dragon hovers at (2048, 600) and the aim rests on it, where the egg will land.
		game.set("Actor", "attackChance", Integer.valueOf(1000000));
		game.set("Actor", "pecks", Integer.valueOf(-1000));
		Emulator.set(dragon, "state", Integer.valueOf(10));
		Emulator.set(dragon, "drawState", Integer.valueOf(10));
		Emulator.set(dragon, "timer", Integer.valueOf(100000));
		Emulator.set(dragon, "vy", Integer.valueOf(0));
		Emulator.set(dragon, "x", Integer.valueOf(2048));
		Emulator.set(dragon, "y", Integer.valueOf(600));
		Emulator.set(aim, "vx", Integer.valueOf(0));
		Emulator.set(aim, "vy", Integer.valueOf(0));
		// With integer division, x = 17 * (113 + 24) = 2329 and y = 17 * (25 + 30) = 935, both
		// derived from the dragon's 2048 and 600.
		Emulator.set(aim, "x", Integer.valueOf(17 * (2048 / 18 + 24)));
		Emulator.set(aim, "y", Integer.valueOf(17 * (600 / 24 + 30)));
		Thread.sleep(150);
		game.key(Emulator.KEY_5);
		// The throw spends the only egg at once, before the egg lands.
		assertEquals(0, game.getInt("GameScreen2", "ammo"));
		waitFor("the egg hits the dragon", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				return getInt(dragon, "health") < 100;
			}
		});
		// The hit takes eggDamage off the dragon's full 100 health.
		assertEquals(100 - game.getInt("Actor", "eggDamage"), getInt(dragon, "health"));
		// The hit adds 199 and 4 to the 78 from the grab, 281 in all.
		assertEquals(78 + 199 + 4, game.getInt("GameScreen2", "score"));

		Thread.sleep(600);
		// With no egg left, 5 shows the no-ammo banner instead of throwing.
		game.key(Emulator.KEY_5);
		waitForBanner("Game_NoAmmo");
	}

	@Test
	public void theDragonsFireballsHurtAndAGrilledChickenHeals() throws Exception
	{
		startLevel(1);
		// attackChance stays at 3 until a fireball lands.
		game.set("Actor", "attackChance", Integer.valueOf(3));
		waitFor("a fireball hits", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				return getInt(player, "health") < 100;
			}
		});
		// The damage so far must be a whole multiple of hitPenalty, however many fireballs hit.
		assertEquals(0, (100 - getInt(player, "health")) % game.getInt("Actor", "hitPenalty"));
		// Raising attackChance and waiting until no actor is in state 2 leaves no fireball in
		// flight to change health before the heal check.
		game.set("Actor", "attackChance", Integer.valueOf(1000000));
		final Object[] actors = (Object[]) game.get("GameScreen2", "actors");
		waitFor("the fireballs are gone", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				for (int i = 0; i < actors.length; i++)
				{
					if (getInt(actors[i], "state") == 2) return Boolean.FALSE;
				}
				return Boolean.TRUE;
			}
		});
		waitForState(player, 21);

		Emulator.set(player, "health", Integer.valueOf(50));
		int score = game.getInt("GameScreen2", "score");
		grab(chickenAtThePlayer(true));
		// A grilled chicken heals 50 to 68 and gives 167 points but no egg.
		assertEquals(68, getInt(player, "health"));
		assertEquals(score + 167, game.getInt("GameScreen2", "score"));
		assertEquals(0, game.getInt("GameScreen2", "ammo"));
	}

	@Test
	public void aFallCostsOnePowerToGoOnAndTheLastEndsTheGame() throws Exception
	{
		startLevel(1);
		// Falls at power 3, 2 and 1 each cost one power and bring Get ready! back. After 5 the
		// player has full health of 100 and is out of state 23.
		for (int power = 3; power > 0; power--)
		{
			die();
			waitForBanner("Game_GetReady");
			game.key(Emulator.KEY_5);
			assertEquals(power - 1, game.getInt("Actor", "powerLevel"));
			assertEquals(100, getInt(player, "health"));
			assertTrue(getInt(player, "state") != 23);
		}
		// The fourth fall, with power at 0, ends the game.
		die();
		assertTrue(game.is("GameScreen2", "gameOver"));
		waitForBanner("Game_GameOver");
		game.key(Emulator.KEY_5);
		game.waitMenu(1);
	}

	private void clearTheStage() throws Exception
	{
		// Zero dragon health clears the stage, and the dragon ends in state 13.
		Emulator.set(dragon, "health", Integer.valueOf(0));
		waitFor("the stage is clear", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				return game.is("GameScreen2", "stageCleared");
			}
		});
		assertEquals(13, getInt(dragon, "state"));
	}

	@Test
	public void aFallenDragonClearsTheStageAndFiveStartsTheNextLevel() throws Exception
	{
		startLevel(1);
		waitFor("the level banner ends", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				return !game.is("GameScreen2", "levelStart");
			}
		});
		clearTheStage();
		// Clearing level 1 moves to level 2 at once: attackChance goes from 50 to 46, hitPenalty
		// from 5 to 6 and eggDamage from 30 to 26, where 50, 5 and 30 are the first-game values
		// that assertAFirstGame checks.
		assertEquals(2, game.getInt("GameScreen2", "level"));
		assertEquals(46, game.getInt("Actor", "attackChance"));
		assertEquals(6, game.getInt("Actor", "hitPenalty"));
		waitForBanner("Game_GetReady");

		startLevel(2);
		// The next level brings the dragon back at full health and out of state 13.
		assertEquals(100, getInt(dragon, "health"));
		assertTrue(getInt(dragon, "state") != 13);
		assertEquals(26, game.getInt("Actor", "eggDamage"));
	}

	private void pause() throws Exception
	{
		game.key(Emulator.SOFT_RIGHT);
		waitFor("the pause menu opens", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				// The pause menu is menu 6 over the play scene, and the wait lasts until its
				// transition ends.
				return game.is("GameCanvas", "paused") && game.getInt("MenuScreen", "curMenu") == 6
						&& !game.is("MenuScreen", "transitioning");
			}
		});
	}

	@Test
	public void theRightSoftKeyPausesResumeGoesOnAndExitGoesToTheMenu() throws Exception
	{
		startLevel(1);
		pause();
		assertEquals("Paused", game.get("MenuScreen", "title"));
		assertArrayEquals(new String[]{"Resume", "Exit"}, game.menuItems());
		final int x = getInt(dragon, "x");
		final int y = getInt(dragon, "y");
		// 300 ms of pause must leave the dragon's x and y unchanged.
		Thread.sleep(300);
		assertEquals(x, getInt(dragon, "x"));
		assertEquals(y, getInt(dragon, "y"));

		// Resume is the first item, so 5 unpauses at once.
		game.key(Emulator.KEY_5);
		assertFalse(game.is("GameCanvas", "paused"));
		waitFor("the dragon moves again", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				return getInt(dragon, "x") != x || getInt(dragon, "y") != y;
			}
		});

		pause();
		// One step down selects Exit, which leads back to the main menu.
		game.keys(Emulator.KEY_8, Emulator.KEY_5);
		game.waitMenu(1);
	}

	@Test
	public void aNewHighscoreIsNamedListedAndKeptForTheNextRun() throws Exception
	{
		startLevel(1);
		// 12345 lies between 13000 and 11000, so it ranks third and game over opens the name entry
		// as menu 3.
		game.set("GameScreen2", "score", Integer.valueOf(12345));
		fallUntilTheGameIsOver();
		game.waitMenu(3);
		assertEquals("New highscore!", game.get("MenuScreen", "title"));
		// A, B, DEL, C, then END.
		game.keys(Emulator.KEY_5, Emulator.KEY_6, Emulator.KEY_5, Emulator.KEY_4, Emulator.KEY_4, Emulator.KEY_4, Emulator.KEY_5);
		game.keys(Emulator.KEY_6, Emulator.KEY_6, Emulator.KEY_6, Emulator.KEY_6, Emulator.KEY_5);
		game.keys(Emulator.KEY_4, Emulator.KEY_4, Emulator.KEY_4, Emulator.KEY_5);
		game.waitMenu(2);
		assertNewHighscoreListed();

		game.keys(Emulator.SOFT_RIGHT);
		game.waitMenu(1);
		// Back on the main menu selects Exit and 5 ends the MIDlet, so the second run starts from
		// whatever the first left in the file record store.
		game.keys(Emulator.SOFT_RIGHT, Emulator.KEY_5);
		waitFor("the MIDlet ends", new Callable<Boolean>() {
			public Boolean call()
			{
				return !game.isRunning();
			}
		});

		// The home folder is not wiped this time, so the table shown comes from the stored file.
		game = Emulator.start("--rms", "file");
		game.waitMenu(1);
		game.keys(Emulator.KEY_8, Emulator.KEY_5);
		game.waitMenu(2);
		assertNewHighscoreListed();
	}

	private void assertNewHighscoreListed() throws Exception
	{
		assertArrayEquals(new String[]{"MONKEY", "COW", "AC", "KANGAROO", "LION", "ELEPHANT", "FISH", "OCTAPUS", "DOG", "CAT"},
				(String[]) game.get("GameCanvas", "highScoreNames"));
		// AC goes in at third place, the rows below it move down one, and the lowest default falls
		// off.
		assertArrayEquals(new int[]{15000, 13000, 12345, 11000, 10000, 9000, 8000, 7000, 6000, 5000},
				(int[]) game.get("GameCanvas", "highScoreScores"));
	}

	private void assertAFirstGame() throws Exception
	{
		assertEquals(0, game.getInt("GameScreen2", "score"));
		assertEquals(0, game.getInt("GameScreen2", "ammo"));
		assertEquals(1, game.getInt("GameScreen2", "level"));
		assertFalse(game.is("GameScreen2", "gameOver"));
		assertEquals(3, game.getInt("Actor", "powerLevel"));
		assertEquals(30, game.getInt("Actor", "eggDamage"));
		assertEquals(50, game.getInt("Actor", "attackChance"));
		assertEquals(5, game.getInt("Actor", "hitPenalty"));
		// The chickens of the last game are gone with their count.
		Object[] actors = (Object[]) game.get("GameScreen2", "actors");
		int chickens = 0;
		for (int i = 0; i < actors.length; i++)
		{
			// The number of actors in state 3 must equal enemyCount.
			if (getInt(actors[i], "state") == 3) chickens++;
		}
		assertEquals(chickens, game.getInt("GameScreen2", "enemyCount"));
		// A second later the game must still be waiting on Get ready!, since no key has been
		// pressed.
		Thread.sleep(1000);
		assertFalse(game.is("GameScreen2", "running"));
		assertEquals("Get ready!", game.get("GameScreen2", "message"));
	}

	@Test
	public void aSecondGameStartsAsTheFirstDidAfterGameOverOrExit() throws Exception
	{
		startLevel(1);
		clearTheStage();
		startLevel(2);
		// 300 is below the lowest score in the table, so game over goes straight to the main menu
		// with no name entry.
		game.set("GameScreen2", "score", Integer.valueOf(300));
		fallUntilTheGameIsOver();
		game.waitMenu(1);
		game.key(Emulator.KEY_5);
		waitForGetReady();
		assertAFirstGame();

		startLevel(1);
		clearTheStage();
		startLevel(2);
		// This time the game is left through pause and Exit instead of game over, and the next
		// game must start the same way.
		pause();
		game.keys(Emulator.KEY_8, Emulator.KEY_5);
		game.waitMenu(1);
		game.key(Emulator.KEY_5);
		waitForGetReady();
		assertAFirstGame();
		startLevel(1);
	}
}
