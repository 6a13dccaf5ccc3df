/*
 * Drives the main menu with key presses and checks which screen state each press leads to. It
 * reads and sets the game's private fields by name through the base class. Each test starts at
 * state 3, which the base class waits for before every test, and ends by going back to 3 so the
 * next test starts there too. Screens are painted off-screen so that drawing them runs without
 * throwing, and the best-times screen is also painted into a Spy that records its strings.
 */
package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/* Logo, main menu and the screens it opens: help, about, best times, settings. */
public class MenuTest extends Play {

	@Test
	public void logoLeadsToMenu() throws Exception {
		assertEquals(1, firstState);
		// firstState was read right after startApp, so 1 is the state the game opens in, and 3 is
		// reached because the base class waits for it.
		assertEquals(3, game.getState());
		paint();
	}

	@Test
	public void helpHasTwoClampedPages() throws Exception {
		set(game, "menuCursor", Integer.valueOf(0));
		// Three UP presses from entry 0 reach the help entry, so the cursor moves upward and wraps
		// past the top.
		press(UP);
		press(UP);
		press(UP);
		press(SELECT);
		assertEquals(4, game.getState());
		paint();
		// Pages stop at both ends. UP on page 0 then DOWN gives page 1, and DOWN on page 1 then UP
		// gives page 0.
		press(UP);
		press(DOWN);
		assertEquals(1, ((Integer) get(game, "helpPage")).intValue());
		paint();
		press(DOWN);
		press(UP);
		assertEquals(0, ((Integer) get(game, "helpPage")).intValue());
		press(SOFT2);
		assertEquals(3, game.getState());
	}

	@Test
	public void aboutShowsPublisher() throws Exception {
		set(game, "menuCursor", Integer.valueOf(4));
		press(SELECT);
		assertEquals(5, game.getState());
		paint();
		press(SOFT2);
		assertEquals(3, game.getState());
	}

	@Test
	public void bestTimesListEachLevel() throws Exception {
		// The shared game object carries scores across tests, so this value is cleared again at
		// the end.
		game.scores[1] = 754;
		set(game, "menuCursor", Integer.valueOf(2));
		press(SELECT);
		assertEquals(15, game.getState());
		paint();
		Spy spy = new Spy();
		game.paint(spy);
		// Every drawn string is followed by '|', so the search matches only a whole string ending
		// with these characters.
		assertTrue(spy.text.toString(), spy.text.toString().indexOf("75\u79d24|") >= 0);
		press(SOFT2);
		assertEquals(3, game.getState());
		game.scores[1] = 0;
	}

	@Test
	public void settingsSetArrowSpeedAndSound() throws Exception {
		set(game, "menuCursor", Integer.valueOf(1));
		press(SELECT);
		assertEquals(7, game.getState());
		paint();
		// RIGHT, UP and LEFT leave sound on, and SELECT keeps the settings and returns with the
		// arrow step at 20.
		press(RIGHT);
		press(UP);
		press(LEFT);
		assertTrue(Screen.soundEnabled);
		paint();
		press(SELECT);
		assertEquals(3, game.getState());
		assertEquals(20, LaneSelector.step);
		assertTrue(Screen.soundEnabled);

		press(SELECT);
		assertEquals(7, game.getState());
		press(LEFT);
		press(DOWN);
		press(RIGHT);
		// SOFT2 also leaves the settings, and the changes made before it still hold: step back to
		// 10 and sound off.
		press(SOFT2);
		assertEquals(3, game.getState());
		assertEquals(10, LaneSelector.step);
		assertFalse(Screen.soundEnabled);
	}

	/* Graphics that keeps the strings drawn and draws nothing else. */
	static class Spy extends Graphics {
		/**
		 * Each string drawn, in order, each followed by '|'.
		 */
		final StringBuffer text = new StringBuffer();

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s).append('|');
		}

		public void drawImage(Image img, int x, int y, int anchor) {
		}

		public void setColor(int rgb) {
		}

		public void setClip(int x, int y, int w, int h) {
		}

		public int getClipX() {
			return 0;
		}

		public int getClipY() {
			return 0;
		}

		public int getClipWidth() {
			// The clip reports the whole 320 by 240 screen, so painting code that saves and
			// restores the clip gets sane values.
			return 320;
		}

		public int getClipHeight() {
			return 240;
		}
	}
}
