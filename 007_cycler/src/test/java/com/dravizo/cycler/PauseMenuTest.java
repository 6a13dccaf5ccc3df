/*
 * Each test builds a fresh Rig, races level 0 and opens the in-game menu (state 12) with SOFT1,
 * with the race state 10 kept in savedState. Frames are stepped on the test thread, so each frame
 * call hands the screen exactly one key mask.
 */
package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/* The in-game menu opened from a race, and the race clock across a pause. */
public class PauseMenuTest {
	Rig rig;
	StartupTask s;

	@Before
	public void pauseARace() throws Exception {
		rig = new Rig();
		s = rig.screen;
		rig.race(0);
		rig.frame(Rig.SOFT1);
		assertEquals(12, s.getState());
		assertEquals(10, rig.scene.savedState);
	}

	void pick(int item) {
		// Steps down one frame at a time until the wanted item is selected, then opens it with
		// FIRE.
		while (((Integer) Rig.get(s, "subMenuIndex")).intValue() != item) {
			rig.frame(Rig.DOWN);
		}
		rig.frame(Rig.FIRE);
	}

	@Test
	public void continueResumesWithoutCountingThePause() {
		// The clock ran 3 s before the pause and 57 s after it; raced near 3000 ms shows that the
		// 57 s paused span is left out.
		rig.scene.startTime = System.currentTimeMillis() - 60000;
		rig.scene.pauseTime = rig.scene.startTime + 3000;
		pick(0);
		assertEquals(10, s.getState());
		long raced = System.currentTimeMillis() - rig.scene.startTime;
		assertTrue(raced >= 3000 && raced < 10000);
	}

	@Test
	public void soundIsSwitchedFromTheMenu() {
		pick(1);
		// Item 1 opens the sound question (state 2): SOFT1 turns sound on and SOFT2 off, and both
		// return to the menu.
		assertEquals(2, s.getState());
		rig.frame(Rig.SOFT1);
		assertTrue(GameCanvas.soundOn);
		assertEquals(12, s.getState());
		pick(1);
		rig.frame(Rig.SOFT2);
		assertFalse(GameCanvas.soundOn);
		assertEquals(12, s.getState());
	}

	@Test
	public void restartHelpAndBackToTheMainMenu() {
		// Item 2 restarts the level at the start mark, item 4 shows help, and item 3 asks to
		// leave: SOFT2 stays, SOFT1 goes to the main menu.
		pick(2);
		assertEquals(13, s.getState());
		assertEquals(-70, rig.bike().x);
		rig.until(9, 40);
		rig.frame(Rig.SOFT1);
		pick(4);
		assertEquals(4, s.getState());
		rig.frame(Rig.SOFT2);
		assertEquals(12, s.getState());
		pick(3);
		rig.frame(Rig.SOFT2);
		assertFalse((Boolean) Rig.get(s, "menuConfirm"));
		assertEquals(12, s.getState());
		pick(3);
		rig.frame(Rig.SOFT1);
		assertEquals(3, s.getState());
	}

	@Test
	public void aSystemPauseIsLeftOutOfTheRaceClock() {
		pick(0);
		rig.scene.startTime = System.currentTimeMillis() - 60000;
		// The engine hands the screen the negated flag.
		s.setPaused(false);
		// Moving pauseTime back 50 s makes the system pause 50 s long; 60 s minus that leaves the
		// checked time near 10000 ms.
		rig.scene.pauseTime -= 50000;
		s.setPaused(true);
		long raced = System.currentTimeMillis() - rig.scene.startTime;
		assertTrue(raced >= 10000 && raced < 20000);
	}
}
