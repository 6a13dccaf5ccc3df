package com.dravizo.cycler;

import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;

import harness.Emu;

/*
 * Base of the game's tests: starts the game behind the licence gate as gm2010's callback does
 * (old_init, then startApp) and drives it with keys through the emulator.
 */
public abstract class Play {
	/**
	 * Emulator key codes for the direction, fire and soft keys; the canvas maps each to one key
	 * bit.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;
	/* the key of each lane of the sliding arrow */
	static final int[] LANE_KEYS = { LEFT, RIGHT, DOWN, UP };
	/**
	 * 15 * 320 - 74 = 4726; a rider placed at this x has crossed the line.
	 */
	static final int FINISH = 15 * 320 - 74;

	static GameMidlet midlet;
	static GameScreen game;
	static unnamed.GameCanvas canvas;
	static int firstState;

	@BeforeClass
	public static void launch() throws Exception {
		// A 320 by 240 screen, the same size paint() and Spy use.
		Emu.boot(320, 240);
		midlet = (GameMidlet) Emu.create(GameMidlet.class);
		// Same order as the licence wrapper's callback: old_init before startApp.
		midlet.old_init();
		midlet.startApp();
		// The canvas and the screen are static fields, read with a null receiver.
		canvas = (unnamed.GameCanvas) get(GameMidlet.class, null, "mainScene");
		game = (GameScreen) get(unnamed.GameCanvas.class, null, "screen");
		// Captured once per test class, before the logo has given way to the menu.
		firstState = game.getState();
	}

	@Before
	public void home() throws Exception {
		// Each test starts from the main menu (3); 15 s also covers the logo at first launch.
		await(3, 15000);
	}

	static Object get(Class c, Object o, String name) throws Exception {
		return Emu.field(c, name).get(o);
	}

	/**
	 * The field is looked up on the runtime class of o.
	 */
	static Object get(Object o, String name) throws Exception {
		return get(o.getClass(), o, name);
	}

	static void set(Object o, String name, Object v) throws Exception {
		Emu.set(o, name, v);
	}

	static int held() throws Exception {
		return ((Integer) get(unnamed.GameCanvas.class, null, "keysHeld")).intValue();
	}

	/* Presses a key for one game tick; on return the game has handled it. */
	static void press(int code) throws Exception {
		Emu.display().keyPressed(code);
		// Keys are latched once per frame, so waiting for the held bits to set and then clear
		// proves that a tick saw the press and then the release.
		assertTrue(Emu.waitFor(() -> held() != 0, 5000));
		Emu.display().keyReleased(code);
		assertTrue(Emu.waitFor(() -> held() == 0, 5000));
	}

	static void await(int state, long ms) throws Exception {
		assertTrue("state " + state + ", at " + game.getState(), Emu.waitFor(() -> game.getState() == state, ms));
	}

	/* Paints the current screen off-screen, as the engine does each tick. */
	static void paint() {
		// A fresh image is used, so this only proves that painting the current state does not
		// throw.
		game.paint(Image.createImage(320, 240).getGraphics());
	}

	static RaceScene scene() throws Exception {
		return (RaceScene) get(game, "scene");
	}

	static Player player() throws Exception {
		return (Player) get(scene(), "player");
	}

	static Rider[] rivals() throws Exception {
		return (Rider[]) get(scene(), "rivals");
	}

	static LaneSelector hud() throws Exception {
		return (LaneSelector) get(scene(), "hud");
	}

	static int speed() throws Exception {
		return ((Integer) get(Player.class, null, "speedLevel")).intValue();
	}

	/* Hides the race's arrow and waits until the race has put up a new one. */
	static LaneSelector nextArrow() throws Exception {
		LaneSelector hud = hud();
		// The race shows the next arrow once this one is hidden; two more scene ticks let it take
		// its lane and position.
		hud.setVisible(false);
		assertTrue(Emu.waitFor(() -> hud.isVisible(), 5000));
		int t = ((Integer) get(scene(), "tick")).intValue();
		assertTrue(Emu.waitFor(() -> ((Integer) get(scene(), "tick")).intValue() > t + 1, 5000));
		return hud;
	}

	/* From the main menu into a running race of the given level, the countdown cut short. */
	static void race(int level) throws Exception {
		set(game, "menuCursor", Integer.valueOf(0));
		press(SELECT);
		// 16 is level select.
		await(16, 5000);
		set(game, "gameCursor", Integer.valueOf(level));
		press(SELECT);
		// 9 is the countdown; moving startTime back 4000 ms ends it, and 10 is the running race.
		await(9, 15000);
		scene().startTime -= 4000;
		await(10, 5000);
	}

	/* From a race back to the main menu through the in-game menu. */
	static void leave() throws Exception {
		press(SOFT1);
		await(12, 5000);
		set(game, "mainCursor", Integer.valueOf(3));
		press(SELECT);
		press(SOFT1);
		await(3, 5000);
	}
}
