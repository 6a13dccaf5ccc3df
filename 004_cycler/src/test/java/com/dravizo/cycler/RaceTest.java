package com.dravizo.cycler;

import static com.dravizo.cycler.Rig.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import harness.Emu;

/**
 * Races on level 0 and 1. Each test sets up the unlocks and scores it relies on.
 */
public class RaceTest {

	static final int[] TARGET = {112, 129, 145, 161}; // Selector's target x per lane
	static final int[] KEY = {LEFT, RIGHT, DOWN, UP}; // the key of each lane

	static CyclerCanvas canvas;
	static GameScreen game;
	static CyclerSprite player;
	static Runner[] runners;
	static Selector selector;

	@BeforeClass
	public static void start() throws Exception {
		canvas = Rig.start();
		game = (GameScreen) get(canvas, "game");
		player = (CyclerSprite) get(game, "player");
		runners = (Runner[]) get(game, "runners");
		selector = (Selector) get(game, "selector");
	}

	/* Starts a level as the level select does, skipping the intro and the countdown. */
	static void race(int level) throws Exception {
		set(GameScreen.class, "countdown", 0);
		set(canvas, "gameCursor", level);
		// The intro must come before the countdown. With countdown 0, the race follows at once.
		canvas.setScreen(CyclerCanvas.SCREEN_RACE_INTRO);
		canvas.setScreen(CyclerCanvas.SCREEN_COUNTDOWN);
		assertTrue(reaches(CyclerCanvas.SCREEN_RACE));
		// With speed 0 the marker does not move.
		Selector.speed = 0; // the marker stays where a test puts it
	}

	static int speed() throws Exception {
		return (Integer) get(CyclerSprite.class, "speed");
	}

	/* Puts a marker of the lane at x and presses the key. */
	static void press(int lane, int x, int key) throws Exception {
		// start() places a fresh marker, and x is set after it, so the key is judged at that x.
		selector.start(lane);
		selector.x = x;
		keys(key);
	}

	static void finishCar() throws Exception {
		// 15 * 176 - 59 = 2581. From this x the race finishes, then returns to level select.
		player.x = 15 * 176 - 49 - 10;
		assertTrue(reaches(CyclerCanvas.SCREEN_GAME_SELECT));
	}

	static void finishRunners(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// 15 * 176 - 45 = 2595.
			runners[i].x = 15 * 176 - 45;
		}
		// Only the last moved runner is waited for, on mode 3.
		assertTrue(Emu.waitFor(() -> runners[count - 1].getMode() == 3, 20000));
	}

	@Test
	public void levelSelectLoadsAndIntroducesOnlyUnlockedLevels() throws Exception {
		canvas.unlockedCount = 0;
		canvas.setScreen(CyclerCanvas.SCREEN_GAME_SELECT);
		set(canvas, "gameCursor", 0);
		// With none unlocked, only level 0 is selectable, so the cursor does not move.
		keys(RIGHT);
		assertEquals(0, get(canvas, "gameCursor"));
		canvas.unlockedCount = 1;
		// With one level unlocked, left wraps from 0 to 1.
		keys(LEFT);
		assertEquals(1, get(canvas, "gameCursor"));
		shown();
		keys(FIRE);
		assertEquals(CyclerCanvas.SCREEN_LOADING, canvas.getScreen());
		shown();
		assertTrue(reaches(CyclerCanvas.SCREEN_RACE_INTRO));
		assertEquals(1, get(game, "level"));
		assertTrue(reaches(CyclerCanvas.SCREEN_COUNTDOWN));
		// the intro brings the riders to the start line
		assertEquals(53, player.x);
		for (int i = 0; i < runners.length; i++) {
			assertEquals(68 - i * 3, runners[i].x);
		}
	}

	@Test
	public void countdownStartsTheRaceAfterFiveSeconds() throws Exception {
		set(GameScreen.class, "countdown", 5);
		canvas.setScreen(CyclerCanvas.SCREEN_RACE_INTRO);
		canvas.setScreen(CyclerCanvas.SCREEN_COUNTDOWN);
		long begin = System.currentTimeMillis();
		shown();
		assertTrue(reaches(CyclerCanvas.SCREEN_RACE));
		// 500 ms of slack below five seconds allows for timing.
		assertTrue(System.currentTimeMillis() - begin >= 4500);
		assertEquals(2, player.getMode());
		assertArrayEquals(new int[] {3, 4, 5, 6}, player.frameOrder);
		for (int i = 0; i < runners.length; i++) {
			assertEquals(2, runners[i].getMode());
		}
	}

	@Test
	public void aHitSpeedsUpAndAMissSlowsDown() throws Exception {
		race(0);
		for (int lane = 0; lane < 4; lane++) {
			press(lane, TARGET[lane], KEY[lane]);
			assertTrue(selector.success);
			// Speed starts at 5, so four hits give 6, 7, 8 and 9. The wrong key below brings it to
			// 8.
			assertEquals(6 + lane, speed());
		}
		press(0, TARGET[0], RIGHT);
		assertFalse(selector.success);
		assertEquals(8, speed());
		shown();
	}

	@Test
	public void raceRules() throws Exception {
		race(0);
		// The right key before the window and a key with no meaning each count as a miss, taking
		// speed from 5 to 3.
		press(3, 53, UP); // the right key before the window
		press(3, TARGET[3], Canvas.KEY_NUM1); // a key with no meaning
		assertEquals(3, speed());
		keys(UP); // one press per marker
		assertEquals(3, speed());
		selector.start(1);
		selector.x = TARGET[1] + 10; // the marker passes its window unpressed
		// A marker passing unpressed costs 1, from 3 to 2.
		assertTrue(Emu.waitFor(() -> speed() == 2, 20000));
		press(1, 53, RIGHT);
		// A miss at 2 leaves it at 2.
		assertEquals(2, speed()); // the slowest
		set(CyclerSprite.class, "speed", 12);
		press(1, TARGET[1], RIGHT);
		// A hit at 12 leaves it at 12.
		assertEquals(12, speed()); // the fastest
	}

	@Test
	public void aWinStoresTheTimeAndUnlocksTheNextLevel() throws Exception {
		canvas.unlockedCount = 0;
		canvas.scores = new int[4];
		race(0);
		// startTime moves back 12345 ms. elapsed is in tenths, so 123 is 12.3 s, and the stored
		// time must fall within 123 to 149.
		game.startTime -= 12345;
		assertTrue(Emu.waitFor(() -> (Short) get(game, "elapsed") >= 123, 20000));
		player.x = 15 * 176 - 49 - 10;
		assertTrue(reaches(CyclerCanvas.SCREEN_RESULT));
		assertTrue(player.won);
		shown();
		assertTrue(reaches(CyclerCanvas.SCREEN_GAME_SELECT));
		int time = canvas.scores[0];
		assertTrue(time >= 123 && time < 150);
		assertEquals(1, canvas.unlockedCount);
		// saved to RMS and read back
		canvas.unlockedCount = 0;
		canvas.scores = new int[4];
		// loadScores is private, so it is called through reflection.
		Method load = CyclerCanvas.class.getDeclaredMethod("loadScores");
		load.setAccessible(true);
		load.invoke(canvas);
		assertEquals(1, canvas.unlockedCount);
		assertEquals(time, canvas.scores[0]);
		// a win on a lower level keeps later levels unlocked
		canvas.unlockedCount = 3;
		race(0);
		finishCar();
		assertTrue(player.won);
		assertEquals(3, canvas.unlockedCount);
	}

	@Test
	public void rivalsAheadMakeALoss() throws Exception {
		canvas.unlockedCount = 1;
		race(0);
		// On level 0, two rivals ahead still leave a win.
		finishRunners(2); // level 0 is lost only with three rivals ahead
		finishCar();
		assertTrue(player.won);
		race(0);
		canvas.scores[0] = 0;
		// startTime moves back 5000 ms so that any stored time would be non-zero.
		game.startTime -= 5000;
		finishRunners(3);
		player.x = 15 * 176 - 49 - 10;
		assertTrue(reaches(CyclerCanvas.SCREEN_RESULT));
		assertFalse(player.won);
		shown();
		assertTrue(reaches(CyclerCanvas.SCREEN_GAME_SELECT));
		assertEquals(0, canvas.scores[0]); // a lost race stores no time
		race(1);
		canvas.scores[1] = 1;
		game.startTime -= 9000;
		finishRunners(1); // later levels are lost with any rival ahead
		finishCar();
		assertFalse(player.won);
		assertEquals(1, canvas.unlockedCount);
		assertEquals(1, canvas.scores[1]); // a slower time keeps the best one
	}

	@Test
	public void inGameMenuResumesChangesSoundRestartsAndLeaves() throws Exception {
		race(0);
		keys(SOFT1);
		assertEquals(CyclerCanvas.SCREEN_PAUSE_MENU, canvas.getScreen());
		shown();
		// keyTime marks when the menu opened. Resuming moves startTime forward by the time since
		// then, so only about 1 s counts as raced.
		game.keyTime = game.startTime + 1000; // as if opened one second into the race
		keys(UP, DOWN, FIRE);
		assertEquals(CyclerCanvas.SCREEN_RACE, canvas.getScreen());
		long raced = System.currentTimeMillis() - game.startTime;
		assertTrue(raced >= 1000 && raced < 5000);
		keys(SOFT1, DOWN, FIRE); // sound
		assertEquals(CyclerCanvas.SCREEN_SOUND_PROMPT, canvas.getScreen());
		keys(SOFT1);
		assertEquals(CyclerCanvas.SCREEN_PAUSE_MENU, canvas.getScreen());
		// Sound turned on during the race plays game.mid, not bk.mid.
		assertEquals("/game.mid", canvas.sound.resourceName);
		keys(UP, FIRE); // help
		assertEquals(CyclerCanvas.SCREEN_HELP, canvas.getScreen());
		keys(SOFT2);
		assertEquals(CyclerCanvas.SCREEN_PAUSE_MENU, canvas.getScreen());
		player.x = 500;
		keys(DOWN, DOWN, FIRE); // restart
		assertEquals(CyclerCanvas.SCREEN_RACE_INTRO, canvas.getScreen());
		// A restart puts the player back at -49.
		assertEquals(-49, player.x);
		race(0);
		keys(SOFT1, UP, UP, FIRE); // back to the main menu, after a prompt
		assertTrue(shown().contains("返回主菜单？"));
		keys(SOFT2);
		assertFalse(shown().contains("返回主菜单？"));
		keys(FIRE, SOFT1);
		assertEquals(CyclerCanvas.SCREEN_MENU, canvas.getScreen());
	}

	@Test
	public void pauseStopsTheRaceClockUntilAKeyResumes() throws Exception {
		race(0);
		midlet.pauseApp(); // as gm2010 passes it on once the licence is through
		assertTrue(shown().contains("任意键继续"));
		// Both clocks move back a minute, so the resume must leave that minute out.
		game.keyTime -= 60000; // as if paused for a minute
		game.startTime -= 60000;
		keys(Canvas.KEY_NUM1); // a key with no meaning does not resume
		assertTrue(shown().contains("任意键继续"));
		keys(FIRE);
		assertFalse(shown().contains("任意键继续"));
		assertTrue(System.currentTimeMillis() - game.startTime < 5000);
		assertEquals(CyclerCanvas.SCREEN_RACE, canvas.getScreen());
	}
}
