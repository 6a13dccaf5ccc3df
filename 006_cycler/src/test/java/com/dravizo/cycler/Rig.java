package com.dravizo.cycler;

import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Image;

import harness.Emu;
import unnamed.ResourceManager;

/* Starts 006 in the headless emulator once per test class and drives it by keys and taps. */
abstract class Rig {
	/**
	 * These are the raw codes passed to Emu.key for the arrows, fire and the two soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	static GameMidlet midlet;
	static GameScreen screen;
	static GameEngine engine;

	/* Starts the MIDlet and waits through the logo to the main menu. */
	static void start() throws Exception {
		// 360 by 640 matches the off-screen image that on() paints into.
		Emu.boot(360, 640);
		midlet = (GameMidlet) Emu.start(GameMidlet.class);
		screen = (GameScreen) get(ResourceManager.class, "screen");
		engine = (GameEngine) get(screen, "engine");
		// Screen 1 is the logo, and screen 3 is the main menu.
		on(1);
		on(3);
	}

	static Object get(Object o, String name) throws Exception {
		return Emu.get(o, name);
	}

	static int num(Object o, String name) throws Exception {
		return ((Number) get(o, name)).intValue();
	}

	/* Waits for screen id, then paints it once off screen so a paint fault shows here. */
	static void on(int id) throws Exception {
		// Waits up to 20 s. The message names the screen actually reached.
		assertTrue("screen " + id + ", at " + screen.getScreen(), Emu.waitFor(() -> screen.getScreen() == id, 20000));
		screen.paint(Image.createImage(360, 640).getGraphics());
	}

	static void check(Emu.Check until) throws Exception {
		assertTrue(Emu.waitFor(until, 5000));
	}

	static void key(int code, Emu.Check until) throws Exception {
		Emu.key(code);
		check(until);
	}

	static void tap(int x, int y, Emu.Check until) throws Exception {
		// Presses and releases at one point, then waits up to 5 s for the effect.
		Emu.display().pointerPressed(x, y);
		Emu.display().pointerReleased(x, y);
		check(until);
	}
}
