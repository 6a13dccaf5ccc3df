/*
 * Image and random helpers: loadImage returns the image for a resource path, reading it once and
 * keeping it in a cache keyed by that path; when Settings marks images as encoded, it first undoes
 * a 4-byte XOR over the file before creating the image. drawRegion and drawImage forward to
 * Graphics.drawRegion, and randomRange gives inclusive random integers.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader
{
	private static Random random = new Random();

	/**
	 * 随机数
	 * 
	 * @param start
	 *            下限
	 */
	public static int randomRange(int start, int end)
	{
		if (start < 0 || start > 1)
		{
			new IllegalArgumentException();
		}
		// Equal bounds return start without drawing a number; otherwise the result runs from start
		// to end inclusive.
		if (start == end)
		{
			return start;
		}
		// Returns a value from start to end inclusive; with start 0 and end 1, 0 or 1.
		return Math.abs(random.nextInt() % (end - start + 1)) + start;
	}

	static
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	/*
	 * @param x 图片要绘制区域的X坐标
	 * 
	 * @param y 图片要绘制区域的Y坐标
	 * 
	 * @param width 图片要绘制区域的宽度
	 * 
	 * @param height 图片要绘制区域的高度
	 * 
	 * @param x_dest Image绘制在画布上的坐标X
	 * 
	 * @param y_dest Image绘制在画布上的坐标Y
	 */
	public static void drawRegion(Graphics g, Image value, int x, int y,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor)
	{
		Settings.getInstance();
		g.drawRegion(value, x, y, width, height, transform, x_dest, y_dest, anchor);

	}

	public static void drawImage(Graphics g, Image img, int x, int y, int anchor)
	{
		Settings.getInstance();
		// Draws the whole image with no transform at the given anchor.
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y,
				anchor);
	}

	/** 最近一次读取的图片 */
	private static Image lastImage = null;

	private static Hashtable imageCache = new Hashtable(2);

	/** 读取指定文件，返回一个byte数组 */
	private static byte[] readResource(String filename)
	{
		// Resolved through the String class, so a path starting with a slash is taken from the
		// resource root.
		InputStream input = filename.getClass().getResourceAsStream(filename);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c = 0;
		try
		{
			while (true)
			{
				try
				{
					// Reads one byte at a time until read returns -1; an IOException becomes a
					// RuntimeException naming the file.
					c = input.read();
				}
				catch (IOException ex)
				{
					throw new RuntimeException("[" + filename
							+ "]没找到" + ex.getMessage());
				}

				if (c < 0)
					break;
				bos.write(c);
			}
		}
		finally
		{
			try
			{
				// In finally so the stream is closed even when reading throws.
				input.close();
			}
			catch (IOException ex)
			{
			}
		}
		return bos.toByteArray();
	}

	/**
	 * 从文件里读取图片，图片会缓存到内存中
	 * 
	 * @param fileName
	 */
	public static Image loadImage(String fileName)
	{
		return loadImageCached(imageCache, fileName, Settings.getInstance().isImageEncoded());
	}

	/** 读取图片，并且缓存图片 */
	private static Image loadImageCached(Hashtable imageCache,
			String resourceName, boolean encoded)
	{
		// A cache hit returns at once; on a miss lastImage ends up holding the new image, or null
		// when loading fails.
		Image image = (Image) imageCache.get(resourceName);
		if ((lastImage = image) == null)
		{
			if (encoded)
			{
				byte[] data = null;
				data = readResource(resourceName);
				byte[] pw = new byte[4];
				// The first 4 bytes are the key; each later byte is XORed with the key byte at its
				// offset after the key, modulo 4.
				System.arraycopy(data, 0, pw, 0, pw.length); // 解码
				byte[] px = pw;
				int start = 4;
				byte[] bytes = data;
				int len = data.length - 4;
				int plen = px.length;
				// Example: a 14-byte file leaves len 10, so 2 full loops cover 8 bytes and left 2
				// covers the last two with key bytes 0 and 1.
				int loops = len / plen;
				int left = len % plen;
				int index = 0;
				int pindex = 0;
				for (int i = 0; i < loops; i++)
				{
					for (int j = 0; j < plen; j++)
					{
						bytes[start + i * plen + j] ^= px[j];
					}
				}
				if (left > 0)
				{
					for (int j = 0; j < left; j++)
					{
						bytes[start + loops * plen + j] ^= px[j];
					}
				}
				// Decoded from the bytes after the key, data.length - 4 of them.
				lastImage = Image.createImage(data, pw.length, data.length
						- pw.length);
				imageCache.put(resourceName, lastImage);

				if (lastImage == null)
				{
					try
					{
						lastImage = Image.createImage(resourceName);
					}
					catch (IOException e)
					{
						System.out.println("找不到文件[" + resourceName + "]");
					}
					imageCache.put(resourceName, lastImage);
				}
			}
			else
			{
				try
				{
					// On failure only a message is printed and nothing is cached, so the next call
					// tries again while this one returns null.
					lastImage = Image.createImage(resourceName);
					imageCache.put(resourceName, lastImage);
				}
				catch (IOException e)
				{
					System.out.println("找不到文件[" + resourceName + "]");
				}
			}
		}
		return lastImage;

	}

	/** 清除所有缓存的图片 */
	public static void clearCache()
	{
		if (imageCache != null)
		{
			for (Enumeration k = imageCache.elements(); k.hasMoreElements();)
			{
				k.nextElement();
			}
			// Later loadImage calls read the files again.
			imageCache.clear();
		}
	}
}
