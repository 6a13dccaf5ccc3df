/*
 * Runs a 176×220 full-screen cycling game's menus, settings, help, about, ladder, loading and
 * pause screens, and hands the race screens to a GameScreen. A background thread started by the
 * constructor ticks once per frame: it advances the current screen's animation counter, updates
 * the game on race screens, then repaints. Key presses are routed by the current screen id, and
 * most changes go through setScreen, which records the previous screen in lastScreen, clears
 * cached images and runs per-screen setup. Several screens read lastScreen to decide whether to
 * return to the pause menu or the main menu. The unlocked stage count and four best times are kept
 * in a record store named "cycle".
 */
package com.dravizo.cycler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import unnamed.gm2010;

public class CyclerCanvas extends Canvas implements Runnable
{

	/**
	 * While true, paint draws only the resume prompt, keyPressed only waits for a non-zero key,
	 * and run skips all screen updates but still repaints.
	 */
	private boolean paused = false;
	/**
	 * Set from the main menu. It overlays a yes/no exit prompt that paint checks before any
	 * screen, and that keyPressed handles while the screen is SCREEN_MENU.
	 */
	private boolean exitConfirm  = false;
	private Cycler midlet;
	private int screen;
	/**
	 * Written by setScreen before each switch. The sound prompt and settings screens read it to
	 * return to the pause menu when they were opened from there.
	 */
	private int lastScreen;
	private int resumeScreen;
	/**
	 * Target frame length in milliseconds for the run loop.
	 */
	private static int frameDelay = 100;
	private boolean running;
	private Thread thread ;
	private GameScreen game;
	boolean soundOn = false;
	MediaPlayer sound;
	private int helpPage;
	private int pauseMenuCursor;
	private int menuCursor;
	private int gameCursor;
	private int optionRow;
	private int optionValue;
	/**
	 * Per-screen frame counter. The intro counts it to 40, the menus clamp it at 3 for the
	 * highlight-bar animation, and the loading screen switches away once it passes 12.
	 */
	private int tick = 0;
	/**
	 * Highest selectable stage index on the game select screen, so the cursor ranges over
	 * 0..unlockedCount. It is stored first in the saved record.
	 */
	int unlockedCount = 0;
	/**
	 * Best time per stage in tenths of a second. Zero means no time yet.
	 */
	int[] scores = new int[4];
	private boolean mainMenuConfirm = false;
	/**
	 * Set when help is opened from the pause menu, so that leaving help returns there instead of
	 * to the main menu.
	 */
	private boolean returnToGame = false;
	private byte reservedByte = 0;
	private int reservedInt = 0;
	private int screenHeight = 220;
	private int screenWidth = 176;
	private TextBox textBox;

	/**
	 * Scores are loaded before GameScreen is built, and the thread starts last so that run sees
	 * every field already set.
	 */
	public CyclerCanvas(Cycler cycler)
	{
		setFullScreenMode(true);
		midlet = cycler;
		loadScores();
		game = new GameScreen(this);
		sound = new MediaPlayer();
		setScreen(SCREEN_INTRO);
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Overlays take precedence over the screen: the paused prompt comes first, then the exit
	 * confirmation, and each returns before any screen is drawn.
	 */
	protected final void paint(Graphics g)
	{
		if (paused)
		{
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xff0000);
			g.setFont(g.getFont());
			g.drawString("任意键继续", getWidth() >> 1, getHeight() >> 1,
					Graphics.TOP | Graphics.HCENTER);
			return;
		}
		if (exitConfirm)
		{
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.drawString("确定退出？", screenWidth >> 1, screenHeight >> 1,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("确定", 0, screenHeight - 8,
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", screenWidth, screenHeight - 8,
					Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		switch (screen)
		{
		case SCREEN_SOUND_PROMPT:
		{
			int color = g.getColor();
			g.setColor(0, 0, 0);
			g.drawImage(ResourceUtil.loadImage("menubg"),0, 0,Graphics.TOP | Graphics.LEFT);
			g.fillRect(0, 187, 176, 33);
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"),
					0, 0, 86, 19, 52, 194);
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"),
					0, 19, 15, 15, 2, 194);
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"),
					60, 19, 15, 15, 159, 194);
			g.setColor(color);
			break;
		}
		// These screens are drawn entirely by the GameScreen.
		case SCREEN_COUNTDOWN:
		case SCREEN_RACE:
		case SCREEN_RESULT:
		case SCREEN_RACE_INTRO:
		case SCREEN_PAUSE_LADDER:
			game.paint(g);
			break;
		case SCREEN_GAME_RUN:
			break;
		case SCREEN_PAUSE_MENU:
			drawPauseMenu(g);
			break;
		case SCREEN_LOADING:
		{
			g.setColor(0xc0e7ff);
			g.fillRect(0, 0, 176, 220);
			// The runner frame cycles through sheet columns 3..6 as 49*(3+tick%4), and the bar
			// width grows as 10*tick+14. For example, tick 5 shows frame column 8 × 49 = 392 and a
			// bar 64 px wide.
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("person1"), 49 * (3 + (tick % 4)), 0, 49, 58, 60, 43);
			g.setColor(0, 120, 255);
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("loading"), 0, 0, 126, 9,25, 171);
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage(
					"loading"), 0,  9,10 * tick + 14, 7,26, 172);
			break;
		}
		case SCREEN_ABOUT:
			g.drawImage(ResourceUtil.loadImage("about"),0, 0,Graphics.TOP | Graphics.LEFT);
			textBox.paint(g);
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"), 15, 19,
					15, 15, 159, 200);
			break;
		case SCREEN_HELP:
		{
			// The help background is tiled as two 110-px rows to fill the 220-px height.
			for (int i = 0; i < 2; i++)
			{
				g.drawImage(ResourceUtil.loadImage("bg1"),0, 110 * i,Graphics.TOP | Graphics.LEFT);
			}
			g.drawImage(ResourceUtil.loadImage("help"),71, 10,Graphics.TOP | Graphics.LEFT);
			// helpPage is kept at 0 or 1 by keyPressed. The left arrow is hidden on page 0 and the
			// right arrow on page 1.
			g.drawImage(ResourceUtil.loadImage("help" + helpPage),
					1, 36,Graphics.TOP | Graphics.LEFT);
			if (helpPage != 0)
			{
				ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"),
						30, 19, 15, 15, 65, 200);
			}
			if (helpPage != 1)
			{
				ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"),
						45, 19, 15, 15, 80, 200);
			}
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"), 15, 19,
					15, 15, 159, 200);
			break;
		}
		case SCREEN_SETTINGS:
			drawSettings(g);
			break;
		case SCREEN_MENU:
		{
			g.drawImage(ResourceUtil.loadImage("menubg"),0, 0,Graphics.TOP | Graphics.LEFT);

			// Each of the six rows sits at y = 50 + i*26. The selected row's bar grows over ticks
			// 0..3 to widths 11, 45, 99 and 120, and its label, cut from menu1 at menuCursor*13,
			// appears only at tick 3.
			for (int i = 0; i < 6; i++)
			{
				if (i == menuCursor)
				{
					int w = 0;
					switch (tick)
					{
					case 0:
						w = 11;
						break;
					case 1:
						w = 45;
						break;
					case 2:
						w = 99;
						break;
					case 3:
						w = 120;
						break;
					default:
						break;
					}
					ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu2"),
							0, 0, w, 23, 0, 50 + i * 26);
					ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu2"),
							120, 0, 4, 23, w, 50 + i * 26);
					if (tick == 3)
					{
						ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu1"),
								0, menuCursor * 13, 72, 13, 30, 50 + i * 26 + 5);
					}
				}
				else
				{
					ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu2"),
							0, 0, 8, 23, 0, 50 + i * 26);
					ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu2"),
							120, 0, 4, 23, 8, 50 + i * 26);
				}
			}
			break;
		}
		case SCREEN_LADDER:
			drawLadder(g);
			break;
		case SCREEN_GAME_SELECT:
			drawGameSelect(g);
			break;
		case SCREEN_WEBSITE:
			
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setFont(g.getFont());
			g.setColor(0xffffff);
			textBox.paint(g);
			
			g.drawString("确定", 0, screenHeight - 8,
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", screenWidth, screenHeight - 8,
					Graphics.BOTTOM | Graphics.RIGHT);
			break;
			
		case SCREEN_MORE_GAMES:
			
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(ResourceUtil.loadImage("bbx/last"),
					screenWidth >> 1,screenHeight >> 1,Graphics.HCENTER | Graphics.VCENTER);
			g.setFont(g.getFont());
			g.setColor(0xffffff);
			textBox.paint(g);
			g.drawString("确定", 0, screenHeight - 8,
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("退出", screenWidth, screenHeight - 8,
					Graphics.BOTTOM | Graphics.RIGHT);
			break;
		// Intro sequence: ticks 0..19 show logo0 centred on black, and ticks 20..39 show the
		// full-screen logo. Images are cleared at tick 19 so logo0 is dropped before the next
		// image loads.
		default:
		{
			if (tick < 20)
			{
				g.setColor(0);
				g.fillRect(0, 0, 176, 220);
				g.drawImage(ResourceUtil.loadImage("logo0"), screenWidth >> 1,
						screenHeight >> 1,Graphics.HCENTER | Graphics.VCENTER);
				if (tick == 19)
				{
					ResourceUtil.clear();
				}
			}
			else if (tick < 40)
			{
				g.drawImage(ResourceUtil.loadImage("logo"),0, 0,Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
		}
	}

	/**
	 * Draws one row per stage at y = 46 + i*42, with the stage label cut from gametype3 at i*12.
	 */
	private void drawLadder(Graphics g)
	{
		g.drawImage(ResourceUtil.loadImage("ladder"),0, 0,Graphics.TOP | Graphics.LEFT);
		g.setColor(0xeeff2b);
		for (int i = 0; i < scores.length; i++)
		{
			int y = 46 + i * 42;
			int x = 23;

			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("gametype3"),
					0, i * 12, 47, 12, x, y);
			if (scores[i] == 0)
			{
				g.drawString("暂无成绩", 106, y - 3,
						Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				// A score holds tenths of seconds. Example: 123 shows as "12秒3".
				g.drawString(scores[i] / 10 + "秒" + (scores[i] % 10), 114,
						y, Graphics.TOP | Graphics.LEFT);
			}
		}
		ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"), 15, 19, 15, 15,
				159, 200);
	}

	/**
	 * optionRow 0 is the speed option and row 1 is the sound toggle. The highlight strip sits at y
	 * = optionRow*77 + 69, which is 69 for row 0 and 146 for row 1.
	 */
	private void drawSettings(Graphics g)
	{
		for (int i = 0; i < 2; i++)
		{
			g.drawImage(ResourceUtil.loadImage("bg1"),0, 110 * i,Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i < 2; i++)
		{
			g.drawImage(ResourceUtil.loadImage("bg2"),88 * i, optionRow * 77 + 69,Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i < 2; i++)
		{
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"), 30, 19,
					15, 15, 49, 71 + i * 78);
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"), 45, 19,
					15, 15, 113, 71 + i * 78);
		}
		ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu2"),
				0, 0, 124, 23, 26, 28);
		ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu1"),
				0, 78, 72, 13, 53, 33);
		ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu2"),
				0, 0, 124, 23, 26, 104);
		ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu1"),
				0, 130, 72, 13, 53, 108);
		// optionValue selects between two speed labels in menu1, at offsets 91 and 104.
		if (optionValue == 0)
		{
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu1"),
					0, 91, 72, 13, 53, 72);
		}
		else
		{
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu1"),
					0, 104, 72, 13, 53, 72);
		}
		if (soundOn)
		{
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu1"),
					0, 182, 72, 13, 52, 150);
		}
		else
		{
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu1"),
					0, 195, 72, 13, 52, 150);
		}
		ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"), 15, 19, 15, 15,
				159, 200);
	}

	/**
	 * While mainMenuConfirm is set, only the return-to-menu prompt is drawn.
	 */
	private void drawPauseMenu(Graphics g)
	{
		if (mainMenuConfirm)
		{
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.drawString("返回主菜单？", screenWidth >> 1, screenHeight >> 1,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("确定", 0, screenHeight - 8,
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("返回", screenWidth, screenHeight - 8,
					Graphics.BOTTOM | Graphics.RIGHT);
			return;
		}
		g.drawImage(ResourceUtil.loadImage("menubg"),0, 0,Graphics.TOP | Graphics.LEFT);

		// Uses the same five-row layout and bar animation as the main menu. Row labels come from
		// menu1 at 117 + cursor*13, so cursor 2 reads offset 143.
		for (int i = 0; i < 5; i++)
		{
			if (i == pauseMenuCursor)
			{
				int w = 0;
				switch (tick)
				{
				case 0:
					w = 11;
					break;
				case 1:
					w = 45;
					break;
				case 2:
					w = 99;
					break;
				case 3:
					w = 120;
					break;
				default:
					break;
				}
				ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu2"),
						0, 0, w, 23, 0, 50 + i * 26);
				ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu2"),
						120, 0, 4, 23, w, 50 + i * 26);
				if (tick == 3)
				{
					// The last row reuses the label at offset 39, the same one the main menu uses
					// for its fourth item.
					if (i == 4)
					{
						ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu1"),
								0, 39, 72, 13, 30, 50 + i * 26 + 5);
					}
					else
					{
						ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu1"),
								0, 117 + pauseMenuCursor * 13, 72, 13, 30, 50 + i
										* 26 + 5);
					}
				}
			}
			else
			{
				ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu2"),
						0, 0, 8, 23, 0, 50 + i * 26);
				ResourceUtil.drawRegion(g, ResourceUtil.loadImage("menu2"),
						120, 0, 4, 23, 8, 50 + i * 26);
			}
		}
	}

	/**
	 * Stages above unlockedCount are covered with a lock overlay laid out on a 2-column grid, with
	 * column i%2 and row i/2. For example, stage 3 is drawn at (13+86, 40+75) = (99, 115).
	 */
	private void drawGameSelect(Graphics g)
	{
		g.drawImage(ResourceUtil.loadImage("gametype2"),0, 0,Graphics.TOP | Graphics.LEFT);
		for (int i = unlockedCount + 1; i < 4; i++)
		{
			int c = i % 2;
			int r = i / 2;
			ResourceUtil.drawRegion(g, ResourceUtil.loadImage("gametype1"),
					66 * c, 45 * r, 66, 45, 13 + c * 86, 40 + r * 75);
		}
		// Two corner markers frame the cursor cell and move outward by tick%3 pixels to pulse.
		ResourceUtil.drawRegion(g, ResourceUtil.loadImage("gameselect"),
				0, 0, 11, 11, 4 + (gameCursor % 2) * 85 - tick % 3, 30
						+ (gameCursor / 2) * 75 - tick % 3);
		ResourceUtil.drawRegion(g, ResourceUtil.loadImage("gameselect"),
				11, 0, 11, 11, 79 + (gameCursor % 2) * 85 + tick % 3, 85
						+ (gameCursor / 2) * 75 + tick % 3);
		ResourceUtil.drawRegion(g, ResourceUtil.loadImage("point1"), 15, 19, 15, 15,
				159, 200);
	}

	/**
	 * Keys are first mapped by ResourceUtil.translateKey to the negative KEY_ constants below.
	 */
	public final void keyPressed(int keyCode)
	{
		keyCode = ResourceUtil.translateKey(keyCode);
		if (paused)
		{
			if (keyCode != 0)
			{
				setPaused(false);
			}
			return;
		}
		switch (screen)
		{
		case SCREEN_SOUND_PROMPT:
		{
			switch (keyCode)
			{
			// Choosing sound on or off returns to the pause menu when the prompt was opened from
			// there, and otherwise goes to the main menu.
			case KEY_SOFT1:
				soundOn = true;
				// The sound prompt is also reached from the pause menu. In that case the game
				// track plays instead of the menu track.
				if (lastScreen == SCREEN_PAUSE_MENU)
				{
					sound.play("/game.mid", -1);
					setScreen(SCREEN_PAUSE_MENU);
					break;
				}
				sound.play("/bk.mid", -1);
				setScreen(SCREEN_MENU);
				break;
				
			case KEY_SOFT2:
				sound.stop();
				soundOn = false;
				if (lastScreen == SCREEN_PAUSE_MENU)
				{
					setScreen(SCREEN_PAUSE_MENU);
					break;
				}
				setScreen(SCREEN_MENU);
				break;
			}
		}
			break;
		case SCREEN_MENU:
		{
			// While the exit prompt is shown, every key except the two soft keys is ignored.
			if (exitConfirm)
			{
				switch (keyCode)
				{
				case KEY_SOFT1:
					sound.release();
					midlet.exitApp();
					break;
				case KEY_SOFT2:
					exitConfirm = false;
					break;
				}
				break;
			}
			// Cursor moves reset tick so that the highlight bar re-animates, and the cursor wraps
			// within 0..5.
			switch (keyCode)
			{
			case KEY_LEFT:
			case KEY_UP:
			{
				tick = 0;
				menuCursor--;
				if (menuCursor < 0)
				{
					menuCursor = 5;
					break;
				}
				break;
			}
			case KEY_RIGHT:
			case KEY_DOWN:
			{
				tick = 0;
				menuCursor++;
				if (menuCursor > 5)
				{
					menuCursor = 0;
					break;
				}
				break;
			}
			case KEY_SOFT1:
			case KEY_FIRE:
			{
				// Menu items 0..4 open screens, and item 5 raises the exit prompt like the right
				// soft key. Some items clear images first in addition to the clear done by
				// setScreen.
				switch (menuCursor)
				{
				case 0:
					ResourceUtil.clear();
					setScreen(SCREEN_GAME_SELECT);
					break;
				case 1:
					ResourceUtil.clear();
					setScreen(SCREEN_SETTINGS);
					break;
				case 2:
					ResourceUtil.clear();
					setScreen(SCREEN_LADDER);
					break;
				case 3:
					setScreen(SCREEN_HELP);
					break;
				case 4:
					setScreen(SCREEN_ABOUT);
					break;
				case 5:
					exitConfirm = true;
					break;
				}
				break;
			}
			case KEY_SOFT2:
				exitConfirm = true;
				break;
			}
		}
			break;
		case SCREEN_HELP:
			// Paging is clamped to 0..1, not wrapped.
			switch (keyCode)
			{
			case KEY_LEFT:
			case KEY_UP:
			{
				helpPage--;
				if (helpPage < 0)
				{
					helpPage = 0;
					break;
				}
				break;
			}
			case KEY_RIGHT:
			case KEY_DOWN:
			{
				helpPage++;
				if (helpPage > 1)
				{
					helpPage = 1;
					break;
				}
				break;
			}
			case KEY_SOFT2:
				if (returnToGame)
				{
					returnToGame = false;
					setScreen(SCREEN_PAUSE_MENU);
					break;
				}
				setScreen(SCREEN_MENU);
				break;
			}
			break;
		case SCREEN_ABOUT:
			switch (keyCode)
			{
			case KEY_SOFT2:
				setScreen(SCREEN_MENU);
				break;
			}
			break;
		case SCREEN_LADDER:
			switch (keyCode)
			{
			case KEY_SOFT2:
			case KEY_FIRE:
				setScreen(SCREEN_MENU);
				break;
			}
			break;
		// During the countdown, race and result screens, every key is forwarded to the game.
		case SCREEN_COUNTDOWN:
		case SCREEN_RACE:
		case SCREEN_RESULT:
			game.onKeyPressed(keyCode);
			break;
		case SCREEN_SETTINGS:
		{
			switch (keyCode)
			{
			case KEY_SOFT2:
			case KEY_SOFT1:
			case KEY_FIRE:
			{
				// Applies the chosen option as the Selector speed, 15 px for value 1 and 10 px
				// for value 0.
				if (optionValue == 1)
				{
					Selector.speed = 15;
				}
				else
				{
					Selector.speed = 10;
				}
				if (soundOn)
				{
					sound.play("/bk.mid", -1);
				}
				if (lastScreen == SCREEN_PAUSE_MENU)
				{
					setScreen(SCREEN_PAUSE_MENU);
					break;
				}
				setScreen(SCREEN_MENU);
				break;
			}
			// On row 1, left and right both just flip soundOn. On row 0, optionValue wraps between
			// 0 and 1.
			case KEY_LEFT:
			{
				if (optionRow == 0)
				{
					optionValue--;
					if (optionValue < 0)
					{
						optionValue = 1;
						break;
					}
				}
				else
				{
					if (soundOn)
					{
						soundOn = false;
						break;
					}
					soundOn = true;
					break;
				}
				break;
			}
			case KEY_RIGHT:
			{
				if (optionRow == 0)
				{
					optionValue++;
					if (optionValue > 1)
					{
						optionValue = 0;
						break;
					}
				}
				else
				{
					if (soundOn)
					{
						soundOn = false;
						break;
					}
					soundOn = true;
					break;
				}
				break;
			}
			case KEY_UP:
			{
				optionRow--;
				if (optionRow < 0)
				{
					optionRow = 1;
					break;
				}
				break;
			}
			case KEY_DOWN:
			{
				optionRow++;
				if (optionRow > 1)
				{
					optionRow = 0;
					break;
				}
				break;
			}
			}
			break;
		}
		case SCREEN_GAME_SELECT:
		{
			switch (keyCode)
			{
			// The cursor wraps over 0..unlockedCount, so locked stages are never reachable.
			case KEY_LEFT:
			{
				gameCursor--;
				if (gameCursor < 0)
				{
					gameCursor = unlockedCount;
					break;
				}
				break;
			}
			case KEY_RIGHT:
			{
				gameCursor++;
				if (gameCursor > unlockedCount)
				{
					gameCursor = 0;
					break;
				}
				break;
			}
			case KEY_SOFT2:
				setScreen(SCREEN_MENU);
				break;
			
			// Starting a stage goes through SCREEN_LOADING, and the run loop later moves on to
			// SCREEN_RACE_INTRO, which calls game.startLevel with gameCursor.
			case KEY_SOFT1:
			case KEY_FIRE:
			{
				setScreen(SCREEN_LOADING);
				break;
			}
			}
			break;
		}
		case SCREEN_PAUSE_MENU:
		{
			// While the main menu prompt is open, only the soft keys act: the left one leaves for
			// the menu and the right one cancels.
			if (mainMenuConfirm)
			{
				switch (keyCode)
				{
				case KEY_SOFT1:
					mainMenuConfirm = false;
					setScreen(SCREEN_MENU);
					break;
				case KEY_SOFT2:
					mainMenuConfirm = false;
					break;
				}
				break;
			}
			switch (keyCode)
			{
			case KEY_LEFT:
			case KEY_UP:
			{
				tick = 0;
				pauseMenuCursor--;
				if (pauseMenuCursor < 0)
				{
					pauseMenuCursor = 4;
					break;
				}
				break;
			}
			case KEY_RIGHT:
			case KEY_DOWN:
			{
				tick = 0;
				pauseMenuCursor++;
				if (pauseMenuCursor > 4)
				{
					pauseMenuCursor = 0;
					break;
				}
				break;
			}
			case KEY_SOFT1:
			case KEY_FIRE:
			{
				switch (pauseMenuCursor)
				{
				case 0:
					// Shifts startTime forward by the paused span so the elapsed race time is
					// kept. For example, startTime 1000 and keyTime 5000 (4 s raced), resumed at
					// 9000, gives startTime 5000, so 4 s is still elapsed.
					game.startTime = System.currentTimeMillis()
							- (game.keyTime - game.startTime);
					// Goes back to the saved game screen directly rather than through setScreen,
					// so no images are cleared, lastScreen is kept and onEnter is not called.
					screen = game.savedState;
					break;
				case 1:
					// Remembers the screen to return to only the first time, so opening the
					// sound prompt again does not overwrite it.
					if (resumeScreen == 0)
					{
						resumeScreen = lastScreen;
					}
					setScreen(SCREEN_SOUND_PROMPT);
					break;
				// Setting SCREEN_RACE_INTRO calls game.startLevel again for the current
				// gameCursor.
				case 2:
					setScreen(SCREEN_RACE_INTRO);
					break;
				case 3:
					mainMenuConfirm = true;
					break;
				case 4:
					returnToGame = true;
					setScreen(SCREEN_HELP);
					break;
				}
				break;
			}
			}
		}
			break;
		// Keys are ignored on these screens.
		case SCREEN_GAME_RUN:
		case SCREEN_RACE_INTRO:
			break;
		case SCREEN_WEBSITE:
			switch (keyCode)
			{
			case KEY_SOFT1:
				openWebsite();
				break;
			case KEY_SOFT2:
				setScreen(SCREEN_MENU);
				break;
			}
			break;
		// The right soft key on this screen ends the application.
		case SCREEN_MORE_GAMES:
			switch (keyCode)
			{
			case KEY_SOFT1:
				openWebsite();
				break;
			case KEY_SOFT2:
				sound.release();
				midlet.exitApp();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each pass handles one frame: update, paint, then sleep for the rest of frameDelay. The loop
	 * ends only when running is false, after which sound is released and the midlet exits.
	 */
	public final void run()
	{
		long startTime = 0,endTime = 0;
		while (true)
		{
			if (!running)
			{
				break;
			}
			startTime = System.currentTimeMillis();
			if (!paused)
			{
				switch (screen)
				{
				case SCREEN_INTRO:
					tick++;
					// After 40 ticks the intro ends. tick is reset before setScreen so the next
					// screen starts counting from zero.
					if (tick >= 40)
					{
						tick = 0;
						ResourceUtil.clear();
						setScreen(SCREEN_SOUND_PROMPT);
					}
					break;
				case SCREEN_MENU:
					tick++;
					// Clamping at 3 holds the highlight bar at full width once it has animated.
					if (tick > 3)
					{
						tick = 3;
					}
					break;
				case SCREEN_PAUSE_MENU:
					tick++;
					if (tick > 3)
					{
						tick = 3;
					}
					break;
				case SCREEN_COUNTDOWN:
				case SCREEN_RACE:
				case SCREEN_RESULT:
				case SCREEN_RACE_INTRO:
				case SCREEN_PAUSE_LADDER:
					game.update();
					break;
				case SCREEN_GAME_SELECT:
					tick++;
					break;
				case SCREEN_LOADING:
					tick++;
					// The loading screen lasts about 13 frames. The game track starts only when
					// sound is enabled.
					if(tick>12)
					{
						setScreen(SCREEN_RACE_INTRO);
						if (soundOn)
						{
							soundOn = true;
							sound.play("/game.mid", -1);
						}
					}
					break;
					
				}
			}
			// serviceRepaints blocks until paint has finished, so the measured frame time includes
			// drawing.
			repaint();
			serviceRepaints();
			endTime = System.currentTimeMillis();
			// Sleeps the rest of the frame. For example, 30 ms of work leaves a 70 ms sleep, and
			// frames longer than 100 ms do not sleep at all.
			if (endTime - startTime < frameDelay)
			{
				try
				{
					Thread.sleep(frameDelay - (endTime - startTime));
				}
				catch (Exception ex)
				{
				}
			}
		}
		sound.release();
		midlet.exitApp();
	}

	/**
	 * Every screen switch goes through here except resuming from the pause menu, which writes
	 * screen directly.
	 */
	public final void setScreen(int newScreen)
	{
		lastScreen = screen;
		screen = newScreen;
		// Cached images are kept only when entering SCREEN_RACE, and are cleared for every other
		// target.
		if (newScreen != SCREEN_RACE)
		{
			ResourceUtil.clear();
		}
		switch (newScreen)
		{
		// Entering the menu restarts the menu track if sound is on and resets tick for the
		// highlight animation.
		case SCREEN_MENU:
			if (soundOn)
			{
				sound.play("/bk.mid", -1);
			}
			tick = 0;
			break;
		case SCREEN_HELP:
			break;
		case SCREEN_GAME_RUN:
			break;
		// Race screens let the GameScreen set itself up through onEnter.
		case SCREEN_COUNTDOWN:
		case SCREEN_RACE:
		case SCREEN_RESULT:
		case SCREEN_PAUSE_LADDER:
			game.onEnter();
			break;
		case SCREEN_PAUSE_MENU:
			tick = 0;
			pauseMenuCursor = 0;
			break;
		// Music is stopped while settings are shown. Leaving settings restarts the menu track if
		// soundOn is set.
		case SCREEN_SETTINGS:
			optionRow = 0;
			sound.stop();
			break;
		case SCREEN_ABOUT:
			// The same TextBox is reused for the about, website and more-games screens, and each
			// one resets its text and bounds.
			if(textBox==null)
				textBox = new TextBox();
			textBox.setText("发行商：示例互动工作室\n客服电话：000-00000000", Font.getDefaultFont(), 23, 45, screenWidth - 20,screenHeight - 30, 0);
			break;
		case SCREEN_RACE_INTRO:
			game.startLevel(gameCursor);
			break;
		case SCREEN_MORE_GAMES:
			if(textBox==null)
				textBox = new TextBox();
			textBox.setText("更多精彩游戏\n尽在游戏频道\nwap.games.example", Font.getDefaultFont(), 10, screenHeight/3, screenWidth-20,screenHeight/2, 0);
			textBox.setColor(0xffffff);
			textBox.setAlign(2);
			break;
		case SCREEN_WEBSITE:
			if(textBox==null)
			textBox = new TextBox();
			textBox.setText("您确定访问游戏频道并退出游戏吗？", Font.getDefaultFont(), 10, screenHeight / 3, screenWidth-20,screenHeight/2, 0);
			textBox.setColor(0xffffff);
			textBox.setAlign(2);
			break;
		default:
			tick = 0;
			break;
		}
	}

	public final int getScreen()
	{
		return screen;
	}

	/**
	 * The record layout is unlockedCount followed by one int per score, 20 bytes for four scores,
	 * and loadScores reads it back in the same order.
	 */
	public final void saveScores()
	{
		RecordStore r = null;
		try
		{
			r = RecordStore.openRecordStore("cycle", true);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(buffer);
			output.writeInt(unlockedCount);
			for(int i = 0;i<scores.length;i++)
			{
				output.writeInt(scores[i]);
			}
			
			byte[] b = buffer.toByteArray();
			// Only record 1 is used: it is overwritten when any record exists, and added on the
			// first save.
			if (r.getNumRecords() != 0)
			{
				r.setRecord(1, b, 0, b.length);
			}
			else
			{
				r.addRecord(b, 0, b.length);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (r != null)
			{
				try
				{
					r.closeRecordStore();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * When the store has no records, the defaults of zero unlocked stages and no times are kept.
	 */
	private void loadScores()
	{
		try
		{
			RecordStore r = RecordStore.openRecordStore("cycle", true);
			if (r.getNumRecords() == 0)
			{
				r.closeRecordStore();
				return;
			}
			byte b[] = r.getRecord(1);
			r.closeRecordStore();
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(b));
			unlockedCount = input.readInt();
			for (int i = 0; i < scores.length; i++)
			{
				scores[i] = input.readInt();
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Pausing on hide stops the music and, during a race or countdown, records the moment in
	 * game.keyTime.
	 */
	protected final void hideNotify()
	{
		if (gm2010.zz()) {
			return;
		}
		setPaused(true);
	}
	
	protected final void showNotify() {
	}
	
	/**
	 * Acts only on a real change, so repeated calls with the same value neither restart music nor
	 * move the timers.
	 */
	public final void setPaused(boolean newPaused)
	{
		if(paused!=newPaused)
		{
			paused = newPaused;
			if(!paused)
			{
				// On resume, the track is picked by screen: race screens get the game track, the
				// result screen replays its own sound, settings stays silent, and the rest get the
				// menu track.
				if (soundOn)
				{
					switch(screen)
					{
					case CyclerCanvas.SCREEN_COUNTDOWN:
					case CyclerCanvas.SCREEN_RACE:
					case CyclerCanvas.SCREEN_PAUSE_MENU:
					case CyclerCanvas.SCREEN_RACE_INTRO:	
						sound.play("/game.mid", -1);
						break;
					case CyclerCanvas.SCREEN_RESULT:
						game.playResultSound();
						break;
					case CyclerCanvas.SCREEN_SETTINGS:
						break;
					
					default:
						sound.play("/bk.mid", -1);
						break;
					}
				}
				// Resuming shifts game.startTime by the time spent paused, so paused time is not
				// counted in the race clock.
				if(screen == CyclerCanvas.SCREEN_RACE||screen == CyclerCanvas.SCREEN_COUNTDOWN)
				{
					game.startTime = System.currentTimeMillis() - (game.keyTime - game.startTime);
				}
			}
			else
			{
				if (soundOn)
				{
					sound.stop();
				}
				if(screen == CyclerCanvas.SCREEN_RACE||screen == CyclerCanvas.SCREEN_COUNTDOWN)
				{
					game.keyTime  = System.currentTimeMillis();
				}
			}
		}

	}

	/**
	 * The application exits in the finally block whether or not the platform request succeeded.
	 */
	private void openWebsite()
	{
		try
		{
			midlet.platformRequest("http://g.example");
		}
		catch (ConnectionNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{
			sound.release();
			midlet.exitApp();
		}
	}

	// Key codes as returned by ResourceUtil.translateKey
	private static final int KEY_UP = -1;
	/**
	 * Negative key constants, matching the values produced by translateKey.
	 */
	private static final int KEY_DOWN = -2;
	private static final int KEY_LEFT = -3;
	private static final int KEY_RIGHT = -4;
	private static final int KEY_FIRE = -5;
	private static final int KEY_SOFT1 = -6;
	private static final int KEY_SOFT2 = -7;
	
	/**
	 * Screen ids used by screen, lastScreen and game.savedState. Each id is distinct, and only
	 * their identity matters.
	 */
	final static int SCREEN_INTRO = 1;
	final static int SCREEN_WEBSITE = 18;
	
	final static int SCREEN_SOUND_PROMPT = 2;

	final static int SCREEN_MENU=3; 

	final static int SCREEN_GAME_SELECT=16;

	final static int SCREEN_HELP=4; 

	final static int SCREEN_ABOUT=5; 

	final static int SCREEN_SETTINGS=7; 

	final static int SCREEN_LOADING=17; 
	
	final static int SCREEN_COUNTDOWN = 9;

	final static int SCREEN_LADDER=15;

	final static int SCREEN_RACE=10; 

	final static int SCREEN_PAUSE_MENU=12; 
	final static int SCREEN_RESULT = 11; 
	final static int SCREEN_PAUSE_LADDER=14; 
	final static int SCREEN_RACE_INTRO=13; 
	final static int SCREEN_MORE_GAMES=19; 
	
	final static int SCREEN_GAME_RUN=8; 

}
