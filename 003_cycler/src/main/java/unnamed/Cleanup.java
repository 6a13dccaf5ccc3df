package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** 接受并处理游戏屏幕的类 */
public final class Cleanup extends Canvas implements Runnable
{
	/**
	 * Key bits are latched at the start of the frame. pressedKeys holds new presses and heldKeys
	 * is the running held state.
	 */
	private static int pressedKeys = 0;
	private static int heldKeys = 0;
	/**
	 * Filled by key callbacks between frames, then cleared once per frame.
	 */
	private int pressedBits = 0;
	private int releasedBits = 0;
	private static Screen screen;
	private static boolean stopped = false;
	/** 记住主类（MIDlet） */
	private MIDlet midlet = null;
	private boolean paused = false;
	/**
	 * Touch regions of the current screen, in the order they were posted, each {keyBits, x, y, w, h}.
	 */
	private Vector regions = new Vector();

	public Cleanup(MIDlet midlet)
	{
		this.midlet = midlet;
		this.setFullScreenMode(true); // 全屏
	}

	/**
	 * 主线程方法，它处理游戏的帧频
	 */
	public void run()
	{
		try
		{
			while (!stopped)
			{
				long start = System.currentTimeMillis();

				// Only this frame's new presses.
				pressedKeys = pressedBits;

				// 按住的键：加上新按下的，去掉已松开的
				heldKeys = (heldKeys | pressedBits) & (~releasedBits);

				// Cleared together after latching, so a key pressed and released within one frame
				// is in pressedKeys but not in heldKeys.
				pressedBits = releasedBits = 0;

				if (screen != null)
				{
					// 每帧渲染
					this.repaint();
					// serviceRepaints waits until paint has run, so update() follows the drawn
					// frame.
					this.serviceRepaints();

					if (paused)
					{
						// Any key dismisses the pause prompt, and that frame's keys are not passed
						// to the screen.
						if ((pressedKeys | heldKeys) != 0)
						{
							setPaused(false);
						}
					}
					else
					{
						// update runs on every frame that is not paused; handleKey runs only when
						// a key was newly pressed.
						screen.update();
						if (pressedKeys != 0)
						{
							screen.handleKey(pressedKeys);
						}
					}
				}

				// Only bits from callbacks that arrived during this frame count. If there are any,
				// the sleep is skipped and the next frame starts at once.
				if (pressedBits == 0 && releasedBits == 0)
				{
					// 剩余的帧时间用于休眠
					long idleTime = GameSettings.getInstance().getFrameDelay()
							- (System.currentTimeMillis() - start);

					// With a 100 ms delay, a frame that took 30 ms sleeps 70 ms; an overrun still
					// sleeps 1 ms.
					Thread.sleep(idleTime > 0 ? idleTime : 1); // 至少让出一毫秒
				}
			}

			// Waits one second before the MIDlet ends.
			Thread.sleep(1000);
			// 程序结束
			midlet.notifyDestroyed();
		}
		catch (Exception e)
		{
			// Any exception ends the loop without notifyDestroyed.
			System.out.println("Error DefaultMainCanves ");
			e.printStackTrace();
		}
	}

	protected final void keyPressed(int keyCode)
	{
		// Callbacks only add to the pending bits, which the frame loop applies.
		pressedBits |= keyToBit(keyCode);
	}

	/**
	 * A repeat sets the held bit at once and never counts as a new press.
	 */
	protected final void keyRepeated(int keyCode)
	{
		// Assume it's being held from this point on.
		heldKeys |= keyToBit(keyCode);
	}

	protected final void keyReleased(int keyCode)
	{
		releasedBits |= keyToBit(keyCode);
	}

	/** 绘制屏幕 */
	public final void paint(Graphics g)
	{
		g.setColor(0x00);
		// The screen is cleared to black before every paint.
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setFont(GameSettings.getInstance().getFont());

		if (paused)
		{
			drawPrompt(g);
		}
		else if (screen != null)
		{
			screen.paint(g);
		}
	}

	/**
	 * Draw the "continue" prompt.
	 */
	private void drawPrompt(Graphics g)
	{
		// 按红色画字符串
		g.setColor(0xFF0000);
		// The text depends on whether the device reports pointer events; it is centred
		// horizontally with its top at mid-screen.
		g.drawString(this.hasPointerEvents() ? "点击继续" : "任意键继续",
				GameSettings.getInstance().getScreenWidth() >> 1,
				GameSettings.getInstance().getScreenHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
	}

	public static void setScreen(Screen s)
	{
		screen = s;
	}

	public static void execute()
	{
		// The loop ends after its current frame, and the MIDlet is destroyed one second later.
		stopped = true;
	}

	/** Drops the current screen's touch regions and asks for a repaint. */
	public final void refresh()
	{
		regions.removeAllElements();
		this.repaint();
	}

	/** Adds a touch region that stands for the key bits keyBits. */
	public final void postEvent(int keyBits, int x, int y, int w, int h)
	{
		// The rectangle includes its far edges: x 10 and w 20 take touches from x 10 through 30.
		regions.addElement(new int[] { keyBits, x, y, w, h });
	}

	protected final void pointerPressed(int x, int y)
	{
		// A touch while paused only ends the pause.
		if (paused)
		{
			setPaused(false);
			return;
		}

		int[] zone = null;
		int index = -1;
		synchronized (regions)
		{
			// Scanned from last to first, so a later region wins where regions overlap.
			for (int i = regions.size() - 1; i >= 0; i--)
			{
				int[] r = (int[]) regions.elementAt(i);
				if (x >= r[1] && y >= r[2] && x <= r[1] + r[3] && y <= r[2] + r[4])
				{
					zone = r;
					index = i;
					break;
				}
			}
		}
		// The screen may take the touch itself; otherwise it counts as a press of the region's keys.
		if (zone != null && screen != null && screen.handlePointer(zone[0], index))
		{
			// Set as both pressed and released, so the next frame sees a press without the key
			// staying held.
			pressedBits |= zone[0];
			releasedBits |= zone[0];
		}
	}

	/**
	 * Each key maps to a single bit, so several keys can be held at once in one int. Unknown keys
	 * give 0.
	 */
	private static int keyToBit(int keyCode)
	{
		int bit;

		// Digits take bits 0 to 9, directions 10 to 13, fire 14, soft keys 15 and 16, star 18 and
		// pound 19; bit 17 is never used.
		switch (keyCode)
		{
		case KEY_NUM0:
			bit = 1;
			break;
		case KEY_NUM1:
			bit = 2;
			break;
		case KEY_NUM2:
		case 116:
			bit = 4;
			break;
		case KEY_NUM3:
			bit = 8;
			break;
		case KEY_NUM4:
		case 102:
			bit = 16;
			break;
		case KEY_NUM5:
		case 103:
			bit = 32;
			break;
		case KEY_NUM6:
		case 104:
			bit = 64;
			break;
		case KEY_NUM7:
			bit = 128;
			break;
		case KEY_NUM8:
		case 98:
			bit = 256;
			break;
		case KEY_NUM9:
			bit = 512;
			break;
		case KEY_POUND:
			bit = 524288;
			break;
		case KEY_STAR:
			bit = 262144;
			break;
		// The direction, fire and soft keys use the emulator's key codes.
		case -1: // up
			bit = 1024;
			break;
		case -2: // down
			bit = 2048;
			break;
		case -3: // left
			bit = 4096;
			break;
		case -4: // right
			bit = 8192;
			break;
		case -5: // fire
			bit = 16384;
			break;
		case -6: // left soft key
			bit = 32768;
			break;
		case -7: // right soft key
			bit = 65536;
			break;
		default:
			bit = 0;
		}
		return bit;
	}

	/**
	 * Pauses into the prompt whenever the canvas is hidden.
	 */
	protected final void hideNotify()
	{
		super.hideNotify();
		// Any hide, a system pause included, shows the continue prompt.
		setPaused(true);
	}

	/**
	 * Only an actual change notifies the screen, with visible = !paused.
	 */
	public final void setPaused(boolean p)
	{
		if (paused != p)
		{
			paused = p;
			if (screen != null)
			{
				// Setting the same value twice notifies only once.
				screen.onVisibilityChanged(!p);
			}
		}
	}
}
