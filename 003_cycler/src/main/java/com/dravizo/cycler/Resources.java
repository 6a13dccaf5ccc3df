/*
 * Small static helpers for the race code: drawing part of an image with a top-left anchor, loading
 * a named PNG through the shared image cache, and picking random integers.
 */
package com.dravizo.cycler;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageUtil;

/**
 * Image and random helpers. A track tile is one screen, 240 by 320.
 */
public final class Resources
{
	public static final int tileWidth = 240;
	public static final int tileHeight = 320;

	public static final void drawRegion(Graphics g, Image source, int srcX,
			int srcY, int sourceWidth, int sourceHeight, int dstX, int dstY)
	{
		g.drawRegion(source, srcX, srcY, sourceWidth, sourceHeight, 0, dstX, dstY, Graphics.TOP | Graphics.LEFT);
	}

	public static final Image getImage(String name)
	{
		StringBuffer buff = new StringBuffer();
		// For the name "bike" the path is "/bike.png", which is also the cache key.
		buff.append("/").append(name).append(".png"); // 图片是PNG格式
		return ImageUtil.loadImage(buff.toString());
	}

	private static Random rng;

	public static final int random(int from, int to)
	{
		// Seeded from the clock on the first call.
		if (rng == null)
			rng = new Random(System.currentTimeMillis());
		// Both ends are included. random(2, 5) calls nextInt(4), which gives 0 to 3, then adds 2,
		// giving 2 to 5.
		return rng.nextInt(to - from + 1) + from;
	}
}
