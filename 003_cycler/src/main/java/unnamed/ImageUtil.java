/*
 * Loads PNG images from the class path and keeps each one in a cache keyed by its resource name
 * until clearCache empties it. drawImage draws a whole image through drawRegion with no transform.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil
{
	/** Plain PNG files, read as they are. */
	public static final int DEFAULT = 0;

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor)
	{
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y,
				anchor);
	}

	/**
	 * An initial capacity of 2; the table grows as images are added.
	 */
	private static Hashtable imageCache = new Hashtable(2);

	/**
	 * 从文件里读取图片，图片会缓存到内存中
	 * 
	 * @param fileName
	 *            absolute resource name, starting with "/"
	 */
	public static Image loadImage(String fileName)
	{
		Image image = (Image) imageCache.get(fileName);
		// A missing file is not cached, so each later call for it tries again and returns null.
		if (image == null)
		{
			try
			{
				image = Image.createImage(fileName);
				imageCache.put(fileName, image);
			}
			catch (IOException e)
			{
				System.out.println("找不到文件[" + fileName + "]");
			}
		}
		return image;
	}

	/** 清除所有缓存的图片 */
	public static void clearCache()
	{
		imageCache.clear();
	}
}
