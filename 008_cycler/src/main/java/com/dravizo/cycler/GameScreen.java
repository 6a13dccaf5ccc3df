/*
 * Runs the game's screens as an integer state machine: splash, main menu, help, about, options,
 * ranking, level select, loading, link prompts, and the gameplay states that are handed to
 * GameScene. The constructor loads saved progress from a record store, creates the scene, and
 * enters splash state 1. After that, paint draws by state, keyPressed reacts to key masks by state
 * and usually moves on through setState, and tick advances per-state counters or updates the
 * scene. The counter tick is shared: setState and menu navigation reset it, tick() advances it,
 * and the draw methods read it for animation.
 */
package com.dravizo.cycler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import unnamed.AppExit;
import unnamed.FontManager;
import unnamed.ImageCache;
import unnamed.TextBox;

public class GameScreen extends GameCanvas {

	/**
	 * Selects the drawing, key handling and per-tick work; any value paint does not list falls
	 * back to the splash logo.
	 */
	private int state;
	/**
	 * Holds the state that setState left. Sound state 2 and options state 7 read it to return to
	 * the in-game menu (12) instead of the main menu.
	 */
	private int previousState;
	/**
	 * Written only by the in-game sound item, and only while it is still zero.
	 */
	private int resumeState;

	/**
	 * 通用计数器，用于动画帧和加载进度等
	 */
	private int tick = 0;

	private GameScene gameSession;

	/**
	 * Key handling clamps it to 0..1, and it is drawn as the image named "help" plus this number.
	 */
	private int helpPage; // 显示的帮助页编号
	/**
	 * Wraps within 0..4.
	 */
	private int subMenuIndex;// 游戏中的菜单选择
	/**
	 * Wraps within 0..5.
	 */
	private int mainMenuIndex;// 主菜单项选择
	/**
	 * Wraps within 0..gameCount, so gameCount + 1 levels can be chosen.
	 */
	private int gameIndex;// 选关界面的关卡选择
	private int optionRow;// 选项 0-游戏难度等级 1-声音开关
	private int optionValue; // 选项值，0-小 1-大

	int gameCount = 0;// 游戏中已开通的关数
	/**
	 * One packed time per ranking row, in tenths of a second, filled from the saved record.
	 */
	int[] scores = new int[4];

	/**
	 * While set, the main menu draws only the quit prompt and handles only the two soft keys.
	 */
	private boolean exitConfirm = false;
	
	private TextBox textBox;
	public GameScreen() {
		textBox = new TextBox();
		try {
			// The store is created if absent. Record 1 holds an int gameCount followed by one int
			// per score slot.
			RecordStore rs = RecordStore.openRecordStore("cycle", true);
			if (rs.getNumRecords() != 0) {
				byte[] data = rs.getRecord(1);
				// The store is closed before parsing, so parsing reads only the copied byte array.
				rs.closeRecordStore();
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(in);
				// A record shorter than five ints makes readInt throw, and the catch below takes
				// it; values read before that point stay set, and the rest keep their defaults.
				gameCount = dis.readInt();
				for (int i = 0; i < scores.length; i++)
					scores[i] = dis.readInt();

			}else{
				rs.closeRecordStore();
			}

		} catch (Exception e) {
			// After any failure the screen starts with gameCount 0 and the scores still at their
			// defaults.
			e.printStackTrace();
		}

		// The scene is built before any state change, because the gameplay states call into it.
		gameSession = new GameScene(this);
		// State 1 falls to setState's default case, which zeroes tick for the 40-tick splash.
		setState(1);
	}

	public final void paint(Graphics g) {

		// State 8 draws nothing, and states 9, 10, 11, 13 and 14 are all drawn by the scene.
		switch (state) {
		case 2:
			drawSoundMessage(g);
			return;
		case 3:
			drawMainMenu(g);
			return;
		case 4:
			drawHelp(g);
			return;
		case 5:
			drawAbout(g);
			return;
		case 7:
			drawOptions(g);
			return;
		case 8:
			return;
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
			gameSession.render(g);
			return;
		case 12:
			drawSubMenu(g);
			return;
		case 15:
			drawLadder(g);
			return;
		case 16:
			drawGameSelect(g);
			return;
		case 17:
			drawLoading(g);
			return;
		case 18:
			drawVisitConfirm(g);
			return;
		case 19:
			drawUCLogo(g);
			return;
		default:
			drawLogo(g);
			return;
		}
	}

	/**
	 * Driven by tick in state 1. Ticks 0-19 show a black screen with a centred image, ticks 20-39
	 * a full-screen image, and at 40 tick() leaves the state.
	 */
	private void drawLogo(Graphics g) {
		if(tick<20){
			g.setColor(0x0);
			g.fillRect(0, 0, Sprites.screenWidth, Sprites.screenHeight);
			g.drawImage(Sprites.load("logo0"), width >> 1, height >> 1,
					Graphics.HCENTER | Graphics.VCENTER );
		}else if(tick<40) {
			g.drawImage(Sprites.load("logo"), 0, 0,
					Graphics.LEFT | Graphics.TOP);
		}
		
	}

	/**
	 * The figure frame column is 70*(3+tick%4), cycling frames 3 to 6. The filled bar is 10*tick
	 * wide, so at tick 12 it shows 120 of the 126-pixel track.
	 */
	private void drawLoading(Graphics g) {

		g.setColor(0xc0e7ff);
		g.fillRect(0, 0, 240, 320);
		// 画人物动画
		Sprites.draw(g, Sprites.load("person1"), 70 * (3 + tick % 4), 0, 70, 82,
				82, 89);

		// 画进度条
		g.setColor(0x0078ff);
		Sprites.draw(g, Sprites.load("loading"), 0, 0, 126, 9, 57, 235);
		Sprites.draw(g, Sprites.load("loading"), 0, 9, 10 * tick, 7, 58, 236);
	}

	private void drawVisitConfirm(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setFont(FontManager.getInstance().getTextFont());
		g.setColor(0xffffff);
		textBox.draw(g);
		// Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which pins the two labels to the lower
		// corners.
		g.drawString("确定", 0, height - 8, 36);
		g.drawString("返回", width, height - 8,40);
	}

	/**
	 * Rows are 65 pixels apart from y 71, and each row's label comes from the strip at y 14*i.
	 */
	private void drawLadder(Graphics g) {
		g.drawImage(Sprites.load("ladder"), 0, 0, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xeeff2b);
		int top = 70 + 1;
		int left = 31;
		for (int i = 0; i < scores.length; i++) {
			// 画游戏关数
			Sprites.draw(g, Sprites.load("gametype3"), 0, 14 * i, 63, 14,
					left, top + 65 * i);
			// A zero score is drawn as the no-result text.
			if (scores[i] == 0) {
				g.drawString("无成绩", 156, top - 3 + 65 * i,
						Graphics.TOP | Graphics.LEFT);
			} else {
				// Scores are packed as seconds * 10 + a 0-9 digit.
				// Example: 157 shows "15秒7". Zero means no result and is drawn as "无成绩".
				String score = scores[i] / 10 + "秒" + (scores[i] % 10);
				g.drawString(score, 156, top - 3 + 65 * i, Graphics.TOP
						| Graphics.LEFT);
			}
		}
		
		Sprites.draw(g, Sprites.load("point1"), 20, 24, 20, 20, 213, 298);
	}

	private void drawUCLogo(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		// Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
		ImageCache.draw(
				g,
				ImageCache.load("/bbx/last.png"),
				width >> 1,
				height >> 1,
				3);

		g.setFont(FontManager.getInstance().getTextFont());
		g.setColor(0xffffff);
		textBox.draw(g);
		g.drawString("确定", 0, height - 8, 36);
		g.drawString("退出", width, height - 8, 40);
	}

	private void drawOptions(Graphics g) {

		for (int i = 0; i < 2; i++)
			g.drawImage(Sprites.load("bg1"), 0, i * 160, Graphics.LEFT
					| Graphics.TOP);
		// The highlight band moves to y 110 + optionRow*98, over row 0 (difficulty) or row 1
		// (sound).
		for (int i = 0; i < 2; i++)
			g.drawImage(Sprites.load("bg2"), i * 120, 110 + optionRow * 98,
					Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < 2; i++) {
			Sprites.draw(g, Sprites.load("point1"), 40, 24, 20, 20, 65, 112 + i
					* 98);
			Sprites.draw(g, Sprites.load("point1"), 60, 24, 20, 20, 35 + 128, 112 + i
					* 98);
		}
		Sprites.draw(g, Sprites.load("menu2"), 0, 0, 165, 35, 35, 47);
		Sprites.draw(g, Sprites.load("menu2"), 187, 0, 5, 35, 35 + 165, 47);
		Sprites.draw(g, Sprites.load("menu1"), 0, 120, 110, 20, 65, 47 + 8);

		Sprites.draw(g, Sprites.load("menu2"), 0, 0, 165, 35, 35, 47 + 113);
		Sprites.draw(g, Sprites.load("menu2"), 187, 0, 5, 35, 35 + 165,
				47 + 113);
		Sprites.draw(g, Sprites.load("menu1"), 0, 200, 110, 20, 65, 55 + 113);

		// The difficulty label follows optionValue. The game does not change until the confirm key
		// writes GameConfig.difficulty.
		if (optionValue == 0) {
			Sprites.draw(g, Sprites.load("menu1"), 0, 140, 110, 20, 65,
					47 + 65);
		} else {

			Sprites.draw(g, Sprites.load("menu1"), 0, 160, 110, 20, 65,
					47 + 65);
		}

		if (soundOn) {

			Sprites.draw(g, Sprites.load("menu1"), 0, 280, 110, 20, 65, 210);
		} else {

			Sprites.draw(g, Sprites.load("menu1"), 0, 300, 110, 20, 65, 210);
		}
		
		Sprites.draw(g, Sprites.load("point1"), 20, 24, 20, 20, 213, 298);

	}
	private boolean menuConfirm=false;
	private boolean fromMenu=false;

	private void drawMainMenu(Graphics g) {
		if (exitConfirm) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.setColor(0xffffff);
			g.drawString("确定退出？", width >> 1, height >> 1, 17);
			g.drawString("确定", 0, height - 8, 36);
			g.drawString("返回", width, height - 8, 40);
			return;
		}
		g.drawImage(Sprites.load("menubg"), 0, 0, Graphics.LEFT | Graphics.TOP);
		// The bar for the selected item grows with tick: widths 11, 45, 99 and 187 for ticks 0-3,
		// with the 5-pixel end cap drawn at x = v. The label appears only at tick 3, taken from
		// menu1 row mainMenuIndex*20.
		for (int i = 0; i < 6; i++) {
			if (i == mainMenuIndex) {
				// 选中项的展开宽度
				int v = 0;
				switch (tick) {
				case 0:
					v = 11;
					break;
				case 1:
					v = 45;
					break;
				case 2:
					v = 99;
					break;
				case 3:
					v = 187;
					break;
				}
				Sprites.draw(g, Sprites.load("menu2"), 0, 0, v, 35, 0, 69 + i
						* 39);
				Sprites.draw(g, Sprites.load("menu2"), 187, 0, 5, 35, v,
						69 + i * 39);

				if (tick == 3) {
					Sprites.draw(g, Sprites.load("menu1"), 0,
							mainMenuIndex * 20, 110, 20, 41, 69 + i * 39 + 8);
				}
			} else {
				Sprites.draw(g, Sprites.load("menu2"), 0, 0, 8, 35, 0, 69 + i
						* 39);
				Sprites.draw(g, Sprites.load("menu2"), 184, 0, 8, 35, 8,
						69 + i * 39);
			}
		}
	}

	private void drawSubMenu(Graphics g) {
		if(menuConfirm){
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			g.setColor(0xffffff);
			g.drawString("返回主菜单？", width >> 1, height>>1, 17);
			g.drawString("确定", 0, height - 8,36);
			g.drawString("返回", width, height - 8,40);
			return;
		}
		g.drawImage(Sprites.load("menubg"), 0, 0, Graphics.LEFT | Graphics.TOP);
		// Uses the same bar growth as the main menu. Item 4 takes its label from menu1 y 60, and
		// the other items take theirs from y 180 + 20*index.
		for (int i = 0; i < 5; i++) {
			if (i == subMenuIndex) {
				// 选中项的展开宽度
				int v = 0;
				switch (tick) {
				case 0:
					v = 11;
					break;
				case 1:
					v = 45;
					break;
				case 2:
					v = 99;
					break;
				case 3:
					v = 187;
					break;
				}
				Sprites.draw(g, Sprites.load("menu2"), 0, 0, v, 35, 0, 69 + i
						* 39);
				Sprites.draw(g, Sprites.load("menu2"), 187, 0, 5, 35, v,
						69 + i * 39);

				if (tick == 3) {
					if(i==4){
						Sprites.draw(g, Sprites.load("menu1"), 0, 60, 110,
								20, 41, 69 + i * 39 + 8);
					}else{
						Sprites.draw(
								g, Sprites.load("menu1"), 0,
								180 + subMenuIndex * 20, 110, 20, 41, 69
										+ i * 39 + 8);
					}
				}

			} else {
				Sprites
						.draw(g, Sprites.load("menu2"), 0, 0, 8, 35, 0, 69 + i
								* 39);
				Sprites.draw(g, Sprites.load("menu2"), 184, 0, 8, 35, 8,
						69 + i * 39);
			}
		}
			
	}

	private void drawSoundMessage(Graphics g) {
		// The current colour is saved and restored, so this drawing leaves the Graphics colour as
		// it found it.
		int color = g.getColor();
		g.setColor(0, 0, 0);
		g.drawImage(Sprites.load("menubg"), 0, 0, Graphics.LEFT | Graphics.TOP);
		g.fillRect(0, 284, 240, 36);
		Sprites.draw(g, Sprites.load("point1"), 0, 0, 113, 24, 64, 288);
		Sprites.draw(g, Sprites.load("point1"), 0, 24, 20, 20, 4, 296);
		Sprites.draw(g, Sprites.load("point1"), 80, 24, 20, 20, 216, 296);
		g.setColor(color);
	}

	private void drawAbout(Graphics g) {
		
		g.drawImage(Sprites.load("about"), 0, 0, Graphics.LEFT | Graphics.TOP);
		textBox.draw(g);
		Sprites.draw(g, Sprites.load("point1"), 20, 24, 20, 20, 213, 298);

	}

	private void drawHelp(Graphics g) {
		for (int i = 0; i < 2; i++) {
			g.drawImage(Sprites.load("bg1"), 0, i * 160, Graphics.LEFT
					| Graphics.TOP);
		}
		g.drawImage(Sprites.load("help"), 90, 19, Graphics.LEFT | Graphics.TOP);
		g.drawImage(Sprites.load("help" + helpPage), 5, 66, Graphics.LEFT
				| Graphics.TOP);

		// The left and right arrows are hidden on the first and last page.
		if (helpPage != 0)
			Sprites.draw(g, Sprites.load("point1"), 40, 24, 20, 20, 64,
					274 + 24);
		if (helpPage != 1)
			Sprites.draw(g, Sprites.load("point1"), 60, 24, 20, 20, 106 + 20,
					274 + 24);

		Sprites.draw(g, Sprites.load("point1"), 20, 24, 20, 20, 198 + 15,
				274 + 24);
	}

	private void drawGameSelect(Graphics g) {
		g.drawImage(Sprites.load("gametype2"), 0, 0, Graphics.LEFT
				| Graphics.TOP);

		// Slots above gameCount are covered with blank tiles. Slot i sits in column i%2 and row
		// i/2; with gameCount 1, slots 2 and 3 are covered.
		for (int i = gameCount + 1; i < 4; i++) {
			// 画空白游戏关数
			Sprites.draw(g, Sprites.load("gametype1"), i % 2 * 90, i / 2
					* 69, 90, 69, 18 + i % 2 * 115, 66 + i / 2 * 116);
		}

		// The two corner markers move apart and together by tick%3 pixels around the chosen slot.
		Sprites.draw(g, Sprites.load("gameselect"), 0, 0, 16, 16, 5 + 115 * (gameIndex % 2) - (tick % 3),
				53 + 116 * (gameIndex / 2) - (tick % 3));
		Sprites.draw(g,
				Sprites.load("gameselect"), 16, 0, 16, 16,
				105 + 115 * (gameIndex % 2) + (tick % 3),
				132 + 116 * (gameIndex / 2) + (tick % 3));
		Sprites.draw(g, Sprites.load("point1"), 20, 24, 20, 20, 213, 298);
	}

	public final void setState(int state) {
		// 释放当前背景
		previousState = this.state;
		this.state = state;
		// Cached images are dropped on every change except into state 10.
		if (state != 10)
			ImageCache.clear();

		switch (state) {
		case 3:// 主菜单
			// Menu music starts here whenever the main menu is entered with sound on.
			if (soundOn)
				soundPlayer.play("/game.mid", -1);
			tick = 0;
			break;
		case 4:// 帮助
			break;
		case 5:// 关于
			textBox.setText("发行商：示例科技有限公司\n客服电话：010-00000000",Font.getDefaultFont(),50,60,width - 20,height - 30,0);
			break;
		case 7:// 选项
			optionRow = 0;
			soundPlayer.stop();
			break;
		case 9:
		case 10:
		case 11:
		case 14:
			// Every gameplay state entered through setState calls enter on the scene.
			gameSession.enter();
			break;
		case 12:// 游戏中菜单
			tick = 0;
			subMenuIndex = 0;
			break;
		case 13:// 开始所选关卡
			// Starts the level chosen on the select screen.
			gameSession.start(gameIndex);
			break;
		case 18:
			if (textBox == null)
				textBox = new TextBox();
			// States 18 and 19 share the single textBox and reset its text, colour and alignment
			// each time.
			textBox.setText("您确定访问游戏频道并退出游戏吗？",Font.getDefaultFont(),10,height / 3,width - 20,height / 2,0);
			textBox.setColor(0xffffff);
			textBox.setAlign(2);
			break;
		case 19:
			if (textBox == null)
				textBox = new TextBox();
			textBox.setText("更多精彩游戏\n尽在游戏频道\nwap.games.example",Font.getDefaultFont(),10,height / 3,width - 20,height / 2,0);
			textBox.setColor(0xffffff);
			textBox.setAlign(2);
			break;
		default:
			tick = 0;
			break;
		}
	}

	public final int getState() {
		return state;
	}

	// 按键掩码：32768-左软键（确定），65536-右软键（返回）
	public final void keyPressed(int keyState) {

		// Within a state the checks run in order, so the first matching mask wins and the rest are
		// skipped.
		switch (state) {

		case 2:// 声音设置
			// Confirming sound resumes music only for the in-game menu. Otherwise music stops
			// here, and setState(3) starts it again because soundOn is now true.
			if (hasFlag(keyState, 32768)) {
				soundOn = true;
				if (previousState == 12) {
					soundPlayer.play("/game.mid", -1);
					setState(12);
					return;
				}
				soundPlayer.stop();
				setState(3);
				return;
			}
			if (hasFlag(keyState, 65536)) {
				soundPlayer.stop();
				soundOn = false;
				if (previousState == 12) {
					setState(12);
					return;
				}
				setState(3);
				return;
			}
			return;
		case 3:// 主菜单
			if (exitConfirm) {
				if (hasFlag(keyState, 32768)) {
					soundPlayer.stop();
					AppExit.exit();
				} else if (hasFlag(keyState, 65536)) {
					exitConfirm = false;
				}
			} else if (hasFlag(keyState, 5140)) {
				tick = 0;
				mainMenuIndex--;
				if (mainMenuIndex < 0)
					mainMenuIndex = 5;
			} else if (hasFlag(keyState, 10560)) {
				tick = 0;
				mainMenuIndex++;
				if (mainMenuIndex > 5)
					mainMenuIndex = 0;
			} else if (hasFlag(keyState, 49184)) {
				switch (mainMenuIndex) {
				case 0:
					setState(16);
					break;
				case 1:
					setState(7);
					break;
				case 2:
					setState(15);
					break;
				case 3:
					setState(4);
					break;
				case 4:
					setState(5);
					break;
				case 5:
					exitConfirm = true;
					break;

				}

			}
			return;
		case 4:// 帮助
			// Help pages clamp at the ends instead of wrapping.
			if (hasFlag(keyState, 5140)) {
				helpPage--;
				if (helpPage < 0)
					helpPage = 0;
			} else if (hasFlag(keyState, 10560)) {
				helpPage++;
				if (helpPage > 1)
					helpPage = 1;
			} else if (hasFlag(keyState, 65536)) {
				// fromMenu sends Back to the in-game menu once, then clears itself.
				if(fromMenu){
					fromMenu=false;
					setState(12);
					return;
				}
				setState(3);	
			}
			return;
		case 5:// 关于

			if (hasFlag(keyState, 65536))
				setState(3);
			return;
		case 7:// 选项

			if (hasFlag(keyState, 1028)) {
				optionRow--;
				if (optionRow < 0)
					optionRow = 1;
				return;
			} else if (hasFlag(keyState, 2304)) {
				optionRow++;
				if (optionRow > 1)
					optionRow = 0;
				return;
			} else if (hasFlag(keyState, 4112)) {
				// On the sound row, left and right both just flip soundOn.
				if (optionRow != 0) {
					// 交换关系
					if (soundOn) {
						soundOn = false;
					} else
						soundOn = true;
					return;
				}
				optionValue--;
				if (optionValue < 0)
					optionValue = 1;
				return;
			} else if (hasFlag(keyState, 8256)) {
				if (optionRow != 0) {
					// 交换关系
					if (soundOn) {
						soundOn = false;
					} else
						soundOn = true;
					return;
				}
				optionValue++;
				if (optionValue > 1)
					optionValue = 0;
				return;
			} else if (hasFlag(keyState, 114720)) {
				if (optionValue == 1) {
					GameConfig.difficulty = 20;
				}else {
					GameConfig.difficulty = 10;
				}
				if (soundOn)
					soundPlayer.play("/game.mid", -1);
				if (previousState== 12){
					setState(12);
					return;
				}
				
				setState(3);	
			}
			return;
		case 8:
			return;
		case 9:
		case 10:
		case 11:
			// Only states 9-11 pass keys to the scene; 8 and 13 ignore them, and 14 falls through
			// the switch.
			gameSession.onKey(keyState);
			return;
		case 12:// 游戏中菜单
			// While the confirm prompt shows, the menu items take no input.
			if (menuConfirm) {
				if (hasFlag(keyState, 32768)){
					menuConfirm=false;
					setState(3);
				}
				else if (hasFlag(keyState, 65536)) 
					menuConfirm=false;
				return;
			}
			if (hasFlag(keyState, 5140)) {
				tick = 0;
				subMenuIndex--;
				if (subMenuIndex < 0)
					subMenuIndex = 4;
			} else if (hasFlag(keyState, 10560)) {
				tick = 0;
				subMenuIndex++;
				if (subMenuIndex > 4)
					subMenuIndex = 0;
			} else if (hasFlag(keyState, 49184)) {
				switch (subMenuIndex) {

				case 0:// 继续
					// Continue moves startTime forward by the paused span. With start 1000, pause
					// 5000 and now 9000, startTime becomes 5000 and 4000 ms still read as elapsed.
					// The state is assigned directly, so the cache stays and enter is not called
					// again.
					gameSession.startTime=System.currentTimeMillis()-(gameSession.pauseTime-gameSession.startTime);
					state=gameSession.savedState;
					break;
				case 1:// 声音设置
					// Captured only the first time.
					if (resumeState == 0) {
						resumeState = previousState;
					}
					setState(2);
					break;
				case 2:// 重来
					setState(13);
					break;
				case 3:// 返回主菜单
					menuConfirm=true;
					
					break;
				case 4:// 帮助信息
					fromMenu=true;
					setState(4);
					break;

				}

			}
			return;
		case 13:
			return;
		case 15:// 排行榜
			if (hasFlag(keyState, 65536)) {
				setState(3);
			}

			break;
		case 16:// 选关
			if (hasFlag(keyState, 65536)) {
				setState(3);
				return;
			} else if (hasFlag(keyState, 5140)) {
				gameIndex--;

				// Stepping back past 0 wraps to the highest unlocked level.
				if (gameIndex < 0)
					gameIndex = gameCount;

			} else if (hasFlag(keyState, 10560)) {
				gameIndex++;
				if (gameIndex > gameCount)
					gameIndex = 0;
			} else if (hasFlag(keyState, 49184)) {
				// Loading state 17 falls to setState's default case, which zeroes tick for the
				// progress bar.
				setState(17);
			}
			return;
		case 18:
			if (hasFlag(keyState, 32768)) {
				openWebsite();
				return;
			}

			if (hasFlag(keyState, 65536)) {
				setState(3);
				return;
			}
			return;
		case 19:
			if(hasFlag(keyState, 32768)){
				openWebsite();
				return;
			}
			if (hasFlag(keyState, 65536)) {
				soundPlayer.stop();
				AppExit.exit();
				return;
			}
			return;
		}
	}

	public final void tick() {
		switch (state) {
		case 1:// 启动画面
			tick++;
			// At tick 40 the cache is cleared and gc is called before the main menu loads its
			// images.
			if (tick >= 40) {
				tick = 0;
				ImageCache.clear();
				System.gc();
				setState(3);
			}
			break;
		case 3:
		case 12:
			tick++;
			// Held at 3 so the selected menu bar stays fully open.
			if (tick > 3)
				tick = 3;
			break;
		case 17:// 加载
			tick++;
			// On the thirteenth tick the level starts through state 13, and music follows if sound
			// is on.
			if (tick > 12){
				setState(13);
				if (soundOn) {
					soundOn = true;
					soundPlayer.play("/game.mid", -1);
				}
			}
			break;
		case 16:
			tick++;
			break;
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
			// Every gameplay state, including 13 and 14, advances the scene each tick.
			gameSession.update();
			break;
		}
	}

	private void openWebsite() {
		// The finally block stops sound and exits whether or not the platform request succeeds.
		try {
			GameMidlet.getInstance()
					.platformRequest("http://games.example");

		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}finally{
			soundPlayer.stop();
			AppExit.exit();
			GameMidlet.exit();
		}
	}
	
	/**
	 * False pauses sound and records pauseTime; true resumes sound. Only states 9 and 10 track
	 * time.
	 */
	public final void setPaused(boolean resumed){
		if(!resumed){
			soundPlayer.pause();
		}else{
			soundPlayer.resume();
		}
		if(state==10||state==9){
			if(!resumed)
				gameSession.pauseTime=System.currentTimeMillis();
			else{
				// Same shift as the in-game "continue" item: startTime moves by the paused span,
				// and only states 9 and 10 keep a timer. A resumed flag of
				// false stores pauseTime and pauses sound, true resumes both.
				gameSession.startTime=System.currentTimeMillis()-(gameSession.pauseTime-gameSession.startTime);
			}
		}

	
	}
	

	
}
