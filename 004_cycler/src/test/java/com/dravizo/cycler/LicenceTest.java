/*
 * Starts an unregistered gm2010 in a 176x220 emulator and checks three things: zz() reports the
 * pending licence, a Form appears within 20 seconds, and the canvas field is still null.
 */
package com.dravizo.cycler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import harness.Emu;
import unnamed.gm2010;

public class LicenceTest {

	@Test
	public void unregisteredCopyShowsTheNoticeAndNeverStartsTheGame() throws Exception {
		Emu.boot(176, 220);
		gm2010 midlet = (gm2010) Emu.start(gm2010.class);
		assertTrue(gm2010.zz());
		assertTrue(Emu.waitFor(() -> Emu.current() instanceof Form, 20000));
		assertNull(Rig.get(midlet, "canvas"));
		// a canvas hidden while the licence is pending does not pause
		CyclerCanvas canvas = new CyclerCanvas(midlet);
		canvas.hideNotify();
		assertFalse((Boolean) Rig.get(canvas, "paused"));
	}
}
