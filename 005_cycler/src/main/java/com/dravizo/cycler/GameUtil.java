package com.dravizo.cycler;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: cached image loading, drawing a region of an image, random numbers and the key
 * mapping used by the canvas.
 */
public class GameUtil {
    /** Keyed by the full resource path; callers clear it to drop images no longer drawn. */
    public static Hashtable imageCache = new Hashtable(2);
    private static Random randomGenerator;

    /**
     * Draws the width by height region at srcX, srcY of image with its top-left at x, y. Example:
     * srcX 49 and x 10 place the image at -39, so column 49 lands at 10.
     */
    public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        // The clip is set to the destination box and the image is shifted by the source origin, so
        // only the chosen region shows. The caller's clip is then restored.
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * name has no leading slash and no extension: "a" is looked up as "/a.png".
     */
    public static final Image loadImage(String name) {
        String imageLocation = "/" + name + ".png";
        Image image = (Image)imageCache.get(imageLocation);
        if (image == null) {
            try {
                image = Image.createImage(imageLocation);
                imageCache.put(imageLocation, image);
            }
            catch (IOException e) {
                // On failure null is returned and nothing is cached, so the next request tries
                // again.
                System.out.println("[" + imageLocation + "]");
            }
        }
        return image;
    }

    /**
     * Seeded from the clock on first use. Example for randomInt(7, 11): next 23 gives 23 % 5 + 7 =
     * 10.
     */
    public static final int randomInt(int min, int max) {
        if (randomGenerator == null) {
            randomGenerator = new Random(System.currentTimeMillis());
        }
        int next = randomGenerator.nextInt();
        if (next < 0) {
            next = -next;
        }
        // min to max inclusive
        return next % (max - min + 1) + min;
    }

    /**
     * Returns -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft, -7 right soft; the digits
     * 2, 8, 4, 6 and 5 act as the arrows and fire. Any other key gives 0.
     */
    public static final int mapKey(int keyCode) {
        // 50, 56, 52, 54 and 53 are the character codes of '2', '8', '4', '6' and '5'.
        switch (keyCode) {
            case -1: case -2: case -3: case -4: case -5: case -6: case -7:
                return keyCode;
            case 50:
                return -1;
            case 56:
                return -2;
            case 52:
                return -3;
            case 54:
                return -4;
            case 53:
                return -5;
            default:
                return 0;
        }
    }
}
