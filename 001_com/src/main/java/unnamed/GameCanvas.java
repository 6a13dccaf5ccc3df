/*
 * Drives the game: run() loops until stop() is called, each pass taking the key bits collected by
 * the event callbacks, repainting, updating the current Scene and passing it the keys, then
 * sleeping for the rest of the frame. Key and touch events become bits through keyToBit and are
 * gathered under the object lock, so each frame sees one consistent snapshot. Hiding the canvas
 * turns on a prompt screen that suspends scene updates until a key or touch dismisses it. paint
 * draws the prompt or the scene, through an offscreen image when Settings asks for one and the
 * canvas is double-buffered.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.dravizo.cycler.Scene;

/** 接受并处理游戏屏幕的类 */
public final class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Bits pressed since the previous frame, as handed to Scene.onKey.
	 */
	private static int pressedKeys = 0;
	/**
	 * Bits of keys currently held; rebuilt once per frame and also set directly by keyRepeated.
	 */
	private static int heldKeys = 0;
	/**
	 * Filled by the event callbacks between frames and cleared by run() after each snapshot.
	 */
	private int pressedBits = 0;
	private int releasedBits = 0;
	private static Scene currentScene;
	private static boolean stopped = false;
	/** 记住主类（MIDlet） */
	private MIDlet midlet = null;
	/** 离屏缓冲，用于绘制屏幕 */
	private Image buffer = null;
	private boolean ready = false;
	private static int messageCountdown = 0;
	private static int frameCounter = 0;
	private static long messageTimestamp = 0;
	private boolean showingPrompt = false;

	private Graphics bufferGraphics = null;
	private static boolean inputSeen;
	private static boolean repaintNeeded;

	public GameCanvas(MIDlet midlet)
	{
		this.midlet = midlet;
		this.setFullScreenMode(true); // 全屏

		if (this.hasPointerEvents())
		{
			// Each row holds keyCode, x, y, width and height of one touch zone, as read by
			// pointerPressed.
			this.touchZones = new int[5][5];
		}

		// 按设置创建离屏缓冲
		if (Settings.getInstance().useBackBuffer() && this.isDoubleBuffered() == true)
		{
			this.buffer = Image.createImage(Settings.getInstance().getScreenWidth(),
					Settings.getInstance().getScreenHeight());
			this.bufferGraphics = buffer.getGraphics();
		}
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
				inputSeen = repaintNeeded = false;

				synchronized (this)
				{
					// Done under the lock so no event slips in between reading and clearing the
					// bits. Example for heldKeys: held 0101, pressed 0010, released 0100 gives
					// 0111 & ~0100 = 0011.
					pressedKeys = pressedBits;

					// 按住的键：加上新按下的，去掉已松开的
					heldKeys = (heldKeys | pressedBits) & (~releasedBits);

					// Clearing here means each press reaches onKey in exactly one frame.
					pressedBits = releasedBits = 0;
				}

				if (currentScene != null)
				{

					// 这里可以实现手机的每帧渲染
					this.repaint();
					// serviceRepaints waits until paint has run, so the frame is drawn before the
					// scene is updated.
					this.serviceRepaints();

					if (!showingPrompt && currentScene != null)
					{
						currentScene.update();
					}

					if (showingPrompt)
					{
						// Any held key dismisses the prompt; keys are not passed to the scene in
						// that frame.
						if (heldKeys != 0)
						{
							setPromptMode(false);
						}
					}
					else
					{
						if (pressedKeys != 0)
						{
							currentScene.onKey(pressedKeys);
						}
					}
				} // if

				// Checked after the bits were cleared, so it is true only for events that arrived
				// during this frame's work; then the sleep is skipped and the next frame starts at
				// once.
				boolean hasInput = (pressedBits != 0 || releasedBits != 0);

				if (!hasInput)
				{
					// 空闲时，如果已用内存超过设定值，触发垃圾回收
					if (Settings.getInstance().getGcThreshold() > 0
							&& Runtime.getRuntime().totalMemory()
									- Runtime.getRuntime().freeMemory() > Settings
									.getInstance().getGcThreshold())
					{
						// Runs only when a positive threshold is set and used heap (total minus
						// free) exceeds it.
						System.gc();
					}

					// 剩余的帧时间用于休眠
					long idleTime = Settings.getInstance().getFrameDelay()
							- (System.currentTimeMillis() - start);

					// Example: a 50 ms frame delay with 30 ms of work sleeps 20 ms; with 60 ms of
					// work it sleeps 1 ms.
					if (idleTime > 0)
					{
						Thread.sleep(idleTime);
					}
					else
					{
						Thread.sleep(1); // 至少让出一毫秒
					}
				}// if

			}

			// Reached once stop() sets stopped: waits a second, then ends the MIDlet.
			Thread.sleep(1000);
			// 程序结束
			midlet.notifyDestroyed();
		}
		catch (Exception e)
		{
			System.out.println("Error DefaultMainCanves ");
			e.printStackTrace();
		}
	}

	protected final synchronized void keyPressed(int keyCode)
	{
		int bit = keyToBit(keyCode);
		// ORed in so several presses within one frame are all kept until run() takes them.
		pressedBits |= bit;
	}

	protected final synchronized void keyRepeated(int keyCode)
	{
		// Assume it's being held from this point on.
		int bit = keyToBit(keyCode);
		// Bypasses the per-frame snapshot, so a repeating key counts as held at once.
		heldKeys |= bit;
	}

	protected final synchronized void keyReleased(int keyCode)
	{
		int bit = keyToBit(keyCode);
		// run() removes these bits from heldKeys on the next frame.
		releasedBits |= bit;
	}

	/** 绘制屏幕 */
	public final void paint(Graphics g)
	{
		// The buffer exists only if the constructor made it, so this branch is fixed for the
		// canvas's life.
		if (buffer != null)
		{

			bufferGraphics.setColor(0x00);
			bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			bufferGraphics.setFont(Settings.getInstance().getFont());

			if (showingPrompt)
			{
				drawPrompt(bufferGraphics);
			}
			else if (currentScene != null)
			{
				currentScene.render(bufferGraphics);
			}
			// Counts down once per elapsed second, measured between paints, so it only advances
			// while repaints keep coming.
			if (messageCountdown > 0)
			{
				long timeDelta = System.currentTimeMillis() - messageTimestamp;
				if (timeDelta > 1000)
				{
					messageCountdown--;
					messageTimestamp = System.currentTimeMillis();
				}

				ImageLoader.randomRange(0, 1);
			}
			g.drawImage(buffer, 0, 0, 0);
		}
		else
		{
			g.setColor(0x00);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setFont(Settings.getInstance().getFont());

			if (showingPrompt)
			{
				drawPrompt(g);
			}
			else if (currentScene != null)
			{
				currentScene.render(g);
			}

			if (messageCountdown > 0)
			{
				long timeDelta = System.currentTimeMillis() - messageTimestamp;
				if (timeDelta > 1000)
				{
					messageCountdown--;
					messageTimestamp = System.currentTimeMillis();
				}

				ImageLoader.randomRange(0, 1);
			}
			g.translate(0, 0);
		}
	}

	/**
	 * Draw the "continue" prompt.
	 * 
	 * @param g
	 *            Graphics object for the prompt to be drawn to.
	 */
	private void drawPrompt(Graphics g)
	{
		g.setColor(0x00000000);
		g.fillRect(0, 0, Settings.getInstance().getScreenWidth(), Settings.getInstance().getScreenHeight());

		// 按红色画字符串
		g.setColor(0xFF0000);
		g.setFont(Settings.getInstance().getFont());
		if (this.hasPointerEvents())
		{
			// Text is centered horizontally with its top at mid-screen; touch devices get the tap
			// text, others the any-key text.
			g.drawString("点击继续", Settings.getInstance().getScreenWidth() >> 1, Settings.getInstance()
					.getScreenHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			g.drawString("任意键继续", Settings.getInstance().getScreenWidth() >> 1, Settings.getInstance()
					.getScreenHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
		}

	}

	public static void setScene(Scene scene)
	{
		currentScene = scene;
	}

	public static void stop()
	{
		stopped = true;
	}

	private int[][] touchZones = null;
	private int activeZone = -1;

	/**
	 * Releasing sends the release of the touched zone's key code; a touch that dismissed the
	 * prompt sends nothing.
	 */
	protected final void pointerReleased(int x, int y)
	{
		if (showingPrompt)
		{
			setPromptMode(false);
			return;
		}

		// The touched zone's key is released again.
		if (this.hasPointerEvents() && this.activeZone != -1)
		{
			keyReleased(this.touchZones[this.activeZone][0]);
			this.activeZone = -1;
		}
	}

	protected final void pointerPressed(int x, int y)
	{
		if (showingPrompt)
		{
			setPromptMode(false);
			return;
		}

		if (this.hasPointerEvents() && this.touchZones != null)
		{
			if (this.touchZones != null)
			{
				// Scans from the last zone to the first and stops at the first hit, so later rows
				// win where zones overlap; edges are inclusive.
				for (int i = this.touchZones.length - 1; i >= 0; i--)
				{
					if (x >= this.touchZones[i][1] && y >= this.touchZones[i][2]
							&& x <= this.touchZones[i][1]
									+ this.touchZones[i][3]
							&& y <= this.touchZones[i][2]
									+ this.touchZones[i][4])
					{
						this.activeZone = i;
						int keyCode = this.touchZones[i][0];
						break;
					}
				}
			}
			if (this.activeZone != -1)
			{
				// Sent through keyPressed so a touch reaches the scene exactly like a key press.
				keyPressed(this.touchZones[this.activeZone][0]);
			}
		}
	}

	private static int keyToBit(int keyCode)
	{
		int bit;

		// Each key maps to its own bit so a frame's keys fit in one int mask; some extra raw codes
		// share the bits of number keys, and unknown codes give 0 and are ignored.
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
		default:
			if (keyCode == KeyCodes.upKey)
			{
				bit = 1024;
			}
			else if (keyCode == KeyCodes.downKey)
			{
				bit = 2048;
			}
			else if (keyCode == KeyCodes.leftKey)
			{
				bit = 4096;
			}
			else if (keyCode == KeyCodes.rightKey)
			{
				bit = 8192;
			}
			else if (keyCode == KeyCodes.fireKey)
			{
				bit = 16384;
			}
			else if (keyCode == KeyCodes.leftSoftKey)
			{
				bit = 32768;
			}
			else if (keyCode == KeyCodes.rightSoftKey)
			{
				bit = 65536;
			}
			else if (keyCode == KeyCodes.gameCKey)
			{
				bit = 1048576;
			}
			else if (keyCode == KeyCodes.gameDKey)
			{
				bit = 2097152;
			}
			else
			{
				bit = 0;
			}
		}
		return bit;
	}

	protected final void showNotify()
	{
		super.showNotify();
	}

	protected final void hideNotify()
	{
		super.hideNotify();
		// Hiding turns the prompt on, which pauses scene updates until the player dismisses it.
		setPromptMode(true);
	}

	public final boolean hasPointerEvents()
	{
		// Touch is used only when both Settings and the device allow it.
		if (Settings.getInstance().isPointerEnabled() && super.hasPointerEvents())
		{
			return true;
		}
		return false;
	}

	public final void setPromptMode(boolean promptMode)
	{
		// Only a real change is passed on, so the scene hears onVisibilityChange once per switch,
		// with true when the prompt goes away.
		if (showingPrompt != promptMode)
		{
			showingPrompt = promptMode;
			if (currentScene != null)
			{
				currentScene.onVisibilityChange(!promptMode);
			}

		}
	}

}
