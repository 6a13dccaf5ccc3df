package com.dravizo.cycler;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import harness.Emu;
import unnamed.Cleanup;

/* Starts the game in the emulator and reads its state; each test class runs in its own JVM. */
class Game {
	/**
	 * These are the key codes handed straight to Cleanup.keyPressed.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SL = -6, SR = -7;
	/* Lane keys 0..3 (left, right, down, up), as GameScene.onKey pairs them with lanes. */
	static final int[] LANE_KEY = { LEFT, RIGHT, DOWN, UP };
	/**
	 * A wait longer than 30 seconds fails the calling test through assertTrue.
	 */
	static final int WAIT = 30000;

	static MIDlet midlet;
	static MenuCanvas menu;

	static void start(MIDlet m) throws Exception {
		midlet = m;
		Emu.access(m).startApp();
		// screen is static on Cleanup, so no instance is passed.
		menu = (MenuCanvas) get(Cleanup.class, null, "screen");
	}

	static void start() throws Exception {
		Emu.boot(240, 320);
		start(Emu.create(GameMidlet.class));
	}

	static Object get(Class c, Object o, String name) throws Exception {
		return Emu.field(c, name).get(o);
	}

	static Object get(Object o, String name) throws Exception {
		return get(o.getClass(), o, name);
	}

	static int menuInt(String name) throws Exception {
		return ((Integer) get(menu, name)).intValue();
	}

	static GameScene scene() throws Exception {
		return (GameScene) get(menu, "gameController");
	}

	static void until(String what, Emu.Check c) throws Exception {
		assertTrue(what, Emu.waitFor(c, WAIT));
	}

	static void screen(int n) throws Exception {
		until("screen " + n, () -> menu.getScreen() == n);
	}

	/* Hands a key press and release to the engine and waits until a frame has taken it and the
	   next frame has begun, so the key has been handled and the next key falls in a later frame. */
	static void key(int code) throws Exception {
		Cleanup e = GameMidlet.getEngine();
		for (String m : new String[] { "keyPressed", "keyReleased" }) {
			Method k = Cleanup.class.getDeclaredMethod(m, int.class);
			k.setAccessible(true);
			k.invoke(e, code);
		}
		until("key taken", () -> (Integer) get(Cleanup.class, e, "pressedBits") == 0);
		until("key handled", () -> (Integer) get(Cleanup.class, null, "pressedKeys") == 0);
	}

	/* Presses a key and waits for the game to show its effect. */
	static void press(int key, String what, Emu.Check c) throws Exception {
		key(key);
		until(what, c);
	}

	static void touch(int x, int y) {
		Emu.display().pointerPressed(x, y);
		Emu.display().pointerReleased(x, y);
	}

	/* Moves a menu focus (field name) with the down key to index, then presses fire. */
	static void choose(String focus, int index) throws Exception {
		// Each press must change the focus within WAIT, or the test fails. Otherwise the loop
		// could spin forever.
		while (menuInt(focus) != index) {
			int was = menuInt(focus);
			// The old value is captured so that any change ends the wait, a wrap included.
			press(DOWN, focus, () -> menuInt(focus) != was);
		}
		key(FIRE);
	}

	/* From mode select, picks a level, skips the five-second countdown and waits for the race. */
	static GameScene race(int level) throws Exception {
		screen(8);
		choose("menuIndex", level);
		screen(9);
		GameScene g = scene();
		// Moving startTime back 5000 ms makes the countdown's five seconds already spent.
		g.startTime -= 5000;
		screen(10);
		return g;
	}

	static SwimmerTwo player(GameScene g) throws Exception {
		return (SwimmerTwo) get(g, "swimmerTwo");
	}

	static SwimmerOne rival(GameScene g) throws Exception {
		return (SwimmerOne) get(g, "swimmerOne");
	}

	static Cursor cursor(GameScene g) throws Exception {
		return (Cursor) get(g, "cursor");
	}

	static int speed() throws Exception {
		return (Integer) get(SwimmerTwo.class, null, "speed");
	}

	/* Puts a swimmer just short of the far wall (again, should the dive move it back) until done. */
	static void toWall(GameScene g, Swimmer s, Emu.Check done) throws Exception {
		// The wall is 98 px short of the track's end. It is recomputed from tiles, so the check
		// works on each level.
		int wall = (Integer) get(g, "tiles") * Resources.tileWidth - 98;
		until("at the wall", () -> {
			// Whenever the swimmer falls more than 20 px behind, it is put back 2 px short of the
			// wall. The check is redone on every poll.
			if (s.x < wall - 20)
				s.x = wall - 2;
			return done.holds();
		});
	}
}
