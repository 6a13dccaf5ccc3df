package com.dravizo.cycler;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image cache, region drawing, random numbers and key translation for the game classes.
 */
public class ResourceUtil {

    // image name -> Image cache
    private static Hashtable imageCache = new Hashtable(2);
    /**
     * The generator is created on the first randomInt call and seeded with the current time.
     */
    private static Random randomGenerator;

    /**
     * Loads "/" + name + ".png" once and keeps it until clear(); a missing image is reported and
     * gives null.
     */
    public static final Image loadImage(String name) {
        // A missing image is not cached, so each request tries the resource again, reports it and
        // returns null.
        Image image = (Image) imageCache.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
                imageCache.put(name, image);
            } catch (IOException e) {
                System.out.println("image not found: [/" + name + ".png]");
            }
        }
        return image;
    }

    /**
     * Draws the source region (sx, sy, width, height) of the image at (x, y) through a clip, then
     * restores the caller's clip.
     */
    public static final void drawRegion(Graphics g, Image image, int sx, int sy, int width, int height, int x, int y) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        g.setClip(x, y, width, height);
        // Shifting the image by (-sx, -sy) puts source point (sx, sy) at (x, y), and the clip cuts
        // away the rest. With sx 32 and x 10, the image is drawn at -22.
        g.drawImage(image, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Empties the image cache, so every image is reloaded on its next request.
     */
    public static final void clear() {
        imageCache.clear();
    }

    /**
     * Returns a value from min to max inclusive.
     */
    public static final int randomInt(int min, int max) {
        if (randomGenerator == null) {
            randomGenerator = new Random(System.currentTimeMillis());
        }
        int next = randomGenerator.nextInt();
        if (next < 0) {
            next = -next;
        }
        // max must be at least min, since max == min - 1 divides by zero. For min 1 and max 6,
        // next % 6 gives 0..5, then 1 is added.
        return next % (max - min + 1) + min;
    }

    /**
     * Maps a device key code to the codes CyclerCanvas uses: -1 up, -2 down, -3 left, -4 right,
     * -5 fire, -6 left soft key, -7 right soft key; digits 2, 8, 4, 6 and 5 act as the arrows and
     * fire. Any other key gives 0.
     */
    public static final int translateKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            case -7:
                // Codes that are already the game's own pass through unchanged.
                return keyCode;
            case Canvas.KEY_NUM2:
                return -1;
            case Canvas.KEY_NUM8:
                return -2;
            case Canvas.KEY_NUM4:
                return -3;
            case Canvas.KEY_NUM6:
                return -4;
            case Canvas.KEY_NUM5:
                return -5;
            default:
                return 0;
        }
    }
}
