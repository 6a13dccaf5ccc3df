package com.dravizo.cycler;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import harness.Emu;
import unnamed.gm2010;

public class LicenceTest {

	/* MIDlet-1 opens on the licence notice; the refusal keeps the game from being built or started. */
	@Test
	public void refusedLicenceKeepsTheGameClosed() throws Exception {
		// The screen is 176 by 208 from the start; the menu and race tests read pixels and
		// positions against that width.
		Emu.boot(176, 208);
		MIDlet m = Emu.start(gm2010.class);
		assertTrue(Emu.waitFor(() -> Emu.current() instanceof Form, 10000));
		assertTrue(gm2010.zz());
		// Starting again after the refusal must still leave canvas null and the notice Form
		// current.
		Emu.access(m).startApp();
		assertNull(Emu.field(Cycler.class, "canvas").get(m));
		assertTrue(Emu.current() instanceof Form);
	}
}
