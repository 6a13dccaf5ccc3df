/*
 * Drives races from the main menu with key presses and checks state numbers, positions and speed
 * read by field name. Each test that starts a race returns to the main menu at the end through
 * leave(), so the next test starts at state 3. LaneSelector.step is a static setting shared by all
 * tests. The hit test sets it to 0 while it places the arrow by hand, and to 10 before waiting for
 * a miss with no key pressed.
 */
package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emu;

/* Level select, loading, ride-in, countdown, the race itself, the in-game menu and system pause. */
public class RaceTest extends Play {

	@Test
	public void levelSelectSkipsLockedLevels() throws Exception {
		set(game, "menuCursor", Integer.valueOf(0));
		press(SELECT);
		assertEquals(16, game.getState());
		paint();
		// With gameCount 0 only level 0 is open, so DOWN leaves the cursor at 0. With gameCount 2,
		// UP from 0 wraps to 2 and DOWN from 2 wraps back to 0.
		press(DOWN);
		assertEquals(0, ((Integer) get(game, "gameCursor")).intValue());
		game.gameCount = 2;
		press(UP);
		assertEquals(2, ((Integer) get(game, "gameCursor")).intValue());
		press(DOWN);
		assertEquals(0, ((Integer) get(game, "gameCursor")).intValue());
		// The game object is shared across tests, so the unlock count is put back.
		game.gameCount = 0;
		press(SOFT2);
		assertEquals(3, game.getState());
	}

	@Test
	public void loadingRideInAndCountdown() throws Exception {
		set(game, "menuCursor", Integer.valueOf(0));
		press(SELECT);
		set(game, "gameCursor", Integer.valueOf(0));
		press(SELECT);
		assertEquals(17, game.getState());
		paint();
		await(13, 5000);
		assertEquals(0, player().getState());
		await(9, 10000);
		// After the ride-in the player stands at x 70 and the rivals at 90 - 4i, which is 90, 86,
		// 82, 78 and 74.
		assertEquals(70, player().x);
		assertEquals(1, player().getState());
		for (int i = 0; i < 5; i++) {
			assertEquals(90 - i * 4, rivals()[i].x);
		}
		press(SOFT1);
		assertEquals(12, game.getState());
		press(SELECT);
		assertEquals(9, game.getState());
		// Moving startTime back by 4000 ms cuts the countdown short, so race state 10 comes within
		// the wait.
		scene().startTime -= 4000;
		await(10, 5000);
		assertEquals(2, player().getState());
		assertEquals(2, rivals()[4].getState());
		assertTrue(Emu.waitFor(() -> player().x > 70 && rivals()[0].x > 90, 5000));
		leave();
	}

	@Test
	public void hitSpeedsUpMissSlowsDown() throws Exception {
		race(0);
		LaneSelector.step = 0;
		LaneSelector hud = nextArrow();
		// A correct key counts as a hit only with the arrow at this spot, 10 past its lane's x.
		hud.x = hud.laneX() + 10;
		assertEquals(6, speed());
		press(LANE_KEYS[hud.lane]);
		assertEquals(7, speed());
		assertTrue(hud.pressed);
		// The arrow is already marked pressed, so a second press leaves speed at 7.
		press(LANE_KEYS[hud.lane]);
		assertEquals(7, speed());

		nextArrow();
		hud.x = hud.laneX() + 10;
		press(LANE_KEYS[(hud.lane + 1) % 4]);
		assertEquals(6, speed());

		nextArrow();
		// The right key with the arrow left where it appeared counts as a miss, taking speed from
		// 6 down to 5.
		press(LANE_KEYS[hud.lane]);
		assertEquals(5, speed());

		LaneSelector.step = 10;
		nextArrow();
		assertTrue(Emu.waitFor(() -> speed() == 4, 10000));
		assertTrue(hud.missed);
		leave();
	}

	@Test
	public void inGameMenu() throws Exception {
		race(0);
		long start = scene().startTime;
		press(SOFT1);
		long paused = System.currentTimeMillis();
		assertEquals(12, game.getState());
		paint();

		set(game, "mainCursor", Integer.valueOf(4));
		press(SELECT);
		assertEquals(4, game.getState());
		press(SOFT2);
		assertEquals(12, game.getState());

		press(DOWN);
		press(SELECT);
		assertEquals(2, game.getState());
		press(SOFT1);
		assertEquals(12, game.getState());
		assertTrue(Screen.soundEnabled);
		set(game, "mainCursor", Integer.valueOf(1));
		press(SELECT);
		press(SOFT2);
		assertEquals(12, game.getState());
		assertFalse(Screen.soundEnabled);

		press(UP);
		press(DOWN);
		long resumed = System.currentTimeMillis();
		press(SELECT);
		assertEquals(10, game.getState());
		// startTime moves forward by at least the time spent in the menu, so the pause is not
		// counted on the race clock.
		assertTrue(scene().startTime - start >= resumed - paused);

		press(SOFT1);
		set(game, "mainCursor", Integer.valueOf(2));
		press(SELECT);
		assertEquals(13, game.getState());
		// Restart puts the player back at -70 and through ride-in state 13 again.
		assertEquals(-70, player().x);
		await(9, 10000);

		press(SOFT1);
		set(game, "mainCursor", Integer.valueOf(3));
		press(SELECT);
		paint();
		press(SOFT2);
		assertEquals(12, game.getState());
		press(SELECT);
		press(SOFT1);
		assertEquals(3, game.getState());
	}

	@Test
	public void systemPauseStopsTheClock() throws Exception {
		race(0);
		long start = scene().startTime;
		// A system pause sets the canvas flag, and the next key both ends it and shifts the race
		// clock by the time paused.
		Emu.access(midlet).pauseApp();
		long paused = System.currentTimeMillis();
		assertTrue((Boolean) get(canvas, "paused"));
		Thread.sleep(300);
		long resumed = System.currentTimeMillis();
		Emu.display().keyPressed(SELECT);
		assertTrue(Emu.waitFor(() -> !(Boolean) get(canvas, "paused"), 5000));
		Emu.display().keyReleased(SELECT);
		assertTrue(scene().startTime - start >= resumed - paused);
		assertEquals(10, game.getState());

		Emu.access(midlet).pauseApp();
		// A pointer press alone also ends the pause.
		Emu.display().pointerPressed(10, 10);
		assertTrue(Emu.waitFor(() -> !(Boolean) get(canvas, "paused"), 5000));
		leave();
	}
}
