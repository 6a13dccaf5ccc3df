/*
 * Boots the headless emulator at 240x320, starts the MIDlet and waits for the engine canvas to be
 * on display, then reads the engine's static screen by reflection. The tests run in name order and
 * share that one screen, so each one begins where the one before ended, at the main menu in state
 * 3. Keys go through the emulator to AppExit, which turns them into bits for the next frame, so
 * each step waits for its result.
 */
package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;
import unnamed.AppExit;
import unnamed.FontManager;

/* The started MIDlet driven through the engine with device keys: splash, menus, options, pause, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Device codes: AppExit maps -1 to -7 to bits 10 to 16, so FIRE -5 becomes 1 << 14 = 16384,
	 * the same as Rig.FIRE.
	 */
	static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	static MIDlet midlet;
	static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		Emu.boot(240, 320);
		midlet = Emu.start(GameMidlet.class);
		// The engine loop reads the delay on every frame, so from the next frame on it waits 20 ms
		// instead of 100.
		FontManager.getInstance().setFrameDelay(20);
		await(() -> Emu.current() instanceof AppExit);
		screen = (GameScreen) Rig.get(AppExit.class, "screen");
	}

	/**
	 * Polls every 5 ms and fails the test if the check does not hold within 20 seconds.
	 */
	static void await(Emu.Check check) throws Exception {
		assertTrue(Emu.waitFor(check, 20000));
	}

	static void key(int code, int state) throws Exception {
		Emu.key(code);
		await(() -> screen.getState() == state);
	}

	/* Moves the main menu selection to item i and opens it. */
	static void open(int item, int state) throws Exception {
		// One DOWN per frame, waiting for the index to change each time, because presses in the
		// same frame are ORed into one bit and would count only once.
		while (((Integer) Rig.get(screen, "mainMenuIndex")).intValue() != item) {
			int was = ((Integer) Rig.get(screen, "mainMenuIndex")).intValue();
			Emu.key(DOWN);
			await(() -> ((Integer) Rig.get(screen, "mainMenuIndex")).intValue() != was);
		}
		key(FIRE, state);
	}

	@Test
	public void a_splashGoesToTheMenu() throws Exception {
		// From the main menu, UP on item 0 is expected to wrap to item 5 and DOWN to wrap back to
		// 0.
		await(() -> screen.getState() == 3);
		Emu.key(UP);
		await(() -> ((Integer) Rig.get(screen, "mainMenuIndex")).intValue() == 5);
		Emu.key(DOWN);
		await(() -> ((Integer) Rig.get(screen, "mainMenuIndex")).intValue() == 0);
	}

	@Test
	public void b_optionsSetTheArrowSpeedAndSound() throws Exception {
		// Options is expected to be state 7: RIGHT raises the first row's value to 1, the second
		// row switches sound on, and FIRE returns to the menu with the difficulty set to 20.
		open(1, 7);
		Emu.key(RIGHT);
		await(() -> ((Integer) Rig.get(screen, "optionValue")).intValue() == 1);
		Emu.key(DOWN);
		await(() -> ((Integer) Rig.get(screen, "optionRow")).intValue() == 1);
		Emu.key(RIGHT);
		await(() -> GameCanvas.soundOn);
		key(FIRE, 3);
		assertEquals(20, GameConfig.difficulty);
	}

	@Test
	public void c_highScoresHelpAndAbout() throws Exception {
		// Items 2, 3 and 4 open states 15, 4 and 5, and SOFT2 goes back to 3; on the help screen
		// DOWN and UP turn the page.
		open(2, 15);
		key(SOFT2, 3);
		open(3, 4);
		Emu.key(DOWN);
		await(() -> ((Integer) Rig.get(screen, "helpPage")).intValue() == 1);
		Emu.key(UP);
		await(() -> ((Integer) Rig.get(screen, "helpPage")).intValue() == 0);
		key(SOFT2, 3);
		open(4, 5);
		key(SOFT2, 3);
	}

	@Test
	public void d_systemPauseStopsAndResumesTheMusic() throws Exception {
		// After the system pause, the resume key is used up by AppExit's paused branch and never
		// reaches the screen, so the state stays 3.
		SoundManager sound = screen.soundPlayer;
		await(() -> Rig.get(sound, "player") != null);
		Emu.access(midlet).pauseApp();
		await(() -> (Boolean) Rig.get(Emu.current(), "paused"));
		assertTrue((Boolean) Rig.get(sound, "paused"));
		Emu.key(FIRE);
		await(() -> !(Boolean) Rig.get(Emu.current(), "paused"));
		assertFalse((Boolean) Rig.get(sound, "paused"));
		assertEquals(3, screen.getState());
	}

	@Test
	public void e_exitAsksAndEndsTheMidlet() throws Exception {
		// Exit keeps state 3 and asks first: SOFT2 declines, FIRE asks again and SOFT1 confirms,
		// setting quitRequested so the loop ends the MIDlet.
		open(5, 3);
		await(() -> (Boolean) Rig.get(screen, "exitConfirm"));
		Emu.key(SOFT2);
		await(() -> !(Boolean) Rig.get(screen, "exitConfirm"));
		Emu.key(FIRE);
		await(() -> (Boolean) Rig.get(screen, "exitConfirm"));
		Emu.key(SOFT1);
		await(() -> (Boolean) Rig.get(AppExit.class, "quitRequested"));
	}
}
