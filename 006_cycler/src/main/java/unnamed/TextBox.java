package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped into a box: setText breaks it into lines, paint draws them clipped to the box.
 */
public class TextBox {
    private int x;
    private int y;
    private int width;
    private int height;
    private Vector lines;
    private int lineHeight;
    private Font font;
    private int color;
    /**
     * 0 means left-aligned; setAlignment takes 1 for right or 2 for centred.
     */
    private int align = 0;

    public final void setColor(final int c) {
        this.color = c;
    }

    /**
     * Replaces the geometry, font and lines together, and returns the stored Vector itself. Empty
     * text leaves lines empty, so paint draws nothing.
     */
    public final Vector setText(final String text, final Font font, final int x, final int y, final int width, final int height, final int state) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
        this.lineHeight = font.getHeight();
        this.lines = new Vector(5, 2);
        int lineStart = 0;
        for (int i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            // A line breaks at a newline, which is dropped, or where the text from its start
            // through this character reaches the width; that character starts the next line.
            if (c == '\n' || font.stringWidth(text.substring(lineStart, i + 1)) >= width) {
                this.lines.addElement(text.substring(lineStart, i));
                lineStart = (c == '\n') ? i + 1 : i;
            }
            // The last character closes the final line, so a trailing newline leaves that line
            // empty.
            if (i == text.length() - 1) {
                this.lines.addElement(text.substring(lineStart, i + 1));
            }
        }
        return this.lines;
    }

    public final void paint(final Graphics g) {
        if (this.lines == null) {
            return;
        }
        // The caller's clip is saved and restored, so lines past height are cut off only inside
        // this box.
        final int oldClipX = g.getClipX();
        final int oldClipY = g.getClipY();
        final int oldClipW = g.getClipWidth();
        final int oldClipH = g.getClipHeight();
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(this.color);
        g.setFont(this.font);
        for (int idx = 0; idx < this.lines.size(); ++idx) {
            final String line = (String)this.lines.elementAt(idx);
            // Lines stack lineHeight apart from y. For example, with lineHeight 12 the third line
            // is drawn at y + 24.
            final int ly = this.y + idx * this.lineHeight;
            // 1 is right-aligned, 2 centred, anything else left-aligned.
            if (this.align == 1) {
                g.drawString(line, this.x + this.width, ly, Graphics.RIGHT | Graphics.TOP);
            } else if (this.align == 2) {
                g.drawString(line, this.x + (this.width >> 1), ly, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString(line, this.x, ly, Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    public final void setAlignment(final int a) {
        this.align = a;
    }
}
