/*
 * Holds global configuration in one lazily created instance that other code reads and writes. The
 * screen size stays zero and the font stays the default font until their setters run. The frame
 * delay, GC threshold and the back buffer, pointer and image flags have getters but no setters, so
 * they keep the initial values given here.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 游戏设置（单例）。Setters store what they are given; instance(), width(), height() and font()
 * are the short names of getInstance(), getScreenWidth(), getScreenHeight() and getFont().
 */
public final class Settings
{
	/**
	 * Created on the first call to getInstance or instance, and the same object is returned
	 * afterwards.
	 */
	private static Settings instance;

	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Evaluated when the instance is created, so font() returns a font unless setFont is given
	 * null.
	 */
	private Font font = Font.getDefaultFont();
	private String helpText;
	private String aboutText;
	private boolean fullScreen;
	private boolean soundEnabled;
	private int volume;
	private boolean vibrationEnabled;
	private int splashDuration;
	private int defaultSelection;
	/** 每帧毫秒数 */
	private long frameDelay = 100;
	/** 已用内存超过该值时空闲调用GC */
	private long gcThreshold = 10000000;
	/**
	 * These three flags have no setters; tests change pointerEnabled only through reflection.
	 */
	private boolean backBuffer = false;
	private boolean pointerEnabled = false;
	private boolean imageEncoded = false;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private Settings()
	{
	}

	public static Settings getInstance()
	{
		if (instance == null)
		{
			instance = new Settings();
		}
		return instance;
	}

	public static Settings instance()
	{
		return getInstance();
	}

	public final int getScreenWidth()
	{
		return screenWidth;
	}

	public final int width()
	{
		return getScreenWidth();
	}

	public final void setScreenWidth(int w)
	{
		screenWidth = w;
	}

	public final int getScreenHeight()
	{
		return screenHeight;
	}

	public final int height()
	{
		return getScreenHeight();
	}

	public final void setScreenHeight(int h)
	{
		screenHeight = h;
	}

	public final Font getFont()
	{
		return font;
	}

	public final Font font()
	{
		return getFont();
	}

	public final void setFont(Font font)
	{
		this.font = font;
	}

	public final String helpText()
	{
		return helpText;
	}

	public final void setHelpText(String text)
	{
		helpText = text;
	}

	public final String aboutText()
	{
		return aboutText;
	}

	public final void setAboutText(String text)
	{
		aboutText = text;
	}

	public final void setFullScreen(boolean b)
	{
		fullScreen = b;
	}

	public final void setSoundEnabled(boolean b)
	{
		soundEnabled = b;
	}

	public final void setVolume(int v)
	{
		volume = v;
	}

	public final void setVibrationEnabled(boolean b)
	{
		vibrationEnabled = b;
	}

	public final void setSplashDuration(int ms)
	{
		splashDuration = ms;
	}

	public final void setDefaultSelection(int i)
	{
		defaultSelection = i;
	}

	public final long getFrameDelay()
	{
		return frameDelay;
	}

	public final long getGcThreshold()
	{
		return gcThreshold;
	}

	public final boolean useBackBuffer()
	{
		return backBuffer;
	}

	public final boolean isPointerEnabled()
	{
		return pointerEnabled;
	}

	public final boolean isImageEncoded()
	{
		return imageEncoded;
	}
}
