/*
 * Images are looked up by their exact path string, so Gfx.getImage, which passes "/name.png",
 * shares one cached Image per name across every frame that draws it.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads plain PNG resources and keeps them in a cache until clearCache.
 */
public class ImageLoader {

    public static final Font DEFAULT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Hashtable imageCache = new Hashtable(2);

    public static void drawImage(final Graphics g, final Image img, final int dx, final int dy, final int anchor) {
        g.drawImage(img, dx, dy, anchor);
    }

    public static Image load(final String imageLocation) {
        Image image = (Image)imageCache.get(imageLocation);
        // A failed load stores nothing in the cache, so each later call for that path tries
        // createImage again.
        if (image == null) {
            try {
                image = Image.createImage(imageLocation);
                imageCache.put(imageLocation, image);
            }
            catch (IOException e) {
                // The path is printed and null is returned to the caller.
                System.out.println("[" + imageLocation + "]");
            }
        }
        return image;
    }

    public static void clearCache() {
        imageCache.clear();
    }
}
