package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.dravizo.cycler.GameMidlet;

import harness.Emu;

/* The MIDlet of the jar is the licence wrapper: an unregistered copy does not start the game. */
public class LicenceTest {

	@Test
	public void unregisteredCopyStaysBehindTheLicence() throws Exception {
		Emu.boot(320, 240);
		// Starts the jar's MIDlet, the licence wrapper, and not the game.
		Emu.start(gm2010.class);
		assertTrue(gm2010.zz());
		// the display takes the checker's notice on the emulator's event thread
		assertTrue(Emu.waitFor(() -> Emu.current() instanceof Form, 5000));
		// The game MIDlet was never created.
		assertNull(GameMidlet.getInstance());
	}
}
