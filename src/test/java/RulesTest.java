/*
 * Calls the game's static classes directly in a plain JVM, without the emulator, to pin down the
 * rules the play tests depend on. Game state lives in static fields shared by every test. Each
 * test therefore starts with GameScreen2.reset(false) and no eggs, and tests that use other tables
 * set them up themselves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, through the game's own classes in a plain JVM: the game run's
 * actors and eggs, the highscore table, the name entry, sprite collision and stored values.
 */
public class RulesTest
{
	@Before
	public void newGame()
	{
		GameScreen2.reset(false);
		GameScreen2.ammo = 0;
		GameScreen2.ammoPicked = false;
	}

	/**
	 * Returns the first actor in the given state, or null if there is none.
	 */
	private static Actor actorIn(int state)
	{
		for (int i = 0; i < GameScreen2.actors.length; i++)
		{
			if (GameScreen2.actors[i].state == state)
			{
				return GameScreen2.actors[i];
			}
		}
		return null;
	}

	@Test
	public void aChickenLeavingPlayIsCountedDownAndARawCatchGivesOneEgg()
	{
		Actor chicken = actorIn(3);
		int chickens = GameScreen2.enemyCount;
		GameScreen2.removeActor(chicken);
		// Removing a raw chicken lowers enemyCount by one and gives one egg.
		assertEquals(chickens - 1, GameScreen2.enemyCount);
		assertEquals(1, GameScreen2.ammo);
		assertTrue(GameScreen2.ammoPicked);

		// The HUD has one digit for ammo, so it stops at 9.
		GameScreen2.ammo = 9;
		// Removing it again at 9 eggs leaves ammo at 9.
		GameScreen2.removeActor(chicken);
		assertEquals(9, GameScreen2.ammo);
	}

	@Test
	public void aGrilledCatchGivesNoEggAndOtherActorsChangeNothing()
	{
		Actor chicken = actorIn(3);
		int chickens = GameScreen2.enemyCount;
		chicken.grilled = true;
		GameScreen2.removeActor(chicken);
		assertEquals(chickens - 1, GameScreen2.enemyCount);
		assertEquals(0, GameScreen2.ammo);
		assertFalse(GameScreen2.ammoPicked);

		// Removing the actor in states 2, 40 and 41 afterwards changes neither the count, the eggs
		// nor the flag.
		int[] others = {2, 40, 41};
		for (int i = 0; i < others.length; i++)
		{
			chicken.state = others[i];
			GameScreen2.removeActor(chicken);
		}
		assertEquals(chickens - 1, GameScreen2.enemyCount);
		assertEquals(0, GameScreen2.ammo);
		assertFalse(GameScreen2.ammoPicked);
	}

	@Test
	public void aSlotOnceAGrilledChickenSpawnsARawOne()
	{
		Actor chicken = actorIn(3);
		chicken.grilled = true;
		GameScreen2.removeActor(chicken);
		// After its reset the freed slot becomes a new state-3 actor with grilled cleared.
		chicken.reset();
		GameScreen2.spawnEnemy();
		assertEquals(3, chicken.state);
		assertFalse(chicken.grilled);
	}

	@Test
	public void dropEggSpendsAnEggOrSaysThereIsNone()
	{
		// With no eggs, dropEgg sets noAmmo and creates no state-40 actor.
		GameScreen2.dropEgg(GameScreen2.crosshair, GameScreen2.player);
		assertTrue(GameScreen2.noAmmo);
		assertNull(actorIn(40));

		GameScreen2.ammo = 2;
		GameScreen2.shotCooldown = 0;
		GameScreen2.crosshair.x = 3000;
		GameScreen2.dropEgg(GameScreen2.crosshair, GameScreen2.player);
		Actor egg = actorIn(40);
		// The egg aims at the crosshair's x of 3000 with timer 18 and spends one of the two eggs.
		assertEquals(3000, egg.targetX);
		assertEquals(18, egg.timer);
		assertEquals(1, GameScreen2.ammo);

		// A second egg waits for the cooldown.
		egg.state = 0;
		// Setting the egg to state 0 frees its slot, so a null result shows that no new egg was
		// made.
		GameScreen2.dropEgg(GameScreen2.crosshair, GameScreen2.player);
		assertNull(actorIn(40));
		assertEquals(1, GameScreen2.ammo);
	}

	@Test
	public void theHighscoreTableRanksInsertsAndShiftsAndATieDoesNotPlace()
	{
		// The table is rebuilt from the defaults first, since another test may have changed it.
		for (int i = 0; i < GameCanvas.HIGHSCORE_COUNT; i++)
		{
			GameCanvas.highScoreNames[i] = GameCanvas.DEFAULT_NAMES[i];
			GameCanvas.highScoreScores[i] = GameCanvas.DEFAULT_SCORES[i];
		}
		assertEquals(1, GameCanvas.getHighScoreRank(15001));
		// A score equal to an entry ranks below it, so 15001 ranks 1 and 15000 ranks 2. 4000 gets
		// rank 0, which means no place.
		assertEquals(2, GameCanvas.getHighScoreRank(15000));
		assertEquals(0, GameCanvas.getHighScoreRank(4000));
		assertFalse(GameCanvas.isHighScore(4000));
		assertTrue(GameCanvas.isHighScore(4001));

		// 9500 goes in fifth, between 10000 and 9000; the rows below move down and the last one
		// falls off.
		GameCanvas.addHighScore("NEW", 9500);
		assertArrayEquals(new String[]{"MONKEY", "COW", "KANGAROO", "LION", "NEW", "ELEPHANT", "FISH", "OCTAPUS", "DOG", "CAT"},
				GameCanvas.highScoreNames);
		assertArrayEquals(new int[]{15000, 13000, 11000, 10000, 9500, 9000, 8000, 7000, 6000, 5000}, GameCanvas.highScoreScores);

		GameCanvas.addHighScore("LOW", 5000);
		// 5000 ties with CAT at the bottom, so CAT keeps the last place.
		assertEquals("CAT", GameCanvas.highScoreNames[9]);
	}

	private static void pickKey(char key)
	{
		for (int i = 0; i < MenuScreen.keyboardChars.length; i++)
		{
			if (MenuScreen.keyboardChars[i] == key)
			{
				// Picks a key as the menu would, by selecting its index in keyboardChars and
				// calling selectItem. A character that is not found changes nothing.
				MenuScreen.selection[0] = i;
				MenuScreen.selectItem();
				return;
			}
		}
	}

	@Test
	public void theNameEntryDeletesAndKeepsEightLetters()
	{
		// As MenuScreen.start leaves them.
		MenuScreen.nameChars = new char[8];
		MenuScreen.nameBuffer = new StringBuffer(8);
		MenuScreen.nameBuffer.setLength(8);
		MenuScreen.nameLength = 0;
		MenuScreen.curMenu = 3;

		// '~' on an empty name leaves the length at 0.
		pickKey('~');
		assertEquals(0, MenuScreen.nameLength);
		String typed = "ABCDEFGHI";
		for (int i = 0; i < typed.length(); i++)
		{
			pickKey(typed.charAt(i));
		}
		assertEquals(8, MenuScreen.nameLength);
		// The ninth letter replaces the eighth, so a full name keeps eight letters and ends with
		// I.
		assertEquals("ABCDEFGI", MenuScreen.nameBuffer.toString());
		pickKey('~');
		pickKey('~');
		// Two deletes take eight letters down to six.
		assertEquals("ABCDEF", MenuScreen.nameBuffer.toString().substring(0, MenuScreen.nameLength));
	}

	private static Sprite box(int pixelX, int pixelY)
	{
		// The four slots follow what getSprite returns: frame images, size, per-frame offsets and
		// a last null.
		Sprite sprite = new Sprite(new Object[]{new Image[1], new int[]{0, 0, 10, 10}, null, null});
		sprite.setPosition(GameView.toFixed(pixelX), GameView.toFixed(pixelY));
		return sprite;
	}

	@Test
	public void spritesCollideWhenTheirEdgesTouch()
	{
		// Two 10-pixel boxes at x 0 and x 10 touch and collide, but at 11 they are apart; the box
		// at (5, -11) is 11 pixels above and misses too.
		assertTrue(box(0, 0).collidesWith(box(10, 0)));
		assertTrue(box(0, 0).collidesWith(box(0, 10)));
		assertFalse(box(0, 0).collidesWith(box(11, 0)));
		assertFalse(box(0, 0).collidesWith(box(5, -11)));

		// A frame's own offset moves its box.
		Sprite offset = box(11, 0);
		// An offset of -1 moves the frame's box from x 11 to x 10, where it touches the first box.
		offset.frames[2] = new int[][]{{-1, 0, 10, 10}};
		assertTrue(box(0, 0).collidesWith(offset));
	}

	@Test
	public void storedIntsKeepTheirValueAndChecksum()
	{
		// The values include zero, negatives and both int extremes.
		int[] values = {0, 1, -1, 15000, Integer.MAX_VALUE, Integer.MIN_VALUE};
		for (int i = 0; i < values.length; i++)
		{
			ResourceStore.putInt("value" + i, values[i]);
			assertEquals(values[i], ResourceStore.getInt("value" + i));
		}
		byte[] stored = ResourceStore.getRecord("value3");
		stored[4]++;
		// Changing one stored byte makes getInt return 0, the same result a missing key gives.
		assertEquals(0, ResourceStore.getInt("value3"));
		assertEquals(0, ResourceStore.getInt("missing"));
	}

	@Test
	public void storedKeysIgnoreCaseAndAreReplacedInPlace()
	{
		int before = ResourceStore.keys.size();
		ResourceStore.putString("PlayerName", "MONKEY");
		ResourceStore.putString("playername", "COW");
		// Both spellings share one entry: the count grows by one and the later value wins.
		assertEquals(before + 1, ResourceStore.keys.size());
		assertEquals("COW", ResourceStore.getString("PLAYERNAME"));
	}
}
