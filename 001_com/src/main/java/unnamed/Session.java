/*
 * Breaks a string into lines that fit a pixel width, then draws those lines from a scroll position
 * inside a clipped rectangle. setContent must run before render draws anything, since lines stays
 * null until then; setContent also resets the scroll to the top. scrollUp and scrollDown move
 * firstLine between zero and maxScroll, which setContent derives from the line count and the box
 * height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 自动换行、可上下滚动的文本框。
 */
public final class Session
{
	private int x;
	private int y;
	private int width;
	private int height;
	private Vector lines = null;
	private int firstLine = 0;
	private int lineHeight;
	private int maxScroll = 0;
	private Font font;
	private int color;
	/** 0 左对齐，2 居中 */
	private int anchor = 0;

	/**
	 * A line breaks at '\n', or before the character that would make it reach the width. mode is
	 * not read.
	 */
	public final void setContent(String text, Font font, int x, int y, int width, int height, int mode)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.font = font;
		this.lineHeight = font.getHeight();
		this.firstLine = 0;
		this.lines = new Vector(5, 2);
		int k = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Measuring the prefix up to and including the current char makes the char that
			// reaches the width start the next line; a '\n' is dropped rather than kept in either
			// line.
			if (c == '\n' || font.stringWidth(text.substring(k, i + 1)) >= width)
			{
				lines.addElement(text.substring(k, i));
				k = (c == '\n') ? i + 1 : i;
			}
			// The tail after the last break is added when the final char is seen, so a trailing
			// '\n' leaves one empty last line, and an empty text adds no line at all.
			if (i == text.length() - 1)
			{
				lines.addElement(text.substring(k, i + 1));
			}
		}
		// 最后一行的下标减去可见行数
		maxScroll = lines.size() - 1 - height / lineHeight + 1;
		// For example, 40 lines in a box five lines tall give 39 - 5 + 1 = 35; fewer lines than
		// fit give a negative value, which is clamped to zero.
		if (maxScroll < 0)
		{
			maxScroll = 0;
		}
	}

	public final void setColor(int c)
	{
		color = c;
	}

	public final void setAnchor(int a)
	{
		anchor = a;
	}

	public final void render(Graphics g)
	{
		if (lines == null)
		{
			return;
		}
		// The caller's clip is saved here and restored after the loop, so lines running below the
		// box are cut off without affecting later drawing.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.setClip(x, y, width, height);
		g.setColor(color);
		g.setFont(font);
		for (int i = firstLine; i < lines.size(); i++)
		{
			int lineY = y + (i - firstLine) * lineHeight;
			if (anchor == 2)
			{
				g.drawString((String) lines.elementAt(i), x + (width >> 1), lineY, Graphics.HCENTER | Graphics.TOP);
			}
			else
			{
				g.drawString((String) lines.elementAt(i), x, lineY, 0);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final boolean canScrollUp()
	{
		return firstLine > 0;
	}

	public final boolean canScrollDown()
	{
		return firstLine < maxScroll;
	}

	public final void scrollUp()
	{
		if (firstLine > 0)
		{
			firstLine--;
		}
	}

	public final void scrollDown()
	{
		if (firstLine < maxScroll)
		{
			firstLine++;
		}
	}
}
