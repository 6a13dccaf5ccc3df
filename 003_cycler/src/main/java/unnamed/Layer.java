/*
 * Wraps text into lines and draws them in a clipped box. setText splits the text into lines once
 * and stores them. paint only draws the stored lines, each lineHeight below the last, clipped to
 * the box, and restores the caller's clip afterwards. Alignment 1 is right, 2 is centred, and any
 * other value is left.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box: wraps text at newlines and at its width, and draws the lines clipped to the box.
 */
public class Layer {
    private int x;
    private int y;
    private int width;
    private int height;
    private String text;
    private Vector lines;
    private int lineHeight;
    private Font font;
    private int color;
    private int align;

    public Layer() {
        super();
        // 0 draws lines from the left edge.
        this.align = 0;
    }

    public final void setColor(final int c) {
        this.color = c;
    }

    /**
     * Lines are built only here, so a change of font, width or text needs a new call.
     */
    public final void setText(final String text, final Font font, final int x, final int y, final int width, final int height, final int state) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
        this.lineHeight = font.getHeight();
        this.lines = new Vector(5, 2);
        int lineStart = 0;
        // Empty text runs no loop and leaves no lines, so paint draws nothing.
        for (int i = 0; i < this.text.length(); ++i) {
            final char c = this.text.charAt(i);
            // A newline ends the line and is dropped. A character that would make the line reach
            // or pass width ends the line before it. With width 30 and each character 10 wide,
            // "abcd" breaks at i = 2 into "ab" and then "cd".
            if (c == '\n' || font.stringWidth(this.text.substring(lineStart, i + 1)) >= width) {
                this.lines.addElement(this.text.substring(lineStart, i));
                if (c == '\n') {
                    lineStart = i + 1;
                }
                else {
                    // The character that broke the line starts the next one.
                    lineStart = i;
                }
            }
            // The last character always flushes the remainder.
            if (i == this.text.length() - 1) {
                // With a trailing newline, as in "ab\n", the start is already past the end, so an
                // empty last line is added.
                this.lines.addElement(this.text.substring(lineStart, i + 1));
            }
        }
    }

    public final void paint(final Graphics g) {
        // Before the first setText there is no text and nothing is drawn.
        if (this.text == null) {
            return;
        }
        // The clip is saved because the lines are clipped to the text box.
        final int oldClipX = g.getClipX();
        final int oldClipY = g.getClipY();
        final int oldClipW = g.getClipWidth();
        final int oldClipH = g.getClipHeight();
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(this.color);
        g.setFont(this.font);
        for (int idx = 0; idx < this.lines.size(); ++idx) {
            // Lines below the box height are still drawn, but the clip hides them.
            this.paintLine(g, (String)this.lines.elementAt(idx), this.y + idx * this.lineHeight);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    private void paintLine(final Graphics g, final String text, final int lineY) {
        switch (this.align) {
            case 1: {
                g.drawString(text, this.x + this.width, lineY, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 2: {
                g.drawString(text, this.x + (this.width >> 1), lineY, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            default: {
                // Anchor 0 acts as TOP | LEFT.
                g.drawString(text, this.x, lineY, 0);
                break;
            }
        }
    }

    public final void setAlignment(final int a) {
        this.align = a;
    }
}
