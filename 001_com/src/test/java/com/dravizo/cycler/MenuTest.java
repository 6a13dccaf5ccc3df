/*
 * Drives the title side of the game in the emulator through key presses, checking state numbers
 * and private fields after each step. The methods run in name order because each test starts where
 * the previous one left the screen: a ends on the main menu (state 3), and every later test
 * returns there before it finishes. The shared GameScreen comes from Rig.start, so the MIDlet
 * boots only once; z runs last because it quits the MIDlet.
 */
package com.dravizo.cycler;

import static com.dravizo.cycler.Rig.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import harness.Emu;
import unnamed.Session;
import unnamed.Settings;

/* The title side: sound prompt, intro, main menu and its pages, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static GameScreen s;

	@BeforeClass
	public static void boot() throws Exception {
		s = start();
	}

	/* Opens the main menu entry at the given index. */
	static void open(int index, int state) throws Exception {
		set(s, "menuIndex", index);
		// Setting menuIndex directly skips navigation; FIRE then opens that entry, and the call
		// waits until the screen reports the expected state.
		key(FIRE, () -> s.getState() == state);
	}

	@Test
	public void a_soundPromptThenIntro() throws Exception {
		assertEquals(100, s.getState());
		Emu.key(SOFT_R); // before the prompt is drawn: ignored
		// Once stageTimer reaches 10, the state is still 100, so the early press did not answer
		// the prompt.
		until(() -> i(s, "stageTimer") >= 10, "prompt shown");
		assertEquals(100, s.getState());
		// The left soft key answers yes: the state becomes 101, Scene.soundOn is set, and the
		// intro then leads to the menu.
		key(SOFT_L, () -> s.getState() == 101);
		assertTrue(Scene.soundOn);
		waitState(3);
	}

	@Test
	public void b_menuWrapsAndStartsGameToLevelSelect() throws Exception {
		// UP from index 0 wraps to the last entry, 6, and DOWN wraps back to 0.
		key(UP, () -> i(s, "menuIndex") == 6);
		key(DOWN, () -> i(s, "menuIndex") == 0);
		// With one level unlocked, level select offers indices 0 and 1, so DOWN from 1 wraps to 0;
		// the unlock is reset at the end for later tests.
		s.unlockedLevel = 1;
		key(FIRE, () -> s.getState() == 16);
		until(() -> i(s, "splashIndex") >= 21, "splash");
		key(DOWN, () -> i(s, "gameIndex") == 1);
		key(DOWN, () -> i(s, "gameIndex") == 0); // wraps inside the unlocked levels
		key(UP, () -> i(s, "gameIndex") == 1);
		key(SOFT_R, () -> s.getState() == 3);
		s.unlockedLevel = 0;
	}

	@Test
	public void c_optionsSetArrowSpeedAndSound() throws Exception {
		open(2, 7);
		// In options, optionIndex 1 sets Selector.margin to 20 on FIRE, and index 0 sets it back
		// to 10.
		key(RIGHT, () -> i(s, "optionIndex") == 1);
		key(DOWN, () -> i(s, "optionRow") == 1);
		key(LEFT, () -> !Scene.soundOn);
		key(FIRE, () -> s.getState() == 3);
		assertEquals(20, Selector.margin);
		assertFalse(Scene.soundOn);
		open(2, 7);
		// Reopening the page starts on row 0 again, while optionIndex still holds 1 from before.
		assertEquals(0, i(s, "optionRow"));
		key(LEFT, () -> i(s, "optionIndex") == 0);
		key(FIRE, () -> s.getState() == 3);
		assertEquals(10, Selector.margin);
	}

	@Test
	public void d_highScores() throws Exception {
		s.scores[2] = 123;
		open(3, 15);
		key(SOFT_R, () -> s.getState() == 3);
	}

	@Test
	public void e_helpScrolls() throws Exception {
		StringBuffer text = new StringBuffer();
		// Forty numbered lines overflow the help box, so scrolling down is possible from the
		// start.
		for (int n = 0; n < 40; n++)
			text.append(n).append('\n');
		Settings.getInstance().setHelpText(text.toString());
		open(4, 4);
		// The test polls for the session because it is laid out after the state change.
		until(() -> s.session != null && s.session.canScrollDown(), "help laid out");
		Session box = s.session;
		assertFalse(box.canScrollUp());
		key(DOWN, () -> i(box, "firstLine") == 1);
		assertTrue(box.canScrollUp());
		key(UP, () -> i(box, "firstLine") == 0);
		key(SOFT_R, () -> s.getState() == 3);
		// The box kept from before shows firstLine back at 0 after leaving the page.
		assertEquals(0, i(box, "firstLine"));
	}

	@Test
	public void f_aboutShowsWholeText() throws Exception {
		open(5, 5);
		// Wrapping drops only the '\n' chars, so joining the lines must give back the about text
		// without them.
		String about = Settings.getInstance().aboutText().replace("\n", "");
		until(() -> {
			StringBuffer shown = new StringBuffer();
			Vector lines = (Vector) get(s.session, "lines");
			for (int n = 0; n < lines.size(); n++)
				shown.append(lines.elementAt(n));
			return about.equals(shown.toString());
		}, "about text wrapped");
		key(SOFT_R, () -> s.getState() == 3);
	}

	@Test
	public void g_touchZonePressesItsKey() throws Exception {
		// Pointer input is switched on by reflection, and one zone covering the whole 240 by 320
		// screen maps a touch to FIRE.
		Emu.set(Settings.getInstance(), "pointerEnabled", Boolean.TRUE);
		Emu.set(Emu.current(), "touchZones", new int[][] { { FIRE, 0, 0, 240, 320 } });
		set(s, "menuIndex", 3);
		Emu.display().pointerPressed(10, 10);
		Emu.display().pointerReleased(10, 10);
		until(() -> s.getState() == 15, "ladder opened by touch");
		Emu.set(Settings.getInstance(), "pointerEnabled", Boolean.FALSE);
		key(SOFT_R, () -> s.getState() == 3);
	}

	@Test
	public void z_exitConfirmThenMoreGamesPageQuits() throws Exception {
		set(s, "menuIndex", 6);
		// Exit at index 6 first raises confirmExit; the right soft key clears it and stays on the
		// menu.
		key(FIRE, () -> (Boolean) get(s, "confirmExit"));
		key(SOFT_R, () -> !(Boolean) get(s, "confirmExit"));
		assertEquals(3, s.getState());
		key(FIRE, () -> (Boolean) get(s, "confirmExit"));
		// Confirming opens state 19 while the MIDlet is still alive; its right soft key sets
		// GameCanvas.stopped, after which the MIDlet context disappears.
		key(SOFT_L, () -> s.getState() == 19);
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		key(SOFT_R, () -> (Boolean) Emu.field(unnamed.GameCanvas.class, "stopped").get(null));
		until(() -> MIDletBridge.getMIDletContext(midlet) == null, "MIDlet destroyed");
	}
}
