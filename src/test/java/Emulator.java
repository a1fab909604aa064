import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game as the README does, in MicroEmulator's headless host with the Motorola device
 * descriptor, presses keys as a user would and reads the game's static state by reflection from
 * the class loader that runs the MIDlet.
 */
public class Emulator
{
	public static final int KEY_0 = 48, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;
	/** What the descriptor's right soft key sends: pause in play, back in the menus. */
	public static final int SOFT_RIGHT = -21;

	public final Object midlet;

	private Emulator(Object midlet)
	{
		this.midlet = midlet;
	}

	/** Starts a new run of the MIDlet; hostArgs go to the emulator before the device. */
	public static Emulator start(String... hostArgs) throws Exception
	{
		// Taken before the start, so the wait below can tell the new MIDlet from one left over by
		// an earlier run in this JVM.
		final Object before = MIDletBridge.getCurrentMIDlet();
		// Four slots beyond hostArgs: "--quiet" first, then "--device", the descriptor and the
		// MIDlet class last. For example, {"--rms", "file"} gives six entries, with the host
		// arguments at 1 and 2.
		String[] args = new String[hostArgs.length + 4];
		args[0] = "--quiet";
		System.arraycopy(hostArgs, 0, args, 1, hostArgs.length);
		args[args.length - 3] = "--device";
		args[args.length - 2] = "device/motorola.xml";
		args[args.length - 1] = "DragonSlayerJR";
		Headless.main(args);
		// The MIDlet is polled for rather than taken as present once Headless.main returns.
		waitUntil("the MIDlet starts", new Callable<Boolean>() {
			public Boolean call()
			{
				Object m = MIDletBridge.getCurrentMIDlet();
				return m != null && m != before && m.getClass().getName().equals("DragonSlayerJR");
			}
		});
		return new Emulator(MIDletBridge.getCurrentMIDlet());
	}

	public boolean isRunning()
	{
		// False once this MIDlet is destroyed or a later run has replaced it.
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	public Class<?> type(String name) throws Exception
	{
		// Game classes must come from the MIDlet's loader. A same-named class from the test
		// classpath would be a separate class with its own static state.
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	public Object get(String type, String field) throws Exception
	{
		return type(type).getField(field).get(null);
	}

	public int getInt(String type, String field) throws Exception
	{
		return ((Integer) get(type, field)).intValue();
	}

	public boolean is(String type, String field) throws Exception
	{
		return ((Boolean) get(type, field)).booleanValue();
	}

	public void set(String type, String field, Object value) throws Exception
	{
		type(type).getField(field).set(null, value);
	}

	public static Object get(Object target, String field) throws Exception
	{
		return target.getClass().getField(field).get(target);
	}

	public static int getInt(Object target, String field) throws Exception
	{
		return ((Integer) get(target, field)).intValue();
	}

	public static void set(Object target, String field, Object value) throws Exception
	{
		Field f = target.getClass().getField(field);
		f.set(target, value);
	}

	/** Calls a public static method of the game, picked by name and argument count. */
	public Object call(String type, String method, Object... args) throws Exception
	{
		// The first match wins, so overloads with the same argument count are not told apart.
		for (Method m : type(type).getMethods())
		{
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
			{
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(type + "." + method);
	}

	public void press(int keyCode)
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
	}

	public void release(int keyCode)
	{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
	}

	/** A tap: held for a few frames, then released and given a few frames to act. */
	public void key(int keyCode) throws Exception
	{
		hold(keyCode, 150);
		Thread.sleep(200);
	}

	public void keys(int... keyCodes) throws Exception
	{
		for (int i = 0; i < keyCodes.length; i++)
		{
			key(keyCodes[i]);
		}
	}

	public void hold(int keyCode, long millis) throws Exception
	{
		press(keyCode);
		Thread.sleep(millis);
		release(keyCode);
	}

	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception
	{
		// Thirty seconds in all. A condition that is already true returns without sleeping.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call().booleanValue())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting until " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits until the menu scene shows the given menu, fully open and ready for keys. */
	public void waitMenu(final int menu) throws Exception
	{
		waitUntil("menu " + menu + " is open", new Callable<Boolean>() {
			public Boolean call() throws Exception
			{
				// The menu number alone is not enough. The menu also has to be neither
				// transitioning nor scrolling before it takes keys.
				return scene().equals("MenuScreen") && getInt("MenuScreen", "curMenu") == menu
						&& !is("MenuScreen", "transitioning") && !isMoving();
			}
		});
	}

	public boolean isMoving() throws Exception
	{
		// A scroll counts as under way until scrollY has reached targetY.
		return getInt("GameCanvas", "scrollY") != getInt("GameCanvas", "targetY");
	}

	/** The class name of the scene GameView runs now. */
	public String scene() throws Exception
	{
		Object view = get("GameView", "instance");
		Object scene = view == null ? null : get(view, "currentScene");
		// An empty name when there is no view or scene yet, so callers can compare with equals
		// without a null check.
		return scene == null ? "" : scene.getClass().getName();
	}

	/** Leaves the game through its own menus and Exit, so that the game thread ends. */
	public void quit() throws Exception
	{
		// At most 100 rounds, so a game that never reaches Exit still lets teardown finish.
		for (int i = 0; i < 100 && isRunning(); i++)
		{
			String scene = scene();
			boolean menuReady = !is("MenuScreen", "transitioning") && !isMoving();
			if (scene.equals("GameScreen2"))
			{
				if (is("GameCanvas", "paused"))
				{
					// In the pause menu, down then select picks Exit, the second of Resume and
					// Exit.
					if (menuReady) keys(KEY_8, KEY_5);
				}
				else
				{
					// While running, the right soft key pauses; otherwise 5 answers the banner.
					key(is("GameScreen2", "running") ? SOFT_RIGHT : KEY_5);
				}
			}
			else if (scene.equals("MenuScreen") && menuReady)
			{
				int menu = getInt("MenuScreen", "curMenu");
				int[] keyboardKey = (int[]) get("MenuScreen", "selection");
				// Main menu: back selects Exit. Name entry: left to END, then select.
				key(menu == 1 ? SOFT_RIGHT : menu == 3 ? KEY_4 : SOFT_RIGHT);
				// Other menus only get back. Name entry is confirmed only once the key index
				// reaches 27; until then each round steps one further left.
				if (menu == 1 || menu == 3 && keyboardKey[0] == 27) key(KEY_5);
			}
			Thread.sleep(100);
		}
	}

	public String[] menuItems() throws Exception
	{
		return (String[]) get("MenuScreen", "menuItems");
	}

	public int selection() throws Exception
	{
		// selection[1] is the highlighted item; selection[0] is the name-entry key index.
		return ((int[]) get("MenuScreen", "selection"))[1];
	}

	public String text(String key) throws Exception
	{
		return (String) call("LanguageText", "lookup", key);
	}
}
