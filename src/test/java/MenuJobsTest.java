/*
 * Drives the menus of a newly started MIDlet with key presses and checks the menu scene's fields,
 * which Emulator reads by reflection. Every test gets its own run: it is started before the test
 * and left through the game's own menus after it, so the next start finds a different MIDlet. Keys
 * go in only after waitMenu reports the wanted menu open, not transitioning and not scrolling.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Splash and start, the main menu, the highscore list, instructions, credits and exit. */
public class MenuJobsTest
{
	private Emulator game;

	@After
	public void quit() throws Exception
	{
		game.quit();
	}

	@Before
	public void startTheMidlet() throws Exception
	{
		game = Emulator.start();
	}

	@Test
	public void theSplashLeadsToTheMainMenuWithItsFiveEntries() throws Exception
	{
		// The splash has to show first; waitMenu alone would also pass if the menu came up without
		// it.
		Emulator.waitUntil("the splash shows", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				return game.scene().equals("SplashScreen");
			}
		});
		game.waitMenu(1);
		assertEquals("Main menu", game.get("MenuScreen", "title"));
		assertArrayEquals(new String[]{"Play", "Highscores", "Instructions", "Credits", "Exit"}, game.menuItems());
		assertEquals(0, game.selection());
		// The selection starts at 0. Two presses of 8 move it to 2, and one press of 2 moves it
		// back to 1.
		game.keys(Emulator.KEY_8, Emulator.KEY_8);
		assertEquals(2, game.selection());
		game.key(Emulator.KEY_2);
		assertEquals(1, game.selection());
	}

	@Test
	public void theHighscoreListShowsTheDefaultTableFromTheRecordStore() throws Exception
	{
		game.waitMenu(1);
		// One step down from Play selects Highscores, and 5 opens it as menu 2.
		game.keys(Emulator.KEY_8, Emulator.KEY_5);
		game.waitMenu(2);
		assertEquals("Highscores", game.get("MenuScreen", "title"));
		String[] names = (String[]) game.get("GameCanvas", "DEFAULT_NAMES");
		int[] scores = (int[]) game.get("GameCanvas", "DEFAULT_SCORES");
		assertArrayEquals(names, (String[]) game.get("GameCanvas", "highScoreNames"));
		assertArrayEquals(scores, (int[]) game.get("GameCanvas", "highScoreScores"));

		// What the record store holds, read again from it.
		((Vector) game.get("ResourceStore", "keys")).removeAllElements();
		((Vector) game.get("ResourceStore", "values")).removeAllElements();
		// Both vectors were emptied first, so load has to return true and refill them from the
		// record store, not from what is already in memory.
		assertEquals(Boolean.TRUE, game.call("ResourceStore", "load"));
		for (int i = 0; i < names.length; i++)
		{
			// Row i is stored under highscoreName plus i and highscoreScore plus i, and it must
			// match the default tables read above.
			assertEquals(names[i], game.call("ResourceStore", "getString", "highscoreName" + i));
			assertEquals(scores[i], ((Integer) game.call("ResourceStore", "getInt", "highscoreScore" + i)).intValue());
		}

		game.key(Emulator.SOFT_RIGHT);
		game.waitMenu(1);
	}

	private String shownText() throws Exception
	{
		StringBuffer all = new StringBuffer();
		String[] lines = game.menuItems();
		for (int i = 0; i < lines.length; i++)
		{
			all.append(lines[i]).append(' ');
		}
		// Lines are joined with spaces and every run of whitespace becomes one space, so the check
		// ignores where the text wrapped.
		return all.toString().replaceAll("\\s+", " ").trim();
	}

	@Test
	public void instructionsAndCreditsShowTheirWrappedTextAndScroll() throws Exception
	{
		game.waitMenu(1);
		// Two steps down from Play reach Instructions at index 2, which opens as menu 4.
		game.keys(Emulator.KEY_8, Emulator.KEY_8, Emulator.KEY_5);
		game.waitMenu(4);
		assertEquals("Instructions", game.get("MenuScreen", "title"));
		assertEquals(game.text("Menu_Instructions").replaceAll("\\s+", " "), shownText());
		// More than one line shows that the text was wrapped.
		assertTrue(game.menuItems().length > 1);

		int top = game.getInt("MenuScreen", "scrollOffset");
		// Holding 8 for 500 ms must raise scrollOffset, and holding 2 for 300 ms must lower it
		// again.
		game.hold(Emulator.KEY_8, 500);
		int down = game.getInt("MenuScreen", "scrollOffset");
		assertTrue(down > top);
		game.hold(Emulator.KEY_2, 300);
		assertTrue(game.getInt("MenuScreen", "scrollOffset") < down);

		game.key(Emulator.SOFT_RIGHT);
		game.waitMenu(1);
		// A single step down reaches Credits only if the main menu still has Instructions selected
		// after the back key.
		game.keys(Emulator.KEY_8, Emulator.KEY_5);
		game.waitMenu(5);
		assertEquals("Credits", game.get("MenuScreen", "title"));
		assertEquals(game.text("Menu_Credits").replaceAll("\\s+", " "), shownText());
		game.key(Emulator.KEY_5);
		game.waitMenu(1);

		// An address wider than the window after a word, then a line of one word that first
		// overflows at its last letter: both break inside the word and keep every letter.
		Font font = (Font) game.call("MathUtil", "getFont", Integer.valueOf(0));
		// The text width is the width of layout 5 less 4 and 5; a layout width of 100, for
		// example, leaves 91.
		int width = ((int[][]) game.get("MenuScreen", "menuLayout"))[5][0] - 4 - 5;
		String address = "dragonslayer.example.com/highscores";
		int fits = 0;
		// The loop stops at the first prefix of length fits + 1 that is wider than width, so fits
		// ends as the length of the longest prefix that fits.
		while (font.stringWidth(address.substring(0, fits + 1)) <= width)
		{
			fits++;
		}
		// The first line puts a word before the too-wide address. The second line is the address
		// cut two letters past the longest prefix that fits, a single word alone on its line.
		String credits = "Visit " + address + " \n" + address.substring(0, fits + 2);
		Vector values = (Vector) game.get("LanguageText", "values");
		// The Credits value is swapped in place at its key's index, so reopening Credits lays out
		// the new text.
		values.setElementAt(credits, ((Vector) game.get("LanguageText", "keys")).indexOf("Menu_Credits"));
		game.keys(Emulator.KEY_5);
		game.waitMenu(5);
		// With all whitespace removed, the shown text equals the source only if the breaks kept
		// every letter. More than three lines shows that both long words were broken.
		assertEquals(credits.replaceAll("\\s+", ""), shownText().replaceAll("\\s+", ""));
		assertTrue(game.menuItems().length > 3);
		game.key(Emulator.KEY_5);
		game.waitMenu(1);
	}

	@Test
	public void exitOnTheMainMenuDestroysTheMidlet() throws Exception
	{
		game.waitMenu(1);
		// Four steps down from Play land on Exit, index 4.
		game.keys(Emulator.KEY_8, Emulator.KEY_8, Emulator.KEY_8, Emulator.KEY_8);
		assertEquals("Exit", game.menuItems()[game.selection()]);
		game.key(Emulator.KEY_5);
		Emulator.waitUntil("the MIDlet is destroyed", new Callable<Boolean>() {
			public Boolean call()
			{
				return !game.isRunning();
			}
		});
	}
}
