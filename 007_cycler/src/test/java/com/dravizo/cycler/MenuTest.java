/*
 * Starts the MIDlet once for the whole class and drives it with device key codes through the
 * engine thread, polling until the screen reaches each expected state. The tests run in name order
 * and share one screen, so each starts where the one before left off, normally on the main menu
 * (state 3). The screen object is read by reflection from MainCanvas's static field.
 */
package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;
import unnamed.GameSettings;
import unnamed.MainCanvas;

/* The started MIDlet driven through the engine with device keys: splash, menus, options, pause, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/**
	 * Device key codes, which MainCanvas turns into bits 9 minus the code: UP -1 gives bit 10,
	 * FIRE -5 gives bit 14, SOFT2 -7 gives bit 16.
	 */
	static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	static MIDlet midlet;
	static StartupTask screen;

	@BeforeClass
	public static void start() throws Exception {
		Emu.boot(240, 320);
		GameCanvas.soundOn = false;
		midlet = Emu.start(GameMidlet.class);
		// Set after start, which still works because the engine reads the delay anew on every
		// frame.
		GameSettings.getInstance().setFrameDelay(20);
		// The screen field is read only once MainCanvas is current, so the startup screen has been
		// handed to it.
		await(() -> Emu.current() instanceof MainCanvas);
		screen = (StartupTask) Rig.get(MainCanvas.class, "screen");
	}

	static void await(Emu.Check check) throws Exception {
		// Fails the test if the check is still false after 20000 ms.
		assertTrue(Emu.waitFor(check, 20000));
	}

	static int get(String name) {
		return ((Integer) Rig.get(screen, name)).intValue();
	}

	static void key(int code, int state) throws Exception {
		Emu.key(code);
		await(() -> screen.getState() == state);
	}

	/* Moves the main menu selection to item i and opens it. */
	static void open(int item, int state) throws Exception {
		// Each DOWN is sent only after the index has moved, because keys pressed within one frame
		// are merged into a single mask, so two quick DOWNs would count as one.
		while (get("mainMenuIndex") != item) {
			int was = get("mainMenuIndex");
			Emu.key(DOWN);
			await(() -> get("mainMenuIndex") != was);
		}
		key(FIRE, state);
	}

	/* A system pause, then a key that resumes. */
	static void pauseAndResume() throws Exception {
		Emu.access(midlet).pauseApp();
		await(() -> (Boolean) Rig.get(Emu.current(), "paused"));
		Emu.key(FIRE);
		// A key sent while paused only resumes; the engine does not pass it to the screen.
		await(() -> !(Boolean) Rig.get(Emu.current(), "paused"));
	}

	@Test
	public void a_splashGoesToTheMenu() throws Exception {
		// From index 0, UP wraps to the last item 5 and DOWN wraps back to 0.
		await(() -> screen.getState() == 3);
		Emu.key(UP);
		await(() -> get("mainMenuIndex") == 5);
		Emu.key(DOWN);
		await(() -> get("mainMenuIndex") == 0);
	}

	@Test
	public void b_optionsSetTheArrowSpeedAndSound() throws Exception {
		// Item 1 opens the options (state 7); RIGHT on row 0 sets the speed value to 1, which FIRE
		// applies as an arrow step of 20.
		open(1, 7);
		Emu.key(RIGHT);
		await(() -> get("optionValue") == 1);
		Emu.key(DOWN);
		await(() -> get("optionRow") == 1);
		Emu.key(RIGHT);
		await(() -> GameCanvas.soundOn);
		key(FIRE, 3);
		assertEquals(20, GameConfig.difficulty);
	}

	@Test
	public void c_highScoresHelpAndAbout() throws Exception {
		// Items 2, 3 and 4 open states 15, 4 and 5, and SOFT2 returns from each to the main menu.
		open(2, 15);
		key(SOFT2, 3);
		open(3, 4);
		Emu.key(DOWN);
		await(() -> get("helpPage") == 1);
		Emu.key(UP);
		await(() -> get("helpPage") == 0);
		key(SOFT2, 3);
		open(4, 5);
		key(SOFT2, 3);
	}

	@Test
	public void d_systemPauseStopsTheMusicAndKeepsItOffWhenSoundIsOff() throws Exception {
		MediaPlayerThread sound = screen.soundPlayer;
		await(() -> Rig.get(sound, "player") != null);
		Emu.access(midlet).pauseApp();
		assertTrue((Boolean) Rig.get(sound, "paused"));
		Emu.key(FIRE);
		await(() -> !(Boolean) Rig.get(sound, "paused"));

		// Sound off in the options: the music stops and stays off across a pause.
		open(1, 7);
		Emu.key(DOWN);
		await(() -> get("optionRow") == 1);
		Emu.key(RIGHT);
		await(() -> !GameCanvas.soundOn);
		key(FIRE, 3);
		assertNull(Rig.get(sound, "thread"));
		pauseAndResume();
		// The index was left at 1 by the options; reaching 2 shows that keys reach the menu again
		// after the resume.
		Emu.key(DOWN);
		await(() -> get("mainMenuIndex") == 2);
		assertNull(Rig.get(sound, "thread"));
	}

	@Test
	public void e_exitAsksAndEndsTheMidlet() throws Exception {
		// Item 5 keeps state 3 but asks first: SOFT2 cancels, FIRE asks again and SOFT1 confirms,
		// which sets the flag that ends the engine loop.
		open(5, 3);
		await(() -> (Boolean) Rig.get(screen, "exitConfirm"));
		Emu.key(SOFT2);
		await(() -> !(Boolean) Rig.get(screen, "exitConfirm"));
		Emu.key(FIRE);
		await(() -> (Boolean) Rig.get(screen, "exitConfirm"));
		Emu.key(SOFT1);
		await(() -> (Boolean) Rig.get(MainCanvas.class, "quitRequested"));
	}
}
