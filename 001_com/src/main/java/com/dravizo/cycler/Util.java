/*
 * Shared helpers: screen size read once from Settings, region drawing and PNG loading through
 * ImageLoader, and a lazily seeded random range.
 */
package com.dravizo.cycler;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;
import unnamed.Settings;

public final class Util
{
	/** 屏幕宽度 */
	public static final int screenWidth = Settings.getInstance().getScreenWidth();
	public static final int screenHeight = Settings.getInstance().getScreenHeight();

	public static final void drawSprite(Graphics g, Image source, int srcX,
			int srcY, int sourceWidth, int sourceHeight, int dstX, int dstY)
	{
		ImageLoader.drawRegion(g, source, srcX, srcY, sourceWidth, sourceHeight, 0, dstX, dstY, 0);
	} // drawSprite

	public static final Image loadImage(String name)
	{
		StringBuffer buff = new StringBuffer();
		// A name such as "select" becomes "/select.png", a path from the resource root.
		buff.append("/").append(name).append(".png"); // 图片是PNG格式
		Image image = ImageLoader.loadImage(buff.toString());
		return image;
	} // loadImage

	private static Random rng;

	public static final int randomRange(int from, int to)
	{
		// The generator is made on first use, seeded from the current time.
		if (rng == null)
			rng = new Random(System.currentTimeMillis());
		int r =  rng.nextInt();
		// Result lies in from..to inclusive: for (6, 10) the span is 5, so |r| % 5 gives 0..4 and
		// adding 6 gives 6..10.
		return (r < 0 ? -r : r) % (to - from + 1) + from;
	} // randomRange
} // Util
