/*
 * Shared helpers: screen size read once from Config, sprite-sheet blitting through a temporary
 * clip, image loading by short name and bounded random integers.
 */
package com.dravizo.cycler;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Config;
import unnamed.ImageLoader;

public class Utils {
	/**
	 * Read when the class initialises; Config.getWidth throws until a positive width is set, so
	 * Utils must not be touched before that.
	 */
	public static final int screenWidth = Config.getInstance().getWidth();
	public static final int screenHeight = Config.getInstance().getHeight();
    private static Random randomGenerator;

    public static final void drawClipped(Graphics g, Image image, int ax, int ay, int width, int height, int x, int y) {
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		g.setClip(x, y, width, height);
		// Offsetting the image by the source corner puts (ax, ay) at (x, y); with ax 62 and x 70
		// the sheet is drawn at 8 and only the clipped rectangle shows.
		g.drawImage(image, x - ax, y - ay, Graphics.LEFT | Graphics.TOP);
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}
	
	public static final Image loadImage(String name) {
		return ImageLoader.loadImage("/" + name + ".png");
	}
	
	public static final int randomInt(int min, int max) {
		if (randomGenerator == null) {
			randomGenerator = new Random(System.currentTimeMillis());
		}
		int next = randomGenerator.nextInt();
		if (next < 0) {
			next = -next;
		}
		// Result spans min..max inclusive: randomInt(6, 10) takes the non-negative value mod 5,
		// then adds 6.
		return next % (max - min + 1) + min;
	}
}
