/*
 * Races the booted game by key presses and checks its fields. The tests share that game and run in
 * name order, each leaving the screen the next one expects: c leaves a race running on screen 10
 * for d, while b, d and e end on mode select, screen 8, where race() starts.
 */
package com.dravizo.cycler;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* Story to mode select, the three levels, the arrow judging, the in-game menu, results, award and
   saved score, pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest extends Game {

	@BeforeClass
	public static void boot() throws Exception {
		start();
		// Jumps past the start-up screens that StartTest walks through, straight to the main menu
		// on screen 3.
		menu.setScreen(3);
	}

	@Test
	public void a_storyToModeSelect() throws Exception {
		screen(3);
		key(FIRE);
		screen(13);
		screen(8);
		until("focus on entry 3", () -> menuInt("menuIndex") == 3);
	}

	@Test
	public void b_eachLevelSetsTrackAndRival() throws Exception {
		// Each row holds a menu entry, the track length in tiles and the rival's step; entry 3
		// gives 15 tiles and step 7, entry 1 gives 50 tiles and step 9.
		int[][] levels = { { 3, 15, 7 }, { 2, 25, 8 }, { 1, 50, 9 } };
		for (int[] l : levels) {
			GameScene g = race(l[0]);
			assertEquals(l[1], get(g, "tiles"));
			assertEquals(l[2], SwimmerOne.step);
			SwimmerOne r = rival(g);
			until("rival swims", () -> r.state == 1);
			press(SL, "in-game menu", () -> menu.getScreen() == 12);
			menu.setScreen(8);
		}
	}

	@Test
	public void c_hitSpeedsUpMissSlowsDown() throws Exception {
		GameScene g = race(3);
		Cursor c = cursor(g);
		// An arrow counts as fresh only while it is visible, unjudged and at x 99 or less, so each
		// step starts on an arrow that no key has judged yet.
		harness.Emu.Check fresh = () -> c.getVisible() && !c.locked && !c.missed && c.x <= 99;

		until("arrow", fresh);
		int s = speed();
		key(LANE_KEY[(c.lane + 1) % 4]); // another lane's key
		until("judged", () -> c.locked);
		assertEquals(s - 1, speed());
		assertFalse(c.held);

		until("arrow", fresh);
		int s2 = speed();
		until("passed unpressed", () -> c.missed);
		until("slowed", () -> speed() == s2 - 1);

		int[] target = { 156, 179, 198, 220 };
		boolean hit = false;
		for (int tries = 0; tries < 10 && !hit; tries++) {
			until("arrow", fresh);
			int t = target[c.lane];
			// Waits until the arrow is within 20 pixels of its slot; for lane 0, with target 156,
			// that means x 136 or more. Timing can still miss, so up to ten arrows are tried.
			until("near its slot", () -> c.x + 10 >= t - 10);
			int s3 = speed();
			key(LANE_KEY[c.lane]);
			until("judged", () -> c.locked);
			if (c.held) {
				hit = true;
				assertEquals(s3 + 1, speed());
			}
		}
		assertTrue("a hit", hit);
	}

	@Test
	public void d_inGameMenu() throws Exception {
		screen(10);
		GameScene g = scene();
		long start = g.startTime;
		press(SL, "menu", () -> menu.getScreen() == 12);
		assertEquals(10, g.prevState);
		// Opening the menu records the race as the screen to return to and puts the focus on entry
		// 4.
		assertEquals(4, menuInt("gameMenuIndex"));

		choose("gameMenuIndex", 3);
		screen(2);
		press(SR, "sound off", () -> menu.getScreen() == 12);
		assertFalse(GameScreen.soundOn);

		choose("gameMenuIndex", 0);
		screen(4);
		press(SR, "back from help", () -> menu.getScreen() == 12);

		press(FIRE, "continue", () -> menu.getScreen() == 10);
		assertEquals("the race's touch regions only", 5,
				((java.util.Vector) get(unnamed.Cleanup.class, GameMidlet.getEngine(), "regions")).size());
		// startTime moves forward by the time spent in the menu, so that time is left out of the
		// race.
		assertTrue("paused time left out", g.startTime > start);
		press(SL, "menu again", () -> menu.getScreen() == 12);

		// Entry 1 asks before leaving: SR cancels and stays on screen 12, and SL confirms and goes
		// to the main menu.
		choose("gameMenuIndex", 1);
		until("return?", () -> (Boolean) get(menu, "returnConfirm"));
		press(SR, "cancel", () -> !(Boolean) get(menu, "returnConfirm"));
		assertEquals(12, menu.getScreen());
		press(FIRE, "return?", () -> (Boolean) get(menu, "returnConfirm"));
		press(SL, "main menu", () -> menu.getScreen() == 3);

		key(FIRE);
		race(3);
		press(SL, "menu", () -> menu.getScreen() == 12);
		choose("gameMenuIndex", 2);
		screen(13);
		screen(8);
	}

	@Test
	public void e_winAwardSavedScoreAndLoss() throws Exception {
		// A win here adds 30, so the score goes from 190 to 220 and crosses 200.
		SwimmerTwo.score = 190;
		GameScene g = race(3);
		SwimmerTwo p = player(g);
		toWall(g, p, () -> menu.getScreen() == 11);
		assertTrue(p.finished);
		assertEquals(220, SwimmerTwo.score);
		screen(14); // crossing 200 earns the first award
		assertEquals(1, get(g, "award"));
		screen(8);
		SwimmerTwo.score = 0;
		new MenuCanvas(); // reads the saved score back
		assertEquals(220, SwimmerTwo.score);

		g = race(3);
		SwimmerOne r = rival(g);
		toWall(g, r, () -> r.finished);
		// A rival finishing first leaves the race running; the player's own arrival then ends it
		// without the finished flag and without adding to the score.
		assertEquals(10, menu.getScreen());
		toWall(g, player(g), () -> menu.getScreen() == 11);
		assertFalse(player(g).finished);
		assertEquals(220, SwimmerTwo.score);
		screen(8);
	}

	@Test
	public void f_pauseAndResume() throws Exception {
		SwimmerTwo.score = 2750; // three digits past the last award still paint
		GameScene g = race(3);
		menu.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		long start = g.startTime;
		harness.Emu.access(midlet).pauseApp();
		until("paused", () -> (Boolean) get(GameMidlet.getEngine(), "paused"));
		long paused = g.pressTime;
		until("time passes", () -> System.currentTimeMillis() > paused + 500);
		harness.Emu.access(midlet).startApp();
		press(FIRE, "resumed", () -> !(Boolean) get(GameMidlet.getEngine(), "paused"));
		assertTrue("paused time left out", g.startTime >= start + 500);
		assertEquals(10, menu.getScreen());
	}
}
