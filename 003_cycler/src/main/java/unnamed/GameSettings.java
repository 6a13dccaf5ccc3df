/*
 * Holds display and timing settings in one instance made on first request. The MIDlet fills it
 * through the setters, and the engine reads it through the getters. Only screen size, frame delay
 * and font can be read back; the other values are stored only.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Settings singleton: the MIDlet fills it, the engine and the screens read it.
 */
public final class GameSettings {
	// 本机分辨率
	private int screenWidth = 0;
	/**
	 * Zero until the MIDlet sets it. The engine centres its pause prompt on half of the width and
	 * height.
	 */
	private int screenHeight = 0;
	private boolean fullScreen = false;
	private boolean showFps = false;
	// 帧间隔（毫秒）
	private int frameDelay = 100;
	private boolean debug = false;
	private int keyRepeatDelay = 0;
	private int orientation = 0;
	private int imageFormat = ImageUtil.DEFAULT;
	/**
	 * Set on the Graphics before each screen paints.
	 */
	private Font font = Font.getDefaultFont();
	// Singleton
	private static GameSettings instance;

	private GameSettings() {
	}

	/**
	 * Made on first request and shared from then on.
	 */
	public static GameSettings getInstance() {
		if (instance == null) {
			instance = new GameSettings();
		}
		return instance;
	}

	public final int getScreenWidth() {
		return screenWidth;
	}

	public final void setScreenWidth(int w) {
		this.screenWidth = w;
	}

	public final int getScreenHeight() {
		return screenHeight;
	}

	public final void setScreenHeight(int h) {
		this.screenHeight = h;
	}

	public final void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public final void setShowFps(boolean showFps) {
		this.showFps = showFps;
	}

	/**
	 * The engine sleeps the rest of this delay after each frame, at least 1 ms, so 100 gives at
	 * most ten frames a second.
	 */
	public final int getFrameDelay() {
		return frameDelay;
	}

	public final void setFrameDelay(int frameDelay) {
		this.frameDelay = frameDelay;
	}

	public final void setDebug(boolean debug) {
		this.debug = debug;
	}

	public final void setKeyRepeatDelay(int keyRepeatDelay) {
		this.keyRepeatDelay = keyRepeatDelay;
	}

	public final void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public final void setImageFormat(int imageFormat) {
		this.imageFormat = imageFormat;
	}

	public final Font getFont() {
		return font;
	}
}
