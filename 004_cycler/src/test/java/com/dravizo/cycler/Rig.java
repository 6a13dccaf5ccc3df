package com.dravizo.cycler;


import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import harness.Emu;

/*
 * Starts Cycler behind the licence, as the licence callback would (old_init, then startApp), and
 * reads or sets the game's private state.
 */
class Rig {

	/**
	 * Key codes in the form GameUtil.mapKey returns: arrows -1 to -4, fire -5, left soft -6, right
	 * soft -7.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	static Cycler midlet;
	static CyclerCanvas canvas;

	/**
	 * Boots a 176 by 220 screen and waits up to 20 seconds for a CyclerCanvas to become current.
	 * The canvas is kept for reaches and shown.
	 */
	static CyclerCanvas start() throws Exception {
		Emu.boot(176, 220);
		midlet = (Cycler) Emu.create(Cycler.class);
		midlet.old_init();
		midlet.startApp();
		Emu.waitFor(() -> Emu.current() instanceof CyclerCanvas, 20000);
		canvas = (CyclerCanvas) Emu.current();
		return canvas;
	}

	/* Presses the keys and waits until the display's event queue has handled them. */
	static void keys(int... codes) throws Exception {
		for (int code : codes) {
			Emu.key(code);
		}
		// callSerially runs after the events already queued, so once the flag is set every key
		// above has been handled. The array lets the lambda write the flag.
		boolean[] done = new boolean[1];
		Display.getDisplay(midlet).callSerially(() -> done[0] = true);
		Emu.waitFor(() -> done[0], 20000);
	}

	static boolean reaches(int screen) throws Exception {
		return Emu.waitFor(() -> canvas.getScreen() == screen, 20000);
	}

	static Object get(Object o, String name) throws Exception {
		return Emu.get(o, name);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Emu.set(o, name, value);
	}

	/* Paints the current screen and returns the strings it drew, each followed by '|'. */
	static String shown() {
		Spy spy = new Spy();
		canvas.paint(spy);
		return spy.text.toString();
	}

	/* Graphics that draws images for real (so missing art fails) and records strings. */
	static class Spy extends Graphics {
		/**
		 * Clip and colour calls go to a real off-screen graphics, so code that saves and restores
		 * them, such as GameUtil.drawRegion, gets real values.
		 */
		final Graphics g = Image.createImage(176, 220).getGraphics();
		final StringBuffer text = new StringBuffer();

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s).append('|');
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			g.drawImage(img, x, y, anchor);
		}

		/**
		 * Fills and font changes are dropped. getFont always reports the default font.
		 */
		public void fillRect(int x, int y, int w, int h) {
		}

		public void setClip(int x, int y, int w, int h) {
			g.setClip(x, y, w, h);
		}

		public int getClipX() {
			return g.getClipX();
		}

		public int getClipY() {
			return g.getClipY();
		}

		public int getClipWidth() {
			return g.getClipWidth();
		}

		public int getClipHeight() {
			return g.getClipHeight();
		}

		public void setColor(int rgb) {
			g.setColor(rgb);
		}

		public int getColor() {
			return g.getColor();
		}

		public void setFont(Font f) {
		}

		public Font getFont() {
			return Font.getDefaultFont();
		}
	}
}
