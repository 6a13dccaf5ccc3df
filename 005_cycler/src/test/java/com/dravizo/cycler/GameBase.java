package com.dravizo.cycler;

import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;

import harness.Emu;

/*
 * Starts the game the way the licence callback does (Cycler.old_init, then startApp) in
 * MicroEmulator's headless context, and reads and sets its fields.
 */
public abstract class GameBase {
	Cycler app;
	CyclerCanvas c;
	GameScreen gs;

	@Before
	public void begin() throws Exception {
		// 176 by 208 here, not 176 by 220 as in Rig. shot uses the same size.
		Emu.boot(176, 208);
		app = (Cycler) Emu.create(Cycler.class);
		app.old_init();
		app.startApp();
		// canvas and gameScreen are private, so they are read by name through Emu.get.
		c = (CyclerCanvas) get(app, "canvas");
		gs = (GameScreen) get(c, "gameScreen");
	}

	/* Freezes this game's loop so it cannot touch the next test's state. */
	@After
	public void end() {
		c.setPaused(true);
	}

	static Object get(Object o, String name) throws Exception {
		return Emu.get(o, name);
	}

	static void set(Object o, String name, Object v) throws Exception {
		Emu.set(o, name, v);
	}

	int canvasInt(String name) throws Exception {
		return (Integer) get(c, name);
	}

	void keys(int... codes) {
		for (int k : codes) {
			// Calls keyPressed directly on the test thread, bypassing the display's event queue.
			c.keyPressed(k);
		}
	}

	void waitScreen(int s) throws Exception {
		assertTrue("screen " + s + " not reached, at " + c.getScreen(), Emu.waitFor(() -> c.getScreen() == s, 20000));
	}

	/* Paints the current screen into an off-screen image, as the display would. */
	Image shot() {
		Image img = Image.createImage(176, 208);
		c.paint(img.getGraphics());
		return img;
	}

	static int pixel(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, leaving 0xRRGGBB.
		return p[0] & 0xFFFFFF;
	}

	/* Splash and sound prompt (music off) to the main menu. */
	void toMenu() throws Exception {
		set(c, "tick", 39);
		// With tick set as above, the game moves on to screen 2. Then -7, the right soft key, on
		// the sound prompt leads to screen 3.
		waitScreen(2);
		keys(-7);
		waitScreen(3);
	}
}
