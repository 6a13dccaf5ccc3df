/*
 * Boots the emulator at 240 by 320 and starts GameMidlet, fetches the current GameScreen and its
 * ticker from static and private fields, and waits on conditions for at most 30 seconds each. key
 * presses a key and then waits for its effect, so each step in a test ends before the next one
 * starts.
 */
package com.dravizo.cycler;


import javax.microedition.midlet.MIDlet;

import harness.Emu;

/* Starts 001 once per test JVM, as the emulator does, and reads the engine's private state. */
final class Rig {
	/**
	 * The same values as KeyCodes, repeated here for static import into the tests.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
	static MIDlet midlet;

	/**
	 * synchronized so that only one MIDlet is ever started; later calls just return the current
	 * screen.
	 */
	static synchronized GameScreen start() throws Exception {
		if (midlet == null) {
			Emu.boot(240, 320);
			midlet = Emu.start(GameMidlet.class);
		}
		return screen();
	}

	static GameScreen screen() throws Exception {
		// Reads GameCanvas's static currentScene, so the result is whatever scene is current at
		// call time.
		return (GameScreen) Emu.field(unnamed.GameCanvas.class, "currentScene").get(null);
	}

	static GameTicker ticker() throws Exception {
		return (GameTicker) get(screen(), "ticker");
	}

	static Object get(Object o, String name) throws Exception {
		return Emu.get(o, name);
	}

	static int i(Object o, String name) throws Exception {
		return ((Integer) get(o, name)).intValue();
	}

	static void set(Object o, String name, int v) throws Exception {
		Emu.field(o.getClass(), name).setInt(o, v);
	}

	static int speed() throws Exception {
		return Emu.field(CyclistSprite.class, "speed").getInt(null);
	}

	static void setSpeed(int v) throws Exception {
		Emu.field(CyclistSprite.class, "speed").setInt(null, v);
	}

	static void until(Emu.Check check, String what) throws Exception {
		// Fails the test with the given description when the check is still false after 30
		// seconds.
		if (!Emu.waitFor(check, 30000))
			throw new AssertionError("timed out: " + what);
	}

	static void waitState(final int s) throws Exception {
		until(() -> screen().getState() == s, "state " + s);
	}

	/* Presses a key and waits for its effect. */
	static void key(int code, Emu.Check effect) throws Exception {
		Emu.key(code);
		until(effect, "effect of key " + code);
	}
}
