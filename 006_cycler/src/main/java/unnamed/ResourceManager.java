package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.dravizo.cycler.BaseScreen;

/**
 * The engine canvas and game loop. Each frame it latches the key bits, paints, updates the screen
 * and hands it the keys pressed; a tap on one of the screen's touch buttons counts as a press of
 * that button's keys.
 */
public class ResourceManager extends Canvas implements Runnable {
	/**
	 * Static, so the key state is shared by every canvas and outlives any one of them.
	 */
	private static int keysDown = 0;
	private static int keysHeld = 0;
	/**
	 * The UI thread writes pendingPress, pendingRelease and pendingTap, and the loop takes them
	 * once per frame.
	 */
	private int pendingPress = 0;
	private int pendingRelease = 0;
	// The last tap {x, y}, handed from the UI thread to the loop.
	private int[] pendingTap = null;
	private static BaseScreen screen;
	private static boolean quitRequested = false;
	private MIDlet midlet = null;
	private boolean paused = false;

	public ResourceManager(MIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
	}

	public final void run() {
		try {
			while (!quitRequested) {
				long t = System.currentTimeMillis();
				// keysDown holds only keys pressed since the last frame; keysHeld adds those
				// presses, then removes releases.
				keysDown = pendingPress;
				keysHeld |= pendingPress;
				keysHeld &= ~pendingRelease;
				// A key pressed and released within one frame shows in keysDown for that frame but
				// is left out of keysHeld.
				this.pendingPress = this.pendingRelease = 0;
				int[] tap = pendingTap;
				pendingTap = null;
				if (screen != null) {
					// Paint runs before update, so each frame shows the state left by the previous
					// update.
					this.repaint();
					this.serviceRepaints();
					if (!paused) {
						screen.update();
					}
					// paused is read again after update, so a pause taken during update already
					// skips this frame's keys.
					if (paused) {
						// While paused, any held key or a tap resumes the game.
						if (keysHeld != 0 || tap != null) {
							// The keys or tap that resume the game are not handed to the screen.
							setPaused(false);
						}
					} else {
						if (tap != null) {
							// A tap adds its button's keys to this frame's presses.
							keysDown |= tapAt(tap[0], tap[1]);
						}
						if (keysDown != 0) {
							screen.keyPressed(keysDown);
						}
					}
				}
				// Sleeps the rest of the frame delay, and never less than 1 ms.
				long remain = FontManager.getInstance().getFrameDelay() - (System.currentTimeMillis() - t);
				// With a 100 ms delay, a 30 ms frame sleeps 70 ms and a 120 ms frame sleeps 1 ms.
				Thread.sleep(remain > 0L ? remain : 1L);
			}
			// After release, there is a one-second wait before the MIDlet is destroyed.
			Thread.sleep(1000L);
			midlet.notifyDestroyed();
		} catch (Exception e) {
			System.out.println("Error DefaultMainCanves " + e);
		}
	}

	/**
	 * Finds the touch button under (x, y), scanning from the last added so a later one wins on
	 * overlap, and returns its keys when the screen lets the tap through, else 0.
	 */
	private int tapAt(int x, int y) {
		Vector buttons = screen.buttons;
		// A pause from the UI thread rebuilds the list, so it is held while scanning.
		synchronized (buttons) {
			for (int i = buttons.size() - 1; i >= 0; i--) {
				int[] b = (int[]) buttons.elementAt(i);
				// Edges count as inside, so a 60 by 40 button answers over 61 by 41 px.
				if (x >= b[1] && y >= b[2] && x <= b[1] + b[3] && y <= b[2] + b[4]) {
					return screen.pointerPressed(b[0], i) ? b[0] : 0;
				}
			}
		}
		return 0;
	}

	protected final void keyPressed(int keyCode) {
		pendingPress |= keyToFlag(keyCode);
	}

	protected final void keyRepeated(int keyCode) {
		// Repeats go only into keysHeld, so holding a key never hands the screen repeated presses.
		keysHeld |= keyToFlag(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		pendingRelease |= keyToFlag(keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		// Taps are dropped unless touch is set in FontManager; only the last tap of a frame is
		// kept.
		if (FontManager.getInstance().isTouchScreen()) {
			pendingTap = new int[] { x, y };
		}
	}

	public final void paint(Graphics g) {
		g.setFont(FontManager.getInstance().getFont());
		if (paused) {
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xff0000);
			// The wording is chosen by whether the canvas has pointer events, and the prompt is
			// centred below the middle.
			g.drawString(hasPointerEvents() ? "点击继续" : "按任意键继续", getWidth() >> 1, getHeight() >> 1,
					Graphics.TOP | Graphics.HCENTER);
		} else if (screen != null) {
			screen.paint(g);
		}
	}

	public static void setScreen(BaseScreen screen) {
		ResourceManager.screen = screen;
	}

	/** Ends the loop; the loop then ends the MIDlet. */
	public static void release() {
		// Nothing resets the flag, so any later loop ends at once.
		quitRequested = true;
	}

	/**
	 * Maps each key to one bit: digits to bits 0-9, up, down, left and right to 10-13, fire to 14,
	 * the left and right soft keys to 15 and 16, * to 18 and # to 19. Unknown keys map to 0.
	 */
	private static int keyToFlag(int keyCode) {
		// KEY_NUM5 (53) gives 1 << 5 = 32.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		} else if (keyCode == KEY_STAR) {
			return 1 << 18;
		} else if (keyCode == KEY_POUND) {
			return 1 << 19;
		} else if (keyCode <= -1 && keyCode >= -7) {
			// Key codes -1 to -7 are up, down, left, right, fire, soft left and soft right.
			return 1 << (9 - keyCode);
		}
		return 0;
	}

	protected final void hideNotify() {
		super.hideNotify();
		// Being hidden pauses the game; showing it again does not resume, only a key or tap does.
		setPaused(true);
	}

	public final void setPaused(boolean paused) {
		// Acts only on a change.
		if (this.paused != paused) {
			this.paused = paused;
			if (screen != null) {
				// The screen is told on every change, including a resume by key or tap.
				screen.setPaused(paused);
			}
		}
	}
}
