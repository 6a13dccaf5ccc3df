/*
 * Plays races through level select and checks the rhythm arrows, the rider speed and the progress
 * saved to the record store "cycle". boot fetches the player, the rivals and the arrow selector
 * from the ticker by reflection and opens level select (state 16). The tests run in name order on
 * that one shared game. Finishes are forced by moving a rider near FINISH on each poll, and
 * record() reads record 1 as five ints: the unlocked level followed by four scores.
 */
package com.dravizo.cycler;

import static com.dravizo.cycler.Rig.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* A race from level select to the result, and the saved progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {
	/**
	 * Twenty screen widths of 240 minus 74; the tests place riders 30 short of it.
	 */
	static final int FINISH = 20 * 240 - 74;
	static GameScreen s;
	static GameTicker t;
	static CyclistSprite player;
	static RivalSprite[] rivals;
	static Selector sel;

	@BeforeClass
	public static void boot() throws Exception {
		s = start();
		t = ticker();
		player = (CyclistSprite) get(t, "player");
		rivals = (RivalSprite[]) get(t, "rivals");
		sel = (Selector) get(t, "selector");
		s.setState(16);
	}

	static int keyFor(int type) {
		// Arrow types 0 to 3 map to LEFT, RIGHT, DOWN and UP in that order.
		return new int[] { LEFT, RIGHT, DOWN, UP }[type];
	}

	/* Picks a level on the select screen and waits for its ride-in. */
	static void ride(int level) throws Exception {
		waitState(16);
		until(() -> i(s, "splashIndex") >= 21, "splash");
		// Each DOWN moves gameIndex one step up from 0, so level n takes n presses and assumes the
		// list starts at 0.
		for (int n = 0; n < level; n++) {
			final int want = n + 1;
			key(DOWN, () -> i(s, "gameIndex") == want);
		}
		// FIRE leads to state 17, then to the race start in state 13.
		key(FIRE, () -> s.getState() == 17);
		waitState(13);
	}

	@Test
	public void a_loadingThenRideIn() throws Exception {
		ride(0);
		assertEquals(0, i(t, "level"));
		// Riders count as placed when the player reaches state 1 and the third rival sits at y 98
		// + 64.
		until(() -> player.getState() == 1 && rivals[2].y == 98 + 64, "riders placed");
		waitState(9);
		assertEquals(99, player.x);
	}

	@Test
	public void b_countdownStartsRace() throws Exception {
		long started = t.startTime;
		waitState(10);
		// Race state 10 arrives at least three seconds after startTime, with every rider in state
		// 2.
		assertTrue(System.currentTimeMillis() - started >= 3000);
		assertEquals(2, player.getState());
		for (int n = 0; n < 3; n++)
			assertEquals(2, rivals[n].getState());
	}

	/* A fresh arrow whose next step lies in its slot. */
	static boolean arrowAboutToHit() {
		// A copy moved one margin ahead shows where the arrow will be after its next step, so the
		// key lands while the arrow is inside the hit zone.
		Selector next = new Selector();
		next.type = sel.type;
		next.x = sel.x + Selector.margin;
		return sel.isVisible() && !sel.wasPressed && !sel.wasHeld && next.inHitZone() && !next.isPastZone();
	}

	@Test
	public void c_hitSpeedsUpAndShowsHitSprite() throws Exception {
		// Tries up to ten arrows until one registers a hit; speed is forced to 8 before each
		// press, so a hit shows as 9.
		for (int n = 0; n < 10 && !sel.wasHit; n++) {
			until(RaceTest::arrowAboutToHit, "arrow in slot");
			setSpeed(8);
			key(keyFor(sel.type), () -> sel.wasPressed);
		}
		assertTrue(sel.wasHit);
		assertEquals(9, speed());
	}

	@Test
	public void d_wrongKeySlowsDownAndLocksArrow() throws Exception {
		until(() -> sel.isVisible() && !sel.wasPressed && !sel.wasHeld && sel.x < 110, "fresh arrow");
		setSpeed(8);
		// The key of the next type is always wrong: it drops speed from 8 to 7 and marks the arrow
		// pressed without a hit.
		key(keyFor((sel.type + 1) % 4), () -> speed() == 7);
		assertTrue(sel.wasPressed);
		assertFalse(sel.wasHit);
		assertFalse(sel.isIdle);
	}

	@Test
	public void e_unansweredArrowSlowsDownOnce() throws Exception {
		until(() -> sel.isVisible() && !sel.wasPressed && !sel.wasHeld && sel.x < 110, "fresh arrow");
		setSpeed(8);
		// An arrow that passes unanswered sets wasHeld and costs exactly one speed point, since
		// speed is still 7 as the arrow leaves.
		until(() -> sel.wasHeld, "arrow passed");
		assertEquals(7, speed());
		until(() -> sel.x >= 250, "arrow leaving");
		assertEquals(7, speed());
	}

	static int[] record() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("cycle", true);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		int[] r = new int[5];
		for (int n = 0; n < 5; n++)
			r[n] = in.readInt();
		return r;
	}

	@Test
	public void f_winSavesTimeAndUnlocks() throws Exception {
		until(() -> {
			// The player is pulled to 30 short of FINISH on each poll until the screen reaches
			// result state 11.
			if (player.x < FINISH - 30)
				player.x = FINISH - 30;
			return s.getState() == 11;
		}, "finish");
		// setState(11) sets the state before the ticker saves the result; the move on to 16 comes after.
		waitState(16);
		assertTrue(player.won);
		assertEquals(1, s.unlockedLevel);
		assertTrue(s.scores[0] > 0);
		// The record holds unlocked level 1, then the first level's time, with the other score
		// slots zero.
		assertArrayEquals(new int[] { 1, s.scores[0], 0, 0, 0 }, record());
	}

	@Test
	public void g_lossKeepsUnlock() throws Exception {
		ride(1);
		waitState(10);
		// Rival 0 is pushed over the line first, so the player finishes behind it and loses.
		until(() -> {
			if (rivals[0].x < FINISH - 30)
				rivals[0].x = FINISH - 30;
			return rivals[0].getState() == 3;
		}, "rival finish");
		until(() -> {
			if (player.x < FINISH - 30)
				player.x = FINISH - 30;
			return s.getState() == 11;
		}, "finish");
		assertFalse(player.won);
		// The loss leaves the unlock at 1, both in memory and in the record.
		assertEquals(1, s.unlockedLevel);
		assertEquals(1, record()[0]);
		// a lost race's time is no best time
		assertEquals(0, s.scores[1]);
		assertEquals(0, record()[2]);
	}

	@Test
	public void h_progressReadBackOnStart() throws Exception {
		// A new GameScreen reads the saved record, so its fields match the running one.
		GameScreen again = new GameScreen();
		assertEquals(s.unlockedLevel, again.unlockedLevel);
		assertArrayEquals(s.scores, again.scores);
		// a short record keeps the fields read before it ends
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(2);
		out.writeInt(55);
		RecordStore rs = RecordStore.openRecordStore("cycle", true);
		// Only 8 bytes are written: unlocked level 2 and one score of 55, so the remaining scores
		// read as zero.
		rs.setRecord(1, bytes.toByteArray(), 0, 8);
		rs.closeRecordStore();
		again = new GameScreen();
		assertEquals(2, again.unlockedLevel);
		assertArrayEquals(new int[] { 55, 0, 0, 0 }, again.scores);
	}

	@Test
	public void i_replayWinKeepsLaterLevelsUnlocked() throws Exception {
		// Winning level 0 again must not lower an unlock of 3.
		s.unlockedLevel = 3;
		waitState(16);
		set(s, "gameIndex", 0);
		ride(0);
		until(() -> {
			if (player.x < FINISH - 30)
				player.x = FINISH - 30;
			return s.getState() == 11;
		}, "finish");
		assertTrue(player.won);
		assertEquals(3, s.unlockedLevel);
		assertEquals(3, record()[0]);
	}
}
