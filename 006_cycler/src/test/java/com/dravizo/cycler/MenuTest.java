package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ResourceManager;

/* The menus: logo to menu, settings, high scores, help, about and the exit confirm (last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Rig {

	/**
	 * There is one boot per class. Tests run in name order, and each expects to find the main
	 * menu, screen 3, where the one before left it.
	 */
	@BeforeClass
	public static void boot() throws Exception {
		start();
	}

	static int item() throws Exception {
		return num(screen, "selectedItem3");
	}

	/* Moves the main menu to item i with DOWN. */
	static void select(int i) throws Exception {
		// Each DOWN waits for the highlight to move, so a key that does nothing fails the wait
		// instead of being counted twice.
		while (item() != i) {
			int was = item();
			key(DOWN, () -> item() != was);
		}
	}

	static void enter(int i, int id) throws Exception {
		select(i);
		key(FIRE, () -> screen.getScreen() == id);
		on(id);
	}

	@Test
	public void a_logoLeadsToMenuWithItsButtons() throws Exception {
		assertEquals(3, screen.getScreen());
		// six rows and the two soft keys
		assertEquals(8, screen.buttons.size());
	}

	@Test
	public void b_settingsSetSpeedAndSound() throws Exception {
		enter(1, 7);
		// Sound is off until this test turns it on.
		assertFalse(BaseScreen.soundEnabled);
		key(RIGHT, () -> num(screen, "optionSelect") == 1);
		key(DOWN, () -> num(screen, "rowSelect") == 1);
		key(LEFT, () -> BaseScreen.soundEnabled);
		// the row-0 arrow by touch goes back to row 0 and turns the option round
		tap(125, 115, () -> num(screen, "rowSelect") == 0 && num(screen, "optionSelect") == 0);
		key(LEFT, () -> num(screen, "optionSelect") == 1);
		// the left soft key by touch confirms
		tap(10, 620, () -> screen.getScreen() == 3);
		assertEquals(20, Settings.gameSpeed);
		assertTrue(BaseScreen.soundEnabled);
	}

	@Test
	public void c_highScoresByTouch() throws Exception {
		// the first tap on a row selects it, the second enters it
		tap(10, 169 + 2 * 39 + 5, () -> item() == 2);
		assertEquals(3, screen.getScreen());
		tap(10, 169 + 2 * 39 + 5, () -> screen.getScreen() == 15);
		on(15);
		tap(350, 630, () -> screen.getScreen() == 3);
	}

	@Test
	public void d_helpAndBack() throws Exception {
		enter(3, 4);
		key(SOFT2, () -> screen.getScreen() == 3);
	}

	@Test
	public void e_aboutShowsItsText() throws Exception {
		enter(4, 5);
		assertNotNull(screen.textBox);
		key(SOFT2, () -> screen.getScreen() == 3);
	}

	@Test
	public void f_exitAsksThenEndsTheMidlet() throws Exception {
		select(5);
		// FIRE on the exit row only raises the confirm. SOFT2 dismisses it without ending the
		// MIDlet.
		key(FIRE, () -> (Boolean) get(screen, "confirmExit"));
		key(SOFT2, () -> !(Boolean) get(screen, "confirmExit"));
		assertFalse((Boolean) get(midlet, "destroyed"));
		key(FIRE, () -> (Boolean) get(screen, "confirmExit"));
		key(SOFT1, () -> (Boolean) get(midlet, "destroyed"));
		assertTrue((Boolean) get(ResourceManager.class, "quitRequested"));
	}
}
