/*
 * Checks the exit path from the main menu with direct key presses on a Play fixture. UP from
 * cursor 0 reaches exit, SELECT raises exitConfirm, and SOFT2 cancels back to state 3. SOFT1 then
 * sets GameCanvas.quitRequested, and the MIDlet is destroyed.
 */
package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.Emu;

/* Quitting from the main menu: the confirm prompt, its cancel and the end of the game loop. */
public class ExitTest extends Play {

	boolean confirming() throws Exception {
		return ((Boolean) get(game, "exitConfirm")).booleanValue();
	}

	@Test
	public void exitAsksFirstThenEndsTheGame() throws Exception {
		set(game, "menuCursor", Integer.valueOf(0));
		press(UP);
		press(SELECT);
		assertTrue(confirming());
		paint();
		press(SOFT2);
		assertFalse(confirming());
		assertEquals(3, game.getState());
		press(SELECT);
		assertTrue(confirming());
		// keyPressed is sent raw here, and its effects are awaited with waitFor below.
		Emu.display().keyPressed(SOFT1);
		assertTrue(Emu.waitFor(() -> (Boolean) get(unnamed.GameCanvas.class, null, "quitRequested"), 5000));
		assertTrue(Emu.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 5000));
	}
}
