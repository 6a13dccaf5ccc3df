/*
 * Loads PNG resources into a static cache keyed by path, either directly through Image.createImage
 * or, when Config reports paused, by reading the raw bytes and XORing everything after the first
 * four with those four before decoding. lastLoaded holds the latest result and is what loadCached
 * returns. clearCache empties the table so later loads decode again. The static initialiser also
 * builds smallFont, the small plain system font.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageLoader {

    public static final Font smallFont;
    private static Hashtable imageCache;
    private static Image lastLoaded;
    
    static {
        new Random();
        Font.getFont(0, 1, 8);
        smallFont = Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 16);
        ImageLoader.imageCache = new Hashtable(2);
        ImageLoader.lastLoaded = null;
    }
    
    public ImageLoader() {
        super();
    }
    
    public static void drawImage(final Graphics g, final Image img, final int dx, final int dy, final int regionIdx) {
        Config.getInstance();
        // Draws the whole image centred on (dx, dy): anchor 3 is HCENTER | VCENTER and transform 0
        // leaves it unrotated.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, dx, dy, 3);
    }
    
    private static byte[] readResource(final String path) {
        // Resolved through String's class, so a leading slash is what makes the path start at the
        // resource root; Utils.loadImage supplies one.
        final InputStream in = path.getClass().getResourceAsStream(path);
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Copies the stream one byte at a time until read returns -1; an IOException becomes a
        // RuntimeException naming the path.
        while (true) {
            int value;
            try {
                value = in.read();
            }
            catch (IOException ex) {
                throw new RuntimeException("[" + path + "]\u00fb\ufffd\u04b5\ufffd" + ex.getMessage());
            }
            if (value < 0) {
                break;
            }
            buffer.write(value);
        }
        return buffer.toByteArray();
    }
    
    public static Image loadImage(final String imageLocation) {
        return loadCached(ImageLoader.imageCache, imageLocation, Config.getInstance().isPaused());
    }
    
    private static Image loadCached(final Hashtable cache, final String imageLocation, final boolean encoded) {
        ImageLoader.lastLoaded = (Image)cache.get(imageLocation);
        if (ImageLoader.lastLoaded == null) {
            // The flag is read at load time and the result is cached either way, so it matters
            // only for the first load of each path.
            if (encoded) {
                // 前4个字节为异或密钥，其余字节按密钥循环异或
                final byte[] rawImage = readResource(imageLocation);
                final byte[] indexBytes = new byte[4];
                System.arraycopy(rawImage, 0, indexBytes, 0, indexBytes.length);
                // With an 11-byte resource, loop is 1 and tail 3: bytes 4-7 are XORed with key
                // bytes 0-3 and bytes 8-10 with key bytes 0-2.
                final int loop = (rawImage.length - 4) / indexBytes.length;
                final int tail = (rawImage.length - 4) % indexBytes.length;
                for (int j = 0; j < loop; ++j) {
                    for (int i = 0; i < indexBytes.length; ++i) {
                        rawImage[4 + j * indexBytes.length + i] ^= indexBytes[i];
                    }
                }
                if (tail > 0) {
                    for (int i = 0; i < tail; ++i) {
                        rawImage[4 + loop * indexBytes.length + i] ^= indexBytes[i];
                    }
                }
                // Decoding starts at offset 4 so the key bytes are left out of the PNG data.
                ImageLoader.lastLoaded = Image.createImage(rawImage, indexBytes.length, rawImage.length - indexBytes.length);
                cache.put(imageLocation, ImageLoader.lastLoaded);
                if (ImageLoader.lastLoaded == null) {
                    try {
                        ImageLoader.lastLoaded = Image.createImage(imageLocation);
                    }
                    catch (IOException e) {
                        System.out.println(new StringBuffer("\ufffd\u04b2\ufffd\ufffd\ufffd\ufffd\u013c\ufffd[").append(imageLocation).append("]").toString());
                    }
                    cache.put(imageLocation, ImageLoader.lastLoaded);
                }
            }
            else {
                try {
                    ImageLoader.lastLoaded = Image.createImage(imageLocation);
                    // Stored only on success, so a missing file is tried again on the next call
                    // while this call returns null.
                    cache.put(imageLocation, ImageLoader.lastLoaded);
                }
                catch (IOException e) {
                    System.out.println(new StringBuffer("\ufffd\u04b2\ufffd\ufffd\ufffd\ufffd\u013c\ufffd[").append(imageLocation).append("]").toString());
                }
            }
        }
        return ImageLoader.lastLoaded;
    }
    
    public static void clearCache() {
        if (ImageLoader.imageCache != null) {
            ImageLoader.imageCache.clear();
        }
    }
}
