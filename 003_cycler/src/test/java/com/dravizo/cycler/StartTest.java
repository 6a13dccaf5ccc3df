package com.dravizo.cycler;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;

/* Start-up, the main menu and its pages, touch, and the way out; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Game {

	@BeforeClass
	public static void boot() throws Exception {
		start();
	}

	@Test
	public void a_soundPromptIntroAndLogoToMainMenu() throws Exception {
		// The game starts on screen 100, the sound prompt.
		assertEquals(100, menu.getScreen());
		// Waiting ten intro ticks makes sure the prompt is up before the key arrives.
		until("prompt shown", () -> menuInt("introTick") >= 10);
		Emu.key(SL);
		until("intro", () -> menu.getScreen() != 100);
		// The left soft key turns sound on, then the intro (101) and the logo (1) lead to the menu
		// (3).
		assertTrue(GameScreen.soundOn);
		assertEquals(101, menu.getScreen());
		screen(1);
		screen(3);
	}

	@Test
	public void b_about() throws Exception {
		choose("exitMenuIndex", 4);
		screen(5);
		press(SR, "back", () -> menu.getScreen() == 3);
	}

	@Test
	public void c_soundPage() throws Exception {
		choose("exitMenuIndex", 2);
		screen(7);
		press(SR, "sound off", () -> menu.getScreen() == 3);
		assertFalse(GameScreen.soundOn);
		choose("exitMenuIndex", 2);
		screen(7);
		press(SL, "sound on", () -> menu.getScreen() == 3);
		assertTrue(GameScreen.soundOn);
	}

	@Test
	public void d_helpPages() throws Exception {
		choose("exitMenuIndex", 3);
		screen(4);
		assertEquals(0, menuInt("helpPage"));
		press(DOWN, "page 1", () -> menuInt("helpPage") == 1);
		press(DOWN, "page 2", () -> menuInt("helpPage") == 2);
		key(DOWN); // stays on the last page
		press(UP, "page 1 again", () -> menuInt("helpPage") != 2);
		assertEquals(1, menuInt("helpPage"));
		press(UP, "page 0", () -> menuInt("helpPage") == 0);
		key(UP); // stays on the first page
		press(DOWN, "page 1 from 0", () -> menuInt("helpPage") != 0);
		assertEquals(1, menuInt("helpPage"));
		press(SR, "back", () -> menu.getScreen() == 3);
	}

	@Test
	public void f_touch() throws Exception {
		// Rows begin at y 69, 39 px apart, and touches land 10 px into a bar. Row 2 is at 69 + 78
		// + 10 = 157. Row 5 would be at 274, past the last bar.
		touch(100, 69 + 5 * 39 + 10); // below the five bars: no row there
		assertFalse(Emu.waitFor(() -> menuInt("exitMenuIndex") == 5, 500));
		int row2 = 69 + 2 * 39 + 10;
		touch(100, row2);
		until("focus by touch", () -> menuInt("exitMenuIndex") == 2);
		touch(100, row2); // the focused bar stands for fire
		screen(7);
		// This is the bottom-right corner of the 240 by 320 screen.
		touch(230, 315); // right soft key
		screen(3);
		// On page 7, the right soft key turns sound off, just as the key does in c_soundPage.
		assertFalse(GameScreen.soundOn);
	}

	@Test
	public void g_exitConfirmAndMoreGames() throws Exception {
		press(SR, "confirm", () -> (Boolean) get(menu, "exitConfirm"));
		press(SR, "cancel", () -> !(Boolean) get(menu, "exitConfirm"));
		assertEquals(3, menu.getScreen());
		press(SR, "confirm", () -> (Boolean) get(menu, "exitConfirm"));
		press(SL, "more games", () -> menu.getScreen() == 19);
		Emu.key(SR); // the loop ends here, so no next frame follows
		// destroyed is read from the MIDlet base class, because notifyDestroyed ends the run.
		until("quit", () -> (Boolean) get(javax.microedition.midlet.MIDlet.class, midlet, "destroyed"));
	}
}
