package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/* Level select, loading, intros, countdown, the race, its result and the saved progress. */
public class RaceTest {

	@Test
	public void levelSelectLoadsTheCarIntroAndCountdown() throws Exception {
		Rig rig = new Rig();
		GameScreen s = rig.screen;
		rig.until(3, 41);
		rig.frame(Rig.FIRE);
		assertEquals(16, s.getState());
		// Only level 0 is open: the selection wraps inside 0..gameCount.
		rig.frame(Rig.DOWN);
		assertEquals(0, Rig.get(s, "gameIndex"));
		// With level 1 open, UP wraps from 0 to 1.
		s.gameCount = 1;
		rig.frame(Rig.UP);
		assertEquals(1, Rig.get(s, "gameIndex"));
		rig.frame(Rig.DOWN);
		rig.frame(Rig.FIRE);
		assertEquals(17, s.getState());
		assertEquals(13, rig.until(13, 20));
		// Car intro: the riders walk to their start marks, then the countdown runs on the clock.
		assertEquals(31, rig.until(9, 40));
		// Start marks: the bike at 70, the rivals at 90, 86, 82, 78 and 74.
		assertEquals(70, rig.bike().x);
		assertEquals(1, rig.bike().getState());
		for (int i = 0; i < 5; i++) {
			assertEquals(90 - i * 4, rig.rivals()[i].x);
		}
		rig.frame(0);
		assertEquals(9, s.getState());
		// 5 s back on the clock ends the countdown: the race, state 10, starts with the riders in
		// state 2.
		rig.scene.startTime -= 5000;
		rig.frame(0);
		assertEquals(10, s.getState());
		assertEquals(2, rig.bike().getState());
		assertEquals(2, rig.rivals()[0].getState());
	}

	@Test
	public void upperLevelsPlayThePlaneIntro() throws Exception {
		Rig rig = new Rig();
		rig.screen.gameCount = 3;
		rig.screen.setState(16);
		rig.frame(Rig.UP);
		rig.frame(Rig.UP);
		rig.frame(Rig.FIRE);
		rig.until(13, 20);
		assertEquals(2, Rig.get(rig.scene, "level"));
		assertEquals(41, rig.until(9, 50));
	}

	@Test
	public void aHitSpeedsUpAndAMissSlowsDown() throws Exception {
		Rig rig = new Rig();
		rig.race(0);
		GameConfig arrow = rig.arrow();
		int frames = 0;
		while (!(arrow.isVisible() && arrow.canHit())) {
			rig.frame(0);
			assertTrue(++frames < 40);
		}
		rig.frame(Rig.ARROW[arrow.choice]);
		assertTrue(arrow.success);
		// Each judgement moves the speed by one: 7 after the hit, then 6, 5 and 4 for the misses.
		assertEquals(7, Rig.speed());
		// A second key on the same arrow is not judged.
		rig.frame(Rig.ARROW[(arrow.choice + 1) % 4]);
		assertTrue(arrow.success);
		assertEquals(7, Rig.speed());

		// The wrong key inside the slot is a miss.
		arrow.setChoice(0);
		// 156 is the middle of the slot for choice 0 at difficulty 10.
		arrow.x = 156;
		rig.screen.keyPressed(Rig.RIGHT);
		assertFalse(arrow.success);
		assertFalse(arrow.effectShown);
		assertEquals(6, Rig.speed());
		// The right key before the slot is a miss.
		arrow.setChoice(3);
		// setChoice leaves x at 69, far before slot 3.
		rig.screen.keyPressed(Rig.UP);
		assertFalse(arrow.success);
		assertEquals(5, Rig.speed());
		// An arrow that passes its slot unanswered is a miss.
		arrow.setChoice(1);
		// 189 is the first x past slot 1: 169 + 10 + 10.
		arrow.x = 189;
		rig.frame(0);
		assertTrue(arrow.expired);
		assertEquals(4, Rig.speed());
	}

	@Test
	public void winningSavesTheTimeAndUnlocksTheNextLevel() throws Exception {
		Rig rig = new Rig();
		rig.race(0);
		rig.screen.gameCount = 0;
		rig.scene.startTime -= 20000;
		rig.frame(0);
		// 3525 px, just short of the end of 15 screens of 240 px.
		rig.bike().x = 15 * 240 - 75;
		rig.until(11, 5);
		assertTrue(rig.bike().won);
		int time = rig.screen.scores[0];
		// 20 s of race must store a time of 200 to 299.
		assertTrue(time >= 200 && time < 300);
		assertEquals(1, rig.screen.gameCount);
		rig.until(16, 30);

		// Read back from the record store.
		GameScreen again = new GameScreen();
		assertEquals(1, again.gameCount);
		assertEquals(time, again.scores[0]);

		// A slower time does not replace the best one.
		rig.race(0);
		rig.scene.startTime -= 40000;
		rig.frame(0);
		rig.bike().x = 15 * 240 - 75;
		rig.until(11, 5);
		assertEquals(time, rig.screen.scores[0]);
		// Winning level 0 again does not re-lock the levels already open.
		assertEquals(3, rig.screen.gameCount);
	}

	@Test
	public void losingKeepsTheUnlockedLevels() throws Exception {
		Rig rig = new Rig();
		rig.race(1);
		rig.screen.gameCount = 1;
		rig.scene.startTime -= 20000;
		Rival first = rig.rivals()[0];
		// On the rivals' finish line, 3526; the next frame's check gives it state 3.
		first.x = 15 * 240 - 74;
		rig.frame(0);
		assertEquals(3, first.getState());
		rig.bike().x = 15 * 240 - 75;
		rig.until(11, 5);
		assertFalse(rig.bike().won);
		assertEquals(1, rig.screen.gameCount);
		// A lost race's time is no best time.
		assertEquals(0, rig.screen.scores[1]);
	}
}
