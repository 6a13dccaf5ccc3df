package com.dravizo.cycler;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontManager;
import unnamed.ImageLoader;

/**
 * Drawing helpers. The screen size is read once, so GameMidlet.old_init must run first.
 */
public class Gfx {
    /**
     * These are static, so they are read when Gfx is first used; a size set later is not seen.
     */
    public static final int screenWidth = FontManager.getInstance().getWidth();
    public static final int screenHeight = FontManager.getInstance().getHeight();
    private static Random randomGenerator;

    /**
     * Draws the w by h region at (sx, sy) of the image with its top-left at (x, y), by clipping,
     * so a region running past the image only shows what is there.
     */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        // The clip is replaced, not intersected, so the caller's clip does not apply during the
        // draw; it is restored afterwards.
        g.setClip(x, y, w, h);
        g.drawImage(image, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    public static Image getImage(String name) {
        return ImageLoader.load("/" + name + ".png");
    }

    /** A value from min to max, both included. */
    public static int random(int min, int max) {
        if (randomGenerator == null) {
            // The generator is seeded from the clock on first use.
            randomGenerator = new Random(System.currentTimeMillis());
        }
        // >>> 1 clears the sign bit, so the remainder is never negative. For example, random(6,
        // 10) gives 6 plus 0 to 4.
        return (randomGenerator.nextInt() >>> 1) % (max - min + 1) + min;
    }
}
