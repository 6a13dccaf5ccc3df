package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.Emu;

public class MenuTest extends GameBase {

	/* Splash: logo0 on black, then logo, keys ignored; at tick 40 the sound prompt, whose -6 turns music on. */
	@Test
	public void splashThenSoundPrompt() throws Exception {
		set(c, "tick", 0);
		// At tick 0 only logo0 on black is drawn, so the top-left pixel is 0.
		assertEquals(0, pixel(shot(), 0, 0));
		set(c, "tick", 20);
		assertEquals(0xFFFFFF, pixel(shot(), 0, 0));
		// Fire, both soft keys and the digit 5 are all ignored during the splash, so the screen
		// stays 1.
		keys(-5, -6, -7, 53);
		assertEquals(1, c.getScreen());
		set(c, "tick", 39);
		// After a paint at tick 39, the splash moves on to screen 2.
		shot();
		waitScreen(2);
		// The splash logo is dropped from the image cache, and the next paint loads the menu
		// background.
		assertTrue(Emu.waitFor(() -> !GameUtil.imageCache.containsKey("/logo.png"), 5000));
		shot();
		assertTrue(GameUtil.imageCache.containsKey("/menubg.png"));
		keys(-6);
		assertEquals(3, c.getScreen());
		assertTrue(c.musicOn);
		assertEquals("/bk.mid", c.sound.resourceName);
	}

	/* Main menu: the six entries wrap both ways and each opens its screen, which leads back. */
	@Test
	public void mainMenuEntriesOpenTheirScreens() throws Exception {
		toMenu();
		assertFalse(c.musicOn);
		shot();
		// From entry 0, -1 wraps to the last entry, 5, and -4 wraps back to 0.
		keys(-1);
		assertEquals(5, canvasInt("mainIndex"));
		keys(-4);
		assertEquals(0, canvasInt("mainIndex"));
		// Entries 0 to 4 open screens 16, 7, 15, 4 and 5. Select alternates between -5 and -6, and
		// each screen's own back key returns to 3.
		int[] screen = {16, 7, 15, 4, 5};
		int[] back = {-7, -7, -5, -7, -7};
		for (int i = 0; i < screen.length; i++) {
			set(c, "mainIndex", i);
			keys(i % 2 == 0 ? -5 : -6);
			assertEquals(screen[i], c.getScreen());
			if (i == 2) {
				// Best times: level 1's row shows its stored time, not the "no result" text.
				c.scores[1] = 0;
				Image none = shot();
				c.scores[1] = 123;
				Image img = shot();
				boolean shown = false;
				// Level 1's row lies within x 108 to 175 and y 80 to 99; some pixel there must
				// change between score 0 and 123.
				for (int x = 108; x < 176; x++) {
					for (int y = 80; y < 100; y++) {
						shown |= pixel(none, x, y) != pixel(img, x, y);
					}
				}
				assertTrue(shown);
			}
			shot();
			keys(back[i]);
			assertEquals(3, c.getScreen());
		}
	}

	/* Exit entry: the prompt ignores navigation, -7 cancels it and -6 ends the program. */
	@Test
	public void exitConfirmCancelsOrExits() throws Exception {
		toMenu();
		// From entry 0, -3 wraps to entry 5, the exit entry, and -6 opens the prompt.
		keys(-3, -6);
		assertTrue((Boolean) get(c, "exitConfirm"));
		assertEquals(0, pixel(shot(), 0, 0));
		// -2 must not move the cursor while the prompt is up; it is still 5 after -7 cancels.
		keys(-2, -7);
		assertFalse((Boolean) get(c, "exitConfirm"));
		assertEquals(5, canvasInt("mainIndex"));
		// -5 opens the prompt again and -6 confirms, so another MIDlet becomes current within 10
		// s.
		keys(-5, -6);
		assertTrue(Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() != app, 10000));
	}

	/* Options: difficulty sets the icon speed and music toggles, both applied on leaving. */
	@Test
	public void optionsSetDifficultyAndMusic() throws Exception {
		toMenu();
		set(c, "mainIndex", 1);
		keys(-5, -4);
		assertEquals(7, c.getScreen());
		assertEquals(1, canvasInt("difficulty"));
		keys(-2, -3);
		assertEquals(1, canvasInt("optionIndex"));
		assertTrue(c.musicOn);
		shot();
		keys(-5);
		assertEquals(3, c.getScreen());
		// Difficulty 1 gives an icon speed of 15 and difficulty 0 gives 10, only once the options
		// screen is left.
		assertEquals(15, Gear.speed);
		assertEquals("/bk.mid", c.sound.resourceName);
		keys(-6);
		// Each time options opens, the cursor is back on the first row.
		assertEquals(0, canvasInt("optionIndex"));
		keys(-3, -1, -4, -7);
		assertEquals(3, c.getScreen());
		assertEquals(10, Gear.speed);
		assertFalse(c.musicOn);
	}

	/* Help: two pages, clamped at both ends; -7 returns to the main menu. */
	@Test
	public void helpPagesClamp() throws Exception {
		toMenu();
		set(c, "mainIndex", 3);
		// Two steps forward still end on page 1, the last page.
		keys(-5, -4, -2);
		assertEquals(1, canvasInt("helpPage"));
		shot();
		keys(-3, -1);
		assertEquals(0, canvasInt("helpPage"));
		shot();
		keys(-7);
		assertEquals(3, c.getScreen());
	}

	/* Pause: the overlay covers the screen; a key that maps to 0 does not resume, another resumes and is used up. */
	@Test
	public void pauseAndResume() throws Exception {
		toMenu();
		Emu.access(app).pauseApp();
		assertTrue((Boolean) get(c, "paused"));
		assertEquals(0, pixel(shot(), 0, 0));
		// Key 49 leaves the game paused; -2 resumes it and the cursor does not move.
		keys(49);
		assertTrue((Boolean) get(c, "paused"));
		keys(-2);
		assertFalse((Boolean) get(c, "paused"));
		assertEquals(0, canvasInt("mainIndex"));
	}
}
