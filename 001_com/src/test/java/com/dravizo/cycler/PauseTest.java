/*
 * Checks that a race survives both a system pause of the MIDlet and the in-game pause menu, with
 * the race clock shifted so that paused time does not count. boot puts the screen into state 13
 * and waits for race state 10. The tests then run in name order, each starting from the state the
 * previous one left.
 */
package com.dravizo.cycler;

import static com.dravizo.cycler.Rig.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;

/* Leaving a race and coming back: the system pause and the in-game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
	static GameScreen s;
	static GameTicker t;

	@BeforeClass
	public static void boot() throws Exception {
		s = start();
		t = ticker();
		s.setState(13);
		waitState(10);
	}

	static boolean prompt() throws Exception {
		// True while the prompt shown after a system pause waits for a key.
		return (Boolean) get(Emu.current(), "showingPrompt");
	}

	/* The race clock goes on from where it stopped: shifted by the pause (over 300 ms here). */
	static void assertClockShifted(long before) {
		assertTrue(t.startTime - before >= 300);
		assertTrue(t.startTime <= System.currentTimeMillis());
	}

	@Test
	public void a_systemPauseAndResume() throws Exception {
		long started = t.startTime;
		Emu.access(midlet).pauseApp();
		assertTrue(prompt());
		// pauseApp records pauseTime no earlier than the race start.
		assertTrue(t.pauseTime >= started);
		Thread.sleep(300); // the pause lasts a while
		Emu.access(midlet).startApp();
		// After startApp the prompt stays up until FIRE; dismissing it moves startTime on by the
		// paused time.
		Emu.display().keyPressed(FIRE);
		until(() -> !prompt() && t.startTime != started, "prompt dismissed");
		Emu.display().keyReleased(FIRE);
		assertClockShifted(started);
		assertEquals(10, s.getState());
	}

	@Test
	public void b_pauseMenuSoundAndHelp() throws Exception {
		key(SOFT_L, () -> s.getState() == 12);
		// The pause menu (state 12) keeps the race state it came from in savedState.
		assertEquals(10, t.savedState);
		key(DOWN, () -> i(s, "mainMenuIndex") == 1);
		key(FIRE, () -> s.getState() == 2);
		key(SOFT_R, () -> s.getState() == 12);
		// Entry 1 opens the sound page (state 2); the right soft key answers no and the left one
		// yes.
		assertFalse(Scene.soundOn);
		key(DOWN, () -> i(s, "mainMenuIndex") == 1);
		key(FIRE, () -> s.getState() == 2);
		key(SOFT_L, () -> s.getState() == 12);
		assertTrue(Scene.soundOn);
		// Coming back resets the cursor to entry 0, so UP wraps to entry 4, the help page.
		key(UP, () -> i(s, "mainMenuIndex") == 4);
		key(FIRE, () -> s.getState() == 4);
		key(SOFT_R, () -> s.getState() == 12);
	}

	@Test
	public void c_pauseMenuResume() throws Exception {
		long started = t.startTime;
		key(FIRE, () -> s.getState() == 10);
		assertClockShifted(started);
	}

	@Test
	public void d_pauseMenuRestart() throws Exception {
		key(SOFT_L, () -> s.getState() == 12);
		key(DOWN, () -> i(s, "mainMenuIndex") == 1);
		key(DOWN, () -> i(s, "mainMenuIndex") == 2);
		// Entry 2 restarts the race: state 13 with scrollX back at 0, followed by state 9.
		key(FIRE, () -> s.getState() == 13);
		assertEquals(0, i(t, "scrollX"));
		waitState(9);
	}

	@Test
	public void e_pauseMenuBackToMainMenu() throws Exception {
		key(SOFT_L, () -> s.getState() == 12);
		// savedState is 9 here because the restart left the race in state 9.
		assertEquals(9, t.savedState);
		set(s, "mainMenuIndex", 3);
		// Entry 3 asks before leaving: the right soft key cancels, and the left one goes to the
		// main menu.
		key(FIRE, () -> (Boolean) get(s, "confirmMenu"));
		key(SOFT_R, () -> !(Boolean) get(s, "confirmMenu"));
		assertEquals(12, s.getState());
		key(FIRE, () -> (Boolean) get(s, "confirmMenu"));
		key(SOFT_L, () -> s.getState() == 3);
	}
}
