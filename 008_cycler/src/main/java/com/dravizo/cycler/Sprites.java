package com.dravizo.cycler;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontManager;
import unnamed.ImageCache;

/**
 * Drawing helpers. The screen size is read from the settings when the class loads.
 */
public final class Sprites {
    /**
     * Read once when the class loads, so the settings size must be set before Sprites is first
     * used.
     */
    public static final int screenWidth = FontManager.getInstance().getWidth();
    public static final int screenHeight = FontManager.getInstance().getHeight();
    private static Random rng;

    /** Draws the region (sx, sy, w, h) of img with its top left corner at (dx, dy). */
    public static void draw(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy) {
        g.drawRegion(img, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /** Loads "/name.png" through the image cache. */
    public static Image load(String name) {
        return ImageCache.load("/" + name + ".png");
    }

    /** A random number from min to max inclusive. */
    public static int random(int min, int max) {
        if (rng == null) {
            rng = new Random(System.currentTimeMillis());
        }
        // max must be at least min; random(6, 10) is 6 + nextInt(5).
        return min + rng.nextInt(max - min + 1);
    }
}
