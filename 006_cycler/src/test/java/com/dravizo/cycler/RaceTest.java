/*
 * Drives one race session through the emulator, with each test starting on the screen the previous
 * one left, so the fixed name order matters. boot() starts the game once and reads the engine's
 * prompt, player and opponents by field name into statics that every test shares. Tests move
 * between screens with key and tap, wait with on and check, and assert on engine fields: level
 * select (16), loading (17), intro (13), countdown (9), race (10), results (11) and the in-game
 * menu (12). expected carries the player's speed from one speed check to the next.
 */
package com.dravizo.cycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;

/* Races in order: level select, loading, intro, countdown, prompts, in-game menu, pause, results. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest extends Rig {
	static Settings prompt;
	static Player2 player;
	static Opponent[] rivals;
	static int expected;

	@BeforeClass
	public static void boot() throws Exception {
		start();
		// get reads private fields by name, so these names must match the engine's fields.
		prompt = (Settings) get(engine, "prompt");
		player = (Player2) get(engine, "player");
		rivals = (Opponent[]) get(engine, "opponents");
	}

	static int level() throws Exception {
		return num(screen, "selectedLevel");
	}

	static int item12() throws Exception {
		return num(screen, "selectedItem12");
	}

	/* Shows a frozen prompt for direction d, in its slot or at its start. */
	static void show(int d, boolean inSlot) {
		prompt.show(d);
		// Sets x 10 px right of the slot's x, or leaves x where show put it.
		prompt.x = inSlot ? prompt.getSlotX() + 10 : prompt.x;
	}

	/* Checks the player's speed after one prompt moved it by delta (kept within 4..12). */
	static void speed(int delta) throws Exception {
		// The clamp mirrors the player's limits: with expected 12, a hit still expects 12; with 4,
		// a miss still expects 4.
		expected = Math.max(4, Math.min(12, expected + delta));
		assertEquals(expected, num(Player2.class, "speed"));
	}

	static void pauseMenu() throws Exception {
		key(SOFT1, () -> screen.getScreen() == 12);
		on(12);
	}

	@Test
	public void a_levelSelectByKeyAndTouch() throws Exception {
		// With one level unlocked, DOWN goes 0 to 1 and then back to 0, as the next lines check.
		screen.unlockedLevels = 1;
		key(FIRE, () -> screen.getScreen() == 16);
		on(16);
		key(DOWN, () -> level() == 1);
		key(DOWN, () -> level() == 0);
		key(UP, () -> level() == 1);
		// a tap on an unselected level selects that level, a second tap starts it
		tap(80, 200, () -> level() == 0);
		assertEquals(16, screen.getScreen());
		tap(250, 200, () -> level() == 1);
		tap(250, 200, () -> screen.getScreen() == 17);
	}

	@Test
	public void b_loadingThenIntroRollsTheRidersIn() throws Exception {
		on(17);
		on(13);
		assertEquals(1, num(engine, "level"));
		on(9);
		// After the intro the player is parked at x 70 and each rival i at 90 - 4i, all in the
		// idle state 1.
		assertEquals(70, player.x);
		assertEquals(1, player.getState());
		for (int i = 0; i < rivals.length; i++) {
			assertEquals(90 - i * 4, rivals[i].x);
			assertEquals(1, rivals[i].getState());
		}
	}

	@Test
	public void c_countdownStartsTheRaceAtTheChosenSpeed() throws Exception {
		Settings.gameSpeed = 20;
		// startTime was stamped on entering the countdown, so less than five seconds have passed
		// before the race screen appears.
		long start = engine.startTime;
		assertTrue(System.currentTimeMillis() - start < 5000);
		on(10);
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals(2, player.getState());
		assertEquals(2, rivals[4].getState());
		// the prompt steps 20 px a tick from 112 on the fast setting
		int[] seen = {0, 0};
		// Waits until the prompt has been seen at six new positions, each 112 plus a multiple of
		// 20.
		check(() -> {
			int x = prompt.x;
			assertEquals(0, (x - 112) % 20);
			if (x != seen[0]) {
				seen[0] = x;
				seen[1]++;
			}
			return seen[1] > 5;
		});
	}

	@Test
	public void d_hitsSpeedUpAndMissesSlowDownByKeyAndTouch() throws Exception {
		// Speed 0 keeps each prompt placed by show where it is.
		Settings.gameSpeed = 0;
		check(() -> prompt.isActive());
		expected = num(Player2.class, "speed");
		show(1, true);
		key(RIGHT, () -> prompt.answered);
		assertTrue(prompt.correct);
		speed(1);
		show(2, true);
		tap(280, 600, () -> prompt.answered);
		assertTrue(prompt.correct);
		speed(1);
		show(0, true);
		key(UP, () -> prompt.answered);
		assertFalse(prompt.correct);
		speed(-1);
		show(3, true);
		// No correctness check here; the speed drop shows the tap was a miss.
		tap(215, 600, () -> prompt.answered);
		speed(-1);
		// the right key before the slot is a miss, and so is a prompt that runs past it
		show(1, false);
		key(RIGHT, () -> prompt.answered);
		speed(-1);
		show(0, false);
		// Moved past the slot unanswered, the prompt times out and counts as a miss.
		prompt.x = prompt.getSlotX() + 30;
		check(() -> prompt.timedOut);
		speed(-1);
		// Restores the normal step for the later tests.
		Settings.gameSpeed = 10;
	}

	@Test
	public void e_inGameMenuSoundHelpAndResume() throws Exception {
		pauseMenu();
		// The engine remembers the race screen so the menu can return to it.
		assertEquals(10, engine.pausedState);
		long start = engine.startTime;
		key(DOWN, () -> item12() == 1);
		// Item 1 opens screen 2, and leaving it keeps sound on.
		key(FIRE, () -> screen.getScreen() == 2);
		on(2);
		key(SOFT1, () -> screen.getScreen() == 12);
		assertTrue(BaseScreen.soundEnabled);
		key(UP, () -> item12() == 4);
		key(FIRE, () -> screen.getScreen() == 4);
		key(SOFT2, () -> screen.getScreen() == 12);
		// resuming leaves the paused time off the race clock
		long pressed = System.currentTimeMillis();
		key(FIRE, () -> screen.getScreen() == 10);
		// startTime must move forward by at least the time spent paused.
		assertTrue(engine.startTime - start >= pressed - engine.pauseTime);
	}

	@Test
	public void f_systemPauseStopsTheGameUntilAKey() throws Exception {
		SoundManager sound = screen.soundManager;
		check(() -> get(sound, "player") != null);
		long start = engine.startTime, before = System.currentTimeMillis();
		// Calls the MIDlet's system pause directly, as the platform would.
		Emu.access(midlet).pauseApp();
		// the pause stamps the clock and pauses the looping music
		assertTrue((Boolean) get(Emu.current(), "paused"));
		assertTrue(engine.pauseTime >= before);
		assertEquals(start, engine.startTime);
		assertTrue((Boolean) get(sound, "paused"));
		int x = player.x;
		Emu.access(midlet).startApp();
		// After startApp the game stays frozen: the player does not move for 300 ms.
		assertFalse(Emu.waitFor(() -> player.x != x, 300));
		// a key resumes: the music again, and the race clock without the paused time
		long pressed = System.currentTimeMillis();
		Emu.display().keyPressed(Canvas.KEY_NUM1);
		check(() -> engine.startTime != start);
		Emu.display().keyReleased(Canvas.KEY_NUM1);
		long shift = engine.startTime - start;
		// The shift lies between the pause length at the key press and at the check.
		assertTrue(shift >= pressed - engine.pauseTime && shift <= System.currentTimeMillis() - engine.pauseTime);
		assertFalse((Boolean) get(sound, "paused"));
		assertEquals(10, screen.getScreen());
	}

	@Test
	public void g_winSavesBestTimeAndUnlockReadBack() throws Exception {
		for (int i = 0; i < rivals.length; i++) {
			// Rivals at 0 cannot finish, so the player wins.
			rivals[i].x = 0;
		}
		// 12345 ms back gives at least 123 tenths on the race clock.
		engine.startTime = System.currentTimeMillis() - 12345;
		check(() -> num(engine, "elapsed") >= 123);
		player.x = 5300;
		on(11);
		assertTrue(player.won);
		int time = num(engine, "elapsed");
		// The win stores its time as level 1's best and unlocks a second level.
		assertEquals(time, screen.scores[1]);
		assertEquals(2, screen.unlockedLevels);
		on(16);
		// A fresh GameScreen reads the stored record, showing both values were saved.
		GameScreen again = new GameScreen();
		assertEquals(2, again.unlockedLevels);
		assertEquals(time, again.scores[1]);
	}

	@Test
	public void h_restartThenBackToMenu() throws Exception {
		key(UP, () -> level() == 0);
		key(FIRE, () -> screen.getScreen() == 17);
		on(13);
		on(9);
		// Taking 5000 ms off startTime ends the countdown at once.
		engine.startTime -= 5000;
		on(10);
		pauseMenu();
		key(DOWN, () -> item12() == 1);
		key(DOWN, () -> item12() == 2);
		// Item 2 restarts the race on the same level.
		key(FIRE, () -> screen.getScreen() == 13);
		assertEquals(0, num(engine, "level"));
		on(9);
		engine.startTime -= 5000;
		on(10);
		pauseMenu();
		key(UP, () -> item12() == 4);
		key(UP, () -> item12() == 3);
		// Item 3 asks first; SOFT2 cancels and leaves the menu open, SOFT1 confirms and goes to
		// the main menu.
		key(FIRE, () -> (Boolean) get(screen, "confirmMenu"));
		key(SOFT2, () -> !(Boolean) get(screen, "confirmMenu"));
		assertEquals(12, screen.getScreen());
		key(FIRE, () -> (Boolean) get(screen, "confirmMenu"));
		key(SOFT1, () -> screen.getScreen() == 3);
	}

	@Test
	public void i_lossWhenThreeFinishFirstOnLevel0KeepsNoTimeAndReplayWinKeepsUnlock() throws Exception {
		key(FIRE, () -> screen.getScreen() == 16);
		key(FIRE, () -> screen.getScreen() == 17);
		on(9);
		engine.startTime -= 5000;
		on(10);
		engine.startTime -= 10000;
		for (int i = 0; i < 3; i++) {
			// On level 0 three finished rivals beat the player.
			rivals[i].x = 5330;
		}
		check(() -> rivals[2].getState() == 3);
		player.x = 5300;
		on(11);
		assertFalse(player.won);
		// The loser shows frame 9 first.
		assertEquals(9, player.frameSequence[0]);
		assertEquals(2, screen.unlockedLevels);
		// a lost race's time is no best time
		assertEquals(0, screen.scores[0]);
		on(16);
		// winning level 0 again leaves level 2 unlocked, also in the store
		key(FIRE, () -> screen.getScreen() == 17);
		on(9);
		engine.startTime -= 5000;
		on(10);
		player.x = 5300;
		on(11);
		assertTrue(player.won);
		assertEquals(2, screen.unlockedLevels);
		assertEquals(2, new GameScreen().unlockedLevels);
	}
}
