package com.dravizo.cycler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emu;

/* The end of a race: win or loss, best times and unlocked levels kept in the record store. */
public class ResultTest extends Play {

	/* Lets n rivals cross the line, then the player, after a race clock of some 100 s. */
	static void finish(int n) throws Exception {
		// Moving the clock back 100000 ms reads as elapsed >= 1000, so the recorded time is at
		// least 1000.
		scene().startTime -= 100000;
		assertTrue(Emu.waitFor(() -> ((Short) get(scene(), "elapsed")).shortValue() >= 1000, 5000));
		Rider[] rivals = rivals();
		for (int i = 0; i < n; i++) {
			rivals[i].x = FINISH;
		}
		// State 3 marks a rival that has crossed; the player is placed only after the last of the
		// n.
		assertTrue(Emu.waitFor(() -> rivals[n - 1].getState() == 3, 5000));
		player().x = FINISH;
		await(11, 5000);
		paint();
	}

	@Test
	public void winOnFirstLevelUnlocksTheNext() throws Exception {
		game.gameCount = 0;
		// An old best of 30000, so the new time of about 1000 must replace it.
		game.scores[0] = 30000;
		race(0);
		finish(2);
		assertTrue(player().finished);
		assertEquals(1, game.gameCount);
		assertTrue(game.scores[0] >= 1000 && game.scores[0] < 30000);
		await(16, 10000);
		// A new GameScreen reads the record store, so this checks that the unlock was saved.
		assertEquals(1, new GameScreen().gameCount);
		press(SOFT2);
	}

	@Test
	public void lossKeepsBestTimeAndIsSaved() throws Exception {
		game.gameCount = 1;
		game.scores[1] = 0;
		race(1);
		finish(1);
		assertFalse(player().finished);
		assertEquals(1, game.gameCount);
		assertEquals(0, game.scores[1]); // a lost race's time is no best time
		await(16, 10000);
		GameScreen saved = new GameScreen();
		assertEquals(1, saved.gameCount);
		assertArrayEquals(game.scores, saved.scores);
		press(SOFT2);
	}

	@Test
	public void replayWinKeepsLaterLevelsUnlocked() throws Exception {
		// Level 3 is already unlocked, and winning level 0 must not lower it to 1.
		game.gameCount = 3;
		race(0);
		finish(2);
		assertTrue(player().finished);
		assertEquals(3, game.gameCount);
		await(16, 10000);
		assertEquals(3, new GameScreen().gameCount);
		press(SOFT2);
	}
}
