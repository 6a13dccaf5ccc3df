package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads images from resources and caches them by path until clear().
 */
public final class ImageCache {
    private static Hashtable cache = new Hashtable();

    /** Returns the image at the absolute resource path, or null when it is missing. */
    public static Image load(String path) {
        Image image = (Image) cache.get(path);
        // A failed load is not cached, so each later call for the same path tries again and
        // returns null again.
        if (image == null) {
            try {
                image = Image.createImage(path);
                cache.put(path, image);
            } catch (IOException e) {
                System.out.println("找不到文件[" + path + "]");
            }
        }
        return image;
    }

    public static void draw(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public static void clear() {
        cache.clear();
    }
}
