/*
 * Drives the menu screens on one canvas from Rig.start() by pressing keys, then checks the screen,
 * fields and painted text. Every test after the first puts the canvas on the menu entry it needs
 * through menu(), so each test sets its own starting point rather than relying on where the
 * previous test stopped.
 */
package com.dravizo.cycler;

import static com.dravizo.cycler.Rig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Common;

/* The screens around the race. Ordered by name only so that the exit test, which ends the MIDlet, runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	static CyclerCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Rig.start();
	}

	/**
	 * Shows the main menu and sets its cursor on the given entry by reflection, skipping the key
	 * presses that would move it there.
	 */
	static void menu(int entry) throws Exception {
		canvas.setScreen(CyclerCanvas.SCREEN_MENU);
		set(canvas, "menuCursor", entry);
	}

	@Test
	public void aSplashShowsTheLogosThenTheSoundPrompt() throws Exception {
		assertEquals(CyclerCanvas.SCREEN_INTRO, canvas.getScreen());
		shown();
		assertTrue(reaches(CyclerCanvas.SCREEN_SOUND_PROMPT));
		shown();
	}

	@Test
	public void soundPromptTurnsSoundOnOrOff() throws Exception {
		menu(0);
		canvas.setScreen(CyclerCanvas.SCREEN_SOUND_PROMPT);
		// SOFT1 turns sound on and starts /bk.mid, and SOFT2 turns sound off; both lead back to
		// the main menu.
		keys(SOFT1);
		assertEquals(CyclerCanvas.SCREEN_MENU, canvas.getScreen());
		assertTrue(canvas.soundOn);
		assertEquals("/bk.mid", canvas.sound.resourceName);
		canvas.setScreen(CyclerCanvas.SCREEN_SOUND_PROMPT);
		keys(SOFT2);
		assertEquals(CyclerCanvas.SCREEN_MENU, canvas.getScreen());
		assertFalse(canvas.soundOn);
	}

	@Test
	public void mainMenuWrapsAndOpensEachEntry() throws Exception {
		menu(0);
		shown();
		keys(UP, FIRE); // wraps to the last entry: exit prompt
		assertTrue(shown().contains("确定退出？"));
		// SOFT2 closes the exit prompt with the cursor still on the last entry, so DOWN wraps to
		// entry 0.
		keys(SOFT2, DOWN, FIRE); // wraps to the first entry: level select
		assertEquals(CyclerCanvas.SCREEN_GAME_SELECT, canvas.getScreen());
		int[] opens = {CyclerCanvas.SCREEN_SETTINGS, CyclerCanvas.SCREEN_LADDER, CyclerCanvas.SCREEN_HELP,
				CyclerCanvas.SCREEN_ABOUT};
		// Each pass returns to the menu with SOFT2, steps right to the next entry and fires, so
		// entries 1 to 4 open in turn.
		for (int i = 0; i < opens.length; i++) {
			keys(SOFT2, Canvas.KEY_NUM6, Canvas.KEY_NUM5); // digits work as arrows and fire
			assertEquals(opens[i], canvas.getScreen());
		}
	}

	@Test
	public void settingsSetTheMarkerSpeedAndSound() throws Exception {
		menu(1);
		keys(FIRE, RIGHT); // marker speed: fast
		shown();
		keys(UP, LEFT, SOFT1); // the row wraps to sound: on
		assertEquals(15, Selector.speed);
		assertTrue(canvas.soundOn);
		assertEquals("/bk.mid", canvas.sound.resourceName);
		assertEquals(CyclerCanvas.SCREEN_MENU, canvas.getScreen());
		// Settings reopens on the speed row: LEFT picks slow (10), DOWN moves to the sound row,
		// RIGHT turns sound off, and SOFT2 leaves with both values kept.
		keys(FIRE, LEFT, DOWN, RIGHT, SOFT2);
		assertEquals(10, Selector.speed);
		assertFalse(canvas.soundOn);
		assertEquals(CyclerCanvas.SCREEN_MENU, canvas.getScreen());
	}

	@Test
	public void highScoresShowEachLevelsBestTime() throws Exception {
		// Scores are in tenths of a second, so 123 shows as 12秒3, and a score of zero shows the
		// no-score text.
		canvas.scores = new int[] {123, 0, 0, 0};
		menu(2);
		keys(FIRE);
		String text = shown();
		assertTrue(text.startsWith("12秒3|暂无成绩|"));
		keys(FIRE);
		assertEquals(CyclerCanvas.SCREEN_MENU, canvas.getScreen());
	}

	@Test
	public void helpTurnsBetweenItsTwoPages() throws Exception {
		menu(3);
		keys(FIRE, LEFT);
		assertEquals(0, get(canvas, "helpPage"));
		shown();
		keys(RIGHT, DOWN);
		assertEquals(1, get(canvas, "helpPage"));
		shown();
		keys(UP, SOFT2);
		assertEquals(0, get(canvas, "helpPage"));
		assertEquals(CyclerCanvas.SCREEN_MENU, canvas.getScreen());
	}

	@Test
	public void aboutShowsThePublisher() throws Exception {
		menu(4);
		keys(FIRE);
		assertTrue(shown().startsWith("发行商："));
		keys(SOFT2);
		assertEquals(CyclerCanvas.SCREEN_MENU, canvas.getScreen());
	}

	@Test
	public void zExitAsksFirstThenQuits() throws Exception {
		menu(0);
		keys(SOFT2);
		assertTrue(shown().contains("确定退出？"));
		keys(SOFT2);
		assertFalse(shown().contains("确定退出？"));
		// the emulator answers notifyDestroyed by starting a new launcher
		Object launcher = get(Common.class, "launcher");
		// SOFT2 reopens the exit prompt and SOFT1 confirms it, which ends the MIDlet.
		keys(SOFT2, SOFT1);
		assertNotSame(launcher, get(Common.class, "launcher"));
	}
}
