package com.dravizo.cycler;


import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import harness.Emu;

/* Test helper: builds the game the way startApp does and steps it frame by frame as the engine does. */
final class Rig {
	static final int UP = 1024, DOWN = 2048, LEFT = 4096, RIGHT = 8192, FIRE = 16384, SOFT1 = 32768, SOFT2 = 65536;
	/* The bit of each arrow choice 0..3 (left, right, down, up). */
	static final int[] ARROW = { LEFT, RIGHT, DOWN, UP };

	final GameScreen screen;
	final GameScene scene;
	private final Image buffer;

	Rig() throws Exception {
		Emu.boot(240, 320);
		Emu.create(GameMidlet.class);
		buffer = Image.createImage(240, 320);
		GameCanvas.soundOn = false;
		GameConfig.difficulty = 10;
		try {
			RecordStore.deleteRecordStore("cycle");
		} catch (RecordStoreNotFoundException e) {
			// a fresh store
		}
		screen = new GameScreen();
		scene = (GameScene) get(screen, "gameSession");
	}

	/* One engine frame: paint, update, then the keys pressed in it. */
	void frame(int keys) {
		screen.paint(buffer.getGraphics());
		screen.tick();
		if (keys != 0) {
			screen.keyPressed(keys);
		}
	}

	/* Runs frames until the state is reached; returns the number of frames. */
	int until(int state, int max) {
		// Counts from 1 and checks only after each frame, so a state already current is never
		// reported at 0. If the state is not reached within max frames, this throws an
		// AssertionError.
		for (int i = 1; i <= max; i++) {
			frame(0);
			if (screen.getState() == state) {
				return i;
			}
		}
		throw new AssertionError("state " + state + " not reached, at " + screen.getState());
	}

	/* Starts the level from the level select as the menus do, through loading, intro and countdown. */
	void race(int level) {
		screen.gameCount = 3;
		screen.setState(16);
		// DOWN must eventually bring gameIndex to level, or this loop never ends.
		while (((Integer) get(screen, "gameIndex")).intValue() != level) {
			frame(DOWN);
		}
		frame(FIRE);
		until(9, 100);
		// Moves startTime back by 5000 so that state 10 comes within the next two frames.
		scene.startTime -= 5000;
		until(10, 2);
	}

	Bike bike() {
		return (Bike) get(scene, "bike");
	}

	Rival[] rivals() {
		return (Rival[]) get(scene, "rivals");
	}

	GameConfig arrow() {
		return (GameConfig) get(scene, "arrow");
	}

	static int speed() {
		return ((Integer) get(Bike.class, "speed")).intValue();
	}

	/**
	 * Wraps reflection's checked exceptions in an unchecked one, so tests need not declare them.
	 */
	static Object get(Object o, String name) {
		try {
			return Emu.get(o, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			Emu.set(o, name, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
