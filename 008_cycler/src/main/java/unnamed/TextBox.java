/*
 * Breaks the text into lines once in setText and keeps the box, font and lines; draw then paints
 * each stored line inside a clip set to the box, aligned by setAlign, and puts the caller's clip
 * back. Before the first setText, draw paints nothing. Colour and alignment start at 0, so text is
 * black and left-aligned unless set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped on the box width and on '\n', drawn clipped to the box.
 */
public class TextBox {
    private int x;
    private int y;
    private int width;
    private int height;
    private Font font;
    private int color;
    private int align;
    private Vector lines;

    /**
     * Each line is measured as it grows: a character that brings its width to the box width or
     * more starts the next line, so if "abc" fits but "abcd" does not, "abc" is stored and the
     * next line begins at 'd'. Empty text gives no lines.
     */
    public final void setText(String text, Font font, int x, int y, int width, int height, int state) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
        lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A line ends before the character that would make it reach the width; a newline is
            // dropped.
            if (c == '\n' || font.stringWidth(text.substring(start, i + 1)) >= width) {
                lines.addElement(text.substring(start, i));
                start = c == '\n' ? i + 1 : i;
            }
            // The last character closes the final line, so text that ends in '\n' gets an empty
            // line at the end.
            if (i == text.length() - 1) {
                lines.addElement(text.substring(start, i + 1));
            }
        }
    }

    public final void setColor(int color) {
        this.color = color;
    }

    /** 0 left, 1 right, 2 centred. */
    public final void setAlign(int align) {
        this.align = align;
    }

    public final void draw(Graphics g) {
        if (lines == null) {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // setClip replaces the clip rather than narrowing it, which is why the caller's clip is
        // saved above and restored after the loop.
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Lines stack by font height: with a 14-pixel font the third line (i = 2) is drawn at
            // y + 28.
            int top = y + i * font.getHeight();
            if (align == 1) {
                g.drawString(line, x + width, top, Graphics.RIGHT | Graphics.TOP);
            } else if (align == 2) {
                g.drawString(line, x + (width >> 1), top, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(line, x, top, Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
