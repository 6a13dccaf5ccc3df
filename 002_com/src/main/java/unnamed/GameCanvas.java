/*
 * Runs the game loop on its own thread and turns platform key and pointer events into bit flags
 * for the current Screen. Key callbacks only OR bits into pending masks under the canvas lock;
 * each frame run folds them into keysDown (pressed since last frame) and keysHeld (still down),
 * repaints synchronously, updates the screen unless paused, then either unpauses on a held key or
 * passes keysDown to handleKeys. hideNotify pauses, a key or touch resumes, and quit ends the loop
 * and destroys the MIDlet after a second.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.dravizo.cycler.Screen;

public class GameCanvas extends Canvas implements Runnable {
	private static int keysDown = 0;
	private static int keysHeld = 0;
	private int pendingPress = 0;
	private int pendingRelease = 0;
	private static Screen screen; // 当前需要分发按键消息的屏
	private static boolean quitRequested = false;
	private MIDlet midlet = null;
	private Image backBuffer = null;
	private boolean repaintPending = false;
	private boolean paused = false;
	private static boolean keysChanged; // 本次更新,按键状态发生变化的标记
	private static boolean pointerChanged;
	// 触摸屏区域（[t][x][y][w][h]，t:键码，xywh:触摸屏区域的位置和大小）
	private int[][] pointerRegions = null;

	// 最后一次被点中的触摸屏区域
	private int selectedRegion = -1;

	public GameCanvas(MIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		if (hasPointerEvents()) {
			pointerRegions = new int [5][5];
		}
		if (Config.getInstance().isGcEnabled() && this.isDoubleBuffered()) {
			// The back buffer exists only when GC is enabled in Config and the device
			// double-buffers; otherwise paint draws straight to the screen Graphics.
			backBuffer = Image.createImage(Config.getInstance().getWidth(), Config.getInstance().getHeight());
		}
	}

	public final void run() {
		try {
			while (!quitRequested) {
				long t = System.currentTimeMillis();
				keysChanged = pointerChanged = false;
				synchronized (this) {
					// Done under the same lock as the key callbacks so no press or release slips
					// in between reading and clearing the pending masks.
					keysDown = pendingPress;
					// 更新keysHeld
					keysHeld |= pendingPress;
					// Release is applied after press, so a key pressed and released within one
					// frame still shows in keysDown but not in keysHeld.
					keysHeld &= ~pendingRelease;
					this.pendingPress = this.pendingRelease = 0;
				}
				if (GameCanvas.screen != null) {
					this.repaint();
					// serviceRepaints blocks until paint has run, so drawing finishes before
					// update changes the screen's state.
					this.serviceRepaints();
					if (!paused && GameCanvas.screen != null) {
						GameCanvas.screen.update();
					}
					// 通知游戏进行一次按键操作(设置消息和状态)
					if (paused) {
						// While paused, keys only resume the game; nothing reaches handleKeys in
						// that frame.
						if (keysHeld != 0) {
							setPaused(false);
						}
					} else if (keysDown != 0) {
						GameCanvas.screen.handleKeys(keysDown);
					}
				}
				// 帧间停顿
				boolean hasInput = false;
				if (pendingPress != 0 || pendingRelease != 0) {
					hasInput = !hasInput;
				}
				// When new input is already pending, the GC check and sleep are skipped and the
				// next frame starts at once.
				if (!hasInput) {
					long maxSize;
					if ((maxSize = Config.getInstance().getMemoryLimit()) > 0L) {
						if (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() > maxSize) {
							System.gc();
						}
					}
					// Sleeps the rest of the frame period: with delay 100 and 30 ms spent it
					// sleeps 70; past the budget it still yields 1 ms.
					long remain = Config.getInstance().getDelay() - (System.currentTimeMillis() - t);
					if (remain > 0L) {
						Thread.sleep(remain);
					} else {
						Thread.sleep(1L);
					}
				}
			}
			// Reached only after quit(); an exception leaves through the catch without calling
			// notifyDestroyed.
			Thread.sleep(1000L);
			midlet.notifyDestroyed();
		} catch (Exception e) {
			System.out.println(new StringBuffer("Error DefaultMainCanves ").append(e).toString());
		}
	}

	protected final synchronized void keyPressed(int keyCode) {
		int keyFlag = GameCanvas.keyToFlag(keyCode);
		pendingPress |= keyFlag;
	}

	protected final synchronized void keyRepeated(int keyCode) {
		int keyFlag = GameCanvas.keyToFlag(keyCode);
		// Repeats set keysHeld directly, bypassing the per-frame merge and leaving keysDown
		// untouched.
		keysHeld |= keyFlag;
	}

	protected final synchronized void keyReleased(int keyCode) {
		int keyFlag = GameCanvas.keyToFlag(keyCode);
		pendingRelease |= keyFlag;
	}

	public final void paint(Graphics g) {
		Graphics canvas = null;
		if (backBuffer != null) {
			canvas = backBuffer.getGraphics();
		} else {
			canvas = g;
		}
		g.setFont(Config.getInstance().getFont());
		if (paused) {
			g.setColor(0x000000);
			g.fillRect(0, 0, Config.getInstance().getWidth(), Config.getInstance().getHeight());
			g.setColor(0xff0000);
			g.setFont(Config.getInstance().getFont());
			// 暂停的时候根据是否有触摸屏提示不同的消息
			if (!hasPointerEvents()) {
				g.drawString("按任意键继续", Config.getInstance().getWidth() >> 1, Config.getInstance().getHeight() >> 1,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString("点击继续", Config.getInstance().getWidth() >> 1, Config.getInstance().getHeight() >> 1,
						Graphics.TOP | Graphics.HCENTER);
			}
		} else {
			// 没有中断则调用游戏的paint绘制游戏
			if (GameCanvas.screen != null) {
				GameCanvas.screen.paint(canvas);
			}
			// The buffer is drawn centred after the screen has painted into it.
			if (backBuffer != null) {
				g.drawImage(backBuffer, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
	}

	public static void setScreen(Screen screen) {
		GameCanvas.screen = screen;
	}

	protected final void pointerReleased(int x, int y) {
		if (paused) {
			setPaused(false);
			return;
		}
		if (hasPointerEvents() && pointerRegions != null) {
			regionAt(x, y);
			if (selectedRegion != -1) {
				// A hit on any region clears keysDown.
				keysDown = 0;
			}
		}
	}

	public static void quit() {
		quitRequested = true;
	}

	// 触摸屏的事件
	protected final void pointerPressed(int x, int y) {
		if (paused) {
			setPaused(false);
			return;
		}
		if (hasPointerEvents() && pointerRegions != null) {
			regionAt(x, y);
			if (selectedRegion != -1) {
				keysDown = 0;
			}
		}
	}

	/**
	 * Maps a key code to one bit: digits use bits 0-9, up, down, left and right 10-13, fire 14,
	 * soft keys 15-16, star 18, pound 19, clear 20, menu 21; anything else gives 0. The switch
	 * runs first, so a mapped key whose code equals a case label gets that label's bit.
	 */
	private static int keyToFlag(int keyCode) {
		// Number keys and * #
		switch (keyCode) {
		case Canvas.KEY_STAR:
			return 1 << 18;
		case Canvas.KEY_NUM0:
			return 1 << 0;
		case Canvas.KEY_NUM1:
			return 1 << 1;
		case Canvas.KEY_NUM2:
		case 116:
			return 1 << 2;
		case Canvas.KEY_NUM3:
			return 1 << 3;
		case Canvas.KEY_NUM4:
		case 102:
			return 1 << 4;
		case Canvas.KEY_NUM5:
		case 103:
			return 1 << 5;
		case Canvas.KEY_NUM6:
		case 104:
			return 1 << 6;
		case Canvas.KEY_NUM7:
			return 1 << 7;
		case Canvas.KEY_NUM8:
		case 98:
			return 1 << 8;
		case Canvas.KEY_NUM9:
			return 1 << 9;
		case Canvas.KEY_POUND:
			return 1 << 19;
		default:
			// game action and soft keys
			if (keyCode == KeyCodes.keyUp) {
				return 1 << 10;
			} else if (keyCode == KeyCodes.keyDown) {
				return 1 << 11;
			} else if (keyCode == KeyCodes.keyLeft) {
				return 1 << 12;
			} else if (keyCode == KeyCodes.keyRight) {
				return 1 << 13;
			} else if (keyCode == KeyCodes.keyFire) {
				return 1 << 14;
			} else if (keyCode == KeyCodes.keySoftLeft) {
				return 1 << 15;
			} else if (keyCode == KeyCodes.keySoftRight) {
				return 1 << 16;
			} else if (keyCode == KeyCodes.keyClear) {
				return 1 << 20;
			} else if (keyCode == KeyCodes.keyMenu) {
				return 1 << 21;
			} else {
				return 0;
			}
		}
	}

	protected final void showNotify() {
		super.showNotify();
	}

	protected final void hideNotify() {
		// While gm2010.zz() is true, hiding the canvas neither reaches the superclass nor pauses.
		if (gm2010.zz()) {
			return;
		}
		super.hideNotify();
		setPaused(true);
	}

	public final boolean hasPointerEvents() {
		if (Config.getInstance().isPointerEnabled() && super.hasPointerEvents()) {
			return true;
		}
		return false;
	}

	public final void setPaused(boolean paused2) {
		// Only a real change notifies the screen, so repeated pause or resume calls don't call
		// setActive again.
		if (this.paused != paused2) {
			this.paused = paused2;
			if (screen != null)
				screen.setActive(!paused2);
		}
	}

	private int regionAt(int x, int y) {
		int selection = 0;
		if (pointerRegions == null) {
			return 0;
		}
		// Scans from the last row down, so on overlap the higher index wins; edges are inclusive
		// and each row is key, x, y, w, h. Returns the row's key, or 0 when nothing is hit.
		for (int i = pointerRegions.length - 1; i >= 0; i--) {
			if (x >= pointerRegions[i][1] && y >= pointerRegions[i][2]
					&& x <= pointerRegions[i][1] + pointerRegions[i][3] && y <= pointerRegions[i][2] + pointerRegions[i][4]) {
				selectedRegion = i;
				selection = pointerRegions[i][0];
				break;
			}
		}
		return selection;
	}
}
