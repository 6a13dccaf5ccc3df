package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;
import unnamed.Session;
import unnamed.Settings;

/**
 * Base class for game screens. GameCanvas calls update() and onKey() each frame, render() when
 * painting, and onVisibilityChange() when the prompt toggles.
 */
public abstract class Scene
{
	SoundPlayer soundPlayer = new SoundPlayer();

	/**
	 * True if any bit of the mask bit is set in s.
	 */
	protected static boolean testFlag(int s, int bit)
	{
		if (((s & bit) != 0))
		{
			return true;
		} // if
		return false;
	} // testFlag

	/** 是否打开了声音 */
	public static boolean soundOn = true;	

	private int screenWidth = Settings.getInstance().getScreenWidth();
	
	private int screenHeight = Settings.getInstance().getScreenHeight();

	
	protected Settings settings = Settings.getInstance();
	
	Session session = new Session(); //会话

	public abstract void update();

	public abstract void render(Graphics g);

	public abstract void onVisibilityChange(boolean showing);

	/**
	 * Handles the keys pressed this cycle.
	 * 
	 * @param keyPresses
	 *            A bitmask of all keys pressed this cycle.
	 */
	public abstract void onKey(int keyPresses);

	/**
	 * Draws the third of five equal bands in the strip, so the strip's height must split into
	 * fifths. Example: a 100 px tall image gives a 20 px band taken from y = 40. The band is
	 * anchored bottom-left at the right edge minus its width. transition and meterState are not
	 * read.
	 */
	public final void drawBar(Graphics g, byte transition, byte meterState)
	{
		Image img = ImageLoader.loadImage("/bu.png"); // 需要提前加载该图片，以确定高度和宽度
        int width = img.getWidth();  
        int imgHeight = img.getHeight();  
        int height = imgHeight / 5;
        int srcy = height << 1;       
        ImageLoader.drawRegion(g, img, 0, srcy, width, height, 0, this.screenWidth - width ,screenHeight, Graphics.BOTTOM | Graphics.LEFT);		
	}
}
