package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Engine settings, set once by GameMidlet.old_init: screen size, touch, frame delay and font.
 */
public class FontManager {
	/**
	 * Width and height are 0 until set, so anything reading the size earlier gets 0 by 0.
	 */
	private int width = 0;
	private int height = 0;
	// Encoded images (this game ships plain ones)
	private boolean rotated = false;
	// Touch screen
	private boolean touchScreen = false;
	// Frame delay in ms
	private int frameDelay = 100;
	private boolean smooth = false;
	// Memory soft limit in K
	private int delay = 0;
	// Key map row
	private int offset = 0;
	/**
	 * The default font is taken when the singleton is made; the canvas sets this font before every
	 * paint.
	 */
	private Font font = Font.getDefaultFont();
	// Singleton
	private static FontManager instance;

	private FontManager() {
	}

	public static FontManager getInstance() {
		// The instance is made on the first call, and the same one is returned afterwards.
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int w) {
		this.width = w;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int h) {
		this.height = h;
	}

	public final void setRotated(boolean rotated) {
		this.rotated = rotated;
	}

	public final boolean isTouchScreen() {
		return touchScreen;
	}

	public final void setTouchScreen(boolean touchScreen) {
		this.touchScreen = touchScreen;
	}

	public final int getFrameDelay() {
		return frameDelay;
	}

	public final void setFrameDelay(int frameDelay) {
		this.frameDelay = frameDelay;
	}

	public final void setSmooth(boolean smooth) {
		this.smooth = smooth;
	}

	public final void setDelay(int delay) {
		this.delay = delay;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final Font getFont() {
		return font;
	}

	public final void setSource(Font font) {
		this.font = font;
	}
}
