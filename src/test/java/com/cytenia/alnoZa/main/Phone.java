package com.cytenia.alnoZa.main;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator, headless, in the test's JVM, and presses its keys. The game's
 * classes live in the MIDlet's own class loader: a test reaches them through a helper class of
 * its own that this loads there, so the helper calls the running game directly.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private static final long TIMEOUT = 30000;

	/** Starts the MIDlet, after stopping one that runs; options go before the class name. */
	static void start(String... options) throws Exception {
		if (midlet() != null) {
			MIDletBridge.getMIDletAccess().destroyApp(true);
		}
		String[] args = new String[options.length + 2];
		args[0] = "--quiet";
		System.arraycopy(options, 0, args, 1, options.length);
		args[options.length + 1] = "AlnoZa.TESquare";
		Headless.main(args);
		long end = System.currentTimeMillis() + TIMEOUT;
		while (midlet() == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet did not start");
			}
			Thread.sleep(20);
		}
	}

	static MIDlet midlet() {
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		return m != null && m.getClass().getName().equals("AlnoZa.TESquare") ? m : null;
	}

	/** Calls a static method of the helper class as the MIDlet's class loader loads it. */
	static Object inside(Class helper, String name, Object... args) throws Exception {
		Class c = midlet().getClass().getClassLoader().loadClass(helper.getName());
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof Error) {
						throw (Error) e.getCause();
					}
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Waits until the helper's method returns true. */
	static void await(Class helper, String name, Object... args) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!Boolean.TRUE.equals(inside(helper, name, args))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + name + " on " + screen());
			}
			Thread.sleep(50);
		}
	}

	/** The simple class name of the screen GameFlow shows. */
	static String screen() throws Exception {
		return (String) inside(Phone.class, "screenName");
	}

	static String screenName() {
		Screen s = GameFlow.getScreen();
		return s == null ? null : s.getClass().getSimpleName();
	}

	static boolean onScreen(String name) {
		return name.equals(screenName());
	}

	static void awaitScreen(String name) throws Exception {
		await(Phone.class, "onScreen", name);
	}

	/** Presses and releases a key, then gives the game loop a few frames. */
	static void key(int code) throws Exception {
		DisplayAccess display = display();
		display.keyPressed(code);
		display.keyReleased(code);
		Thread.sleep(150);
	}

	/** In a menu, from its first item: down to the item, then select. */
	static void choose(int item) throws Exception {
		for (int i = 0; i < item; i++) {
			key(DOWN);
		}
		key(SELECT);
	}

	static void hold(int code) {
		display().keyPressed(code);
	}

	/** Releases a held key; the game reads a release at its next frame, so this waits for it. */
	static void release(int code) throws Exception {
		display().keyReleased(code);
		Thread.sleep(150);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * From the title menu: a new game, past the story, with character 0 chosen and the opponent
	 * that many steps to its right, until the game screen shows.
	 */
	static void newGameAgainst(int steps) throws Exception {
		newGame();
		playAgainst(steps);
	}

	/** From the title menu: a new game, past the story, into character select. */
	static void newGame() throws Exception {
		await(Phone.class, "titleReady");
		key(SELECT);
		await(Phone.class, "storyScrolls");
		key(SELECT);
		key(SELECT);
		awaitScreen("CharacterSelectScreen");
	}

	/** In a fresh character select: choose character 0, then the opponent, past their texts. */
	static void playAgainst(int steps) throws Exception {
		await(Phone.class, "selectReady");
		key(SELECT);
		chooseOpponent(steps);
	}

	/** With your character chosen: the opponent that many steps to the right, past their texts. */
	static void chooseOpponent(int steps) throws Exception {
		for (int i = 0; i < steps; i++) {
			key(RIGHT);
		}
		key(SELECT);
		await(Phone.class, "detailShown");
		key(SELECT);
		key(SELECT);
		awaitScreen("GameScreen");
	}

	static boolean titleReady() throws Exception {
		return onScreen("SquareGameScreen") && ResourceLoader.loaded
				&& Integer.valueOf(1).equals(field(GameFlow.getScreen(), "itemsReady"));
	}

	static boolean storyScrolls() throws Exception {
		return onScreen("SquareGameScreen") && field(GameFlow.getScreen(), "helpText") != null;
	}

	static boolean selectReady() throws Exception {
		return onScreen("CharacterSelectScreen") && Boolean.TRUE.equals(field(GameFlow.getScreen(), "fadeDone"));
	}

	static boolean detailShown() throws Exception {
		return onScreen("CharacterSelectScreen") && ((Integer) field(GameFlow.getScreen(), "textTicks")).intValue() > 10;
	}

	/** Reads a field, private or static, of the game's objects (from inside). */
	static Object field(Object owner, String name) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}
}
