package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import harness.Emu;

public class RaceTest extends GameBase {
	/**
	 * The player's finish x is 15 screens of 176 px less 49: 15 * 176 - 49 = 2591. Rivals set to
	 * FINISH + 49 sit at 2640.
	 */
	static final int FINISH = 15 * 176 - 49;

	Rider player() throws Exception {
		return (Rider) get(gs, "player");
	}

	Runner[] rivals() throws Exception {
		return (Runner[]) get(gs, "rivals");
	}

	/* Main menu, level select and loading into the given level's intro. */
	void toIntro(int level) throws Exception {
		toMenu();
		// The level must be unlocked before the cursor can reach it.
		c.unlockedLevels = level;
		keys(-5);
		set(c, "levelIndex", level);
		keys(-5);
		waitScreen(13);
	}

	/* The intro and the countdown cut short. */
	void toRace(int level) throws Exception {
		toIntro(level);
		set(gs, "frame", 40);
		waitScreen(9);
		// Moving startTime back 5 s ends the countdown.
		gs.startTime -= 5000;
		waitScreen(10);
	}

	/* Paints every frame until the given screen is reached. */
	void paintUntil(int s) throws Exception {
		assertTrue(Emu.waitFor(() -> {
			shot();
			return c.getScreen() == s;
		}, 20000));
	}

	/* Level select: the cursor wraps within the unlocked levels; -7 goes back, -5 loads. */
	@Test
	public void levelSelectWrapsWithinUnlocked() throws Exception {
		toMenu();
		keys(-5);
		assertEquals(16, c.getScreen());
		// With 0 unlocked, -4 stays on 0. With 2 unlocked, -3 wraps from 0 to 2 and -4 from 2 back
		// to 0.
		c.unlockedLevels = 0;
		keys(-4);
		assertEquals(0, canvasInt("levelIndex"));
		c.unlockedLevels = 2;
		keys(-3);
		assertEquals(2, canvasInt("levelIndex"));
		shot();
		keys(-4);
		assertEquals(0, canvasInt("levelIndex"));
		keys(-7);
		assertEquals(3, c.getScreen());
		// -5 opens level select and -6 loads the level, screen 17.
		keys(-5, -6);
		assertEquals(17, c.getScreen());
	}

	/* Loading, then the car intro of level 0: game music starts, everyone walks to the start, countdown. */
	@Test
	public void loadingAndCarIntro() throws Exception {
		toMenu();
		c.musicOn = true;
		keys(-5, -5);
		assertEquals(17, c.getScreen());
		paintUntil(13);
		assertTrue(Emu.waitFor(() -> "/game.mid".equals(c.sound.resourceName), 5000));
		paintUntil(9);
		// The walk ends with the player at x 53 and rival i at 68 - 3i, giving 68, 65, 62, 59 and
		// 56.
		assertEquals(53, player().x);
		assertEquals(1, player().getState());
		for (int i = 0; i < 5; i++) {
			assertEquals(68 - i * 3, rivals()[i].x);
		}
	}

	/* Levels 2 and 3 open with the plane and the iris and last 40 frames, not 30. */
	@Test
	public void planeIntroRunsLonger() throws Exception {
		toIntro(2);
		assertTrue(Emu.waitFor(() -> {
			shot();
			// Frame 33 would be past a 30-frame intro, yet the screen is still 13.
			return (Integer) get(gs, "frame") >= 33;
		}, 20000));
		assertEquals(13, c.getScreen());
		paintUntil(9);
	}

	/* Countdown: -6 opens the in-game menu and resume returns; after 5 s everyone rides. */
	@Test
	public void countdownStartsTheRace() throws Exception {
		toIntro(0);
		set(gs, "frame", 40);
		waitScreen(9);
		shot();
		keys(-6);
		assertEquals(12, c.getScreen());
		keys(-5);
		assertEquals(9, c.getScreen());
		gs.startTime -= 5000;
		waitScreen(10);
		assertEquals(2, player().getState());
		for (int i = 0; i < 5; i++) {
			assertEquals(2, rivals()[i].getState());
		}
	}

	/* The icon's key inside its window speeds up; a wrong key or letting it pass slows down. */
	@Test
	public void hitSpeedsUpMissSlowsDown() throws Exception {
		toRace(0);
		Gear g = (Gear) get(gs, "selector");
		Field speed = Emu.field(Rider.class, "speed");
		int[] key = {-3, -4, -2, -1};
		int[] centre = {102, 119, 135, 151};
		// A fresh icon is shown, not yet judged, and still left of x 90, so there is time to place
		// it.
		Emu.Check fresh = () -> g.isVisible() && !g.pending && !g.locked && g.x < 90;
		assertTrue(Emu.waitFor(fresh, 10000));
		// Speed is reset to 5 before each case, so a hit reads 6 and a miss reads 4.
		speed.set(null, 5);
		// 10 px left of the centre for its direction falls inside the window.
		g.x = centre[g.index] - 10;
		keys(key[g.index]);
		assertTrue(g.hit);
		assertEquals(6, speed.get(null));
		shot();
		assertTrue(Emu.waitFor(fresh, 10000));
		speed.set(null, 5);
		// The key for the next direction is always the wrong key.
		keys(key[(g.index + 1) % 4]);
		assertFalse(g.hit);
		assertEquals(4, speed.get(null));
		shot();
		assertTrue(Emu.waitFor(fresh, 10000));
		speed.set(null, 5);
		// When the icon passes unanswered it locks, and the rider slows the same as for a wrong
		// key.
		assertTrue(Emu.waitFor(() -> g.locked, 10000));
		assertEquals(4, speed.get(null));
	}

	/* Win on level 0 with two rivals in: the result stores the time, unlocks level 1, saves it, a new game reads it. */
	@Test
	public void winSavesTimeAndUnlock() throws Exception {
		toRace(0);
		// 12.3 s back makes elapsed reach 123, so elapsed counts tenths of a second.
		gs.startTime -= 12300;
		assertTrue(Emu.waitFor(() -> (Short) get(gs, "elapsed") >= 123, 5000));
		// On level 0 the player still wins with two rivals already in.
		rivals()[0].x = FINISH + 49;
		rivals()[1].x = FINISH + 49;
		assertTrue(Emu.waitFor(() -> rivals()[1].getState() == 3, 5000));
		// The player starts 1 px short of the finish, so the next update crosses it.
		player().x = FINISH - 1;
		paintUntil(11);
		assertTrue(player().won);
		int time = (Short) get(gs, "elapsed");
		assertEquals(time, c.scores[0]);
		assertEquals(1, c.unlockedLevels);
		// Record 1 of "cycle" holds the unlocked count, then the level 0 time, both as ints.
		RecordStore rs = RecordStore.openRecordStore("cycle", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		assertEquals(1, in.readInt());
		assertEquals(time, in.readInt());
		paintUntil(16);
		// A new MIDlet reads the same record store back.
		Cycler again = (Cycler) Emu.create(Cycler.class);
		again.old_init();
		CyclerCanvas c2 = (CyclerCanvas) get(again, "canvas");
		c2.setPaused(true);
		assertEquals(1, c2.unlockedLevels);
		assertEquals(time, c2.scores[0]);
	}

	/* Level 1 is lost when any rival is in first: no unlock, and no time is stored. */
	@Test
	public void lossWhenARivalIsFirst() throws Exception {
		toRace(1);
		// The score starts at 0 and must still be 0 after the loss.
		c.scores[1] = 0;
		gs.startTime -= 5000;
		assertTrue(Emu.waitFor(() -> (Short) get(gs, "elapsed") >= 50, 5000));
		// Rival 4 alone finishing first is enough to lose level 1.
		rivals()[4].x = FINISH + 49;
		assertTrue(Emu.waitFor(() -> rivals()[4].getState() == 3, 5000));
		player().x = FINISH - 1;
		paintUntil(11);
		assertFalse(player().won);
		assertEquals(1, c.unlockedLevels);
		assertEquals(0, c.scores[1]);
		paintUntil(16);
	}

	/* Winning level 0 again keeps the later levels unlocked. */
	@Test
	public void replayWinKeepsUnlock() throws Exception {
		toRace(0);
		// A win on level 0 must not lower the unlocked count from 3.
		c.unlockedLevels = 3;
		player().x = FINISH - 1;
		paintUntil(11);
		assertTrue(player().won);
		assertEquals(3, c.unlockedLevels);
	}

	/* In-game menu: resume, sound prompt and help return to it; main menu asks first; restart replays the level. */
	@Test
	public void inGameMenuEntries() throws Exception {
		toRace(0);
		keys(-6);
		assertEquals(12, c.getScreen());
		// The race screen, 10, is kept so the menu can resume into it.
		assertEquals(10, gs.resumeScreen);
		shot();
		keys(-5);
		assertEquals(10, c.getScreen());
		// Entry 1 opens the sound prompt, screen 2. There -6 turns music on with the game tune and
		// returns to 12.
		keys(-6, -2, -5);
		assertEquals(2, c.getScreen());
		keys(-6);
		assertEquals(12, c.getScreen());
		assertTrue(c.musicOn);
		assertEquals("/game.mid", c.sound.resourceName);
		// Help is screen 4, and -7 returns to the in-game menu.
		keys(-1, -5);
		assertEquals(4, c.getScreen());
		keys(-7);
		assertEquals(12, c.getScreen());
		set(c, "menuIndex", 3);
		keys(-5);
		assertEquals(0, pixel(shot(), 0, 0));
		// -7 cancels the prompt. -1 then -5 restarts the level from its intro, with the player
		// back at -49.
		keys(-7, -1, -5);
		assertEquals(13, c.getScreen());
		assertEquals(-49, player().x);
		set(gs, "frame", 40);
		waitScreen(9);
		// From the countdown, entry 3 followed by a -6 confirm reaches the main menu.
		keys(-6, -3, -3, -5, -6);
		assertEquals(3, c.getScreen());
	}

	/* A pause during the race leaves the paused time out of the race timer. */
	@Test
	public void pauseInRaceSkipsPausedTime() throws Exception {
		toRace(0);
		Emu.access(app).pauseApp();
		// The game was paused 60 s ago, 1 s into the race. On resume the pause is left out, so
		// under 5 s has counted.
		gs.pausedAt = System.currentTimeMillis() - 60000;
		gs.startTime = gs.pausedAt - 1000;
		Emu.key(-5);
		assertTrue(Emu.waitFor(() -> !(Boolean) get(c, "paused"), 10000));
		assertTrue(System.currentTimeMillis() - gs.startTime < 5000);
	}
}
