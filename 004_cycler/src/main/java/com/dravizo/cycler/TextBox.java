/*
 * Splits a string into lines that fit inside a box and paints them clipped to that box. setText
 * must run before paint draws anything, because it stores the text, the box and the font and
 * builds the lines. paint then hands each line from firstLine onward to paintLine, which places it
 * according to align.
 */
package com.dravizo.cycler;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of text wrapped into lines inside a box and drawn clipped to it.
 */
public class TextBox {
    private int x;
    private int y;
    private int width;
    private int height;
    private String text;
    private int firstLine;
    private int extraSpacing;
    private Vector lines;
    private int lineHeight;
    private Font font;
    private int color;
    private int align;

    public final void setColor(final int c) {
        this.color = c;
    }

    /**
     * Wraps text into lines narrower than width; a newline forces a break. The last argument is
     * not used.
     */
    public final void setText(final String text, final Font font, final int x, final int y, final int width, final int height, final int state) {
        this.text = text;
        this.firstLine = 0;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.extraSpacing = 0;
        this.font = font;
        this.lineHeight = font.getHeight();
        this.lines = new Vector(5, 2);
        int k = 0;
        for (int i = 0; i < this.text.length(); ++i) {
            final char c = this.text.charAt(i);
            // A line breaks before the character that would make it width or wider, and that
            // character starts the next line; a newline ends the line and is dropped.
            if (c == '\n' || font.stringWidth(this.text.substring(k, i + 1)) >= width) {
                this.lines.addElement(this.text.substring(k, i));
                if (c == '\n') {
                    k = i + 1;
                }
                else {
                    k = i;
                }
            }
            // The last character closes the final line, so empty text leaves the list of lines
            // empty.
            if (i == this.text.length() - 1) {
                this.lines.addElement(this.text.substring(k, i + 1));
            }
        }
    }

    public final void paint(final Graphics g) {
        if (this.text == null) {
            return;
        }
        final int oldClipX = g.getClipX();
        final int oldClipY = g.getClipY();
        final int oldClipW = g.getClipWidth();
        final int oldClipH = g.getClipHeight();
        // Clipping to the box hides any lines past its height; the caller's clip is restored
        // afterwards.
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(this.color);
        g.setFont(this.font);
        for (int idx = this.firstLine; idx < this.lines.size(); ++idx) {
            this.paintLine(g, (String)this.lines.elementAt(idx), idx);
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    private void paintLine(final Graphics g, final String text, final int lineIdx) {
        switch (this.align) {
            case 1: {
                g.drawString(text, this.x + this.width, this.y + (lineIdx - this.firstLine) * (this.lineHeight + this.extraSpacing), 24);
                break;
            }
            case 2: {
                // Anchor 17 is HCENTER|TOP, which centres each line on the middle of the box.
                g.drawString(text, this.x + (this.width >> 1), this.y + (lineIdx - this.firstLine) * (this.lineHeight + this.extraSpacing), 17);
                break;
            }
            default: {
                g.drawString(text, this.x, this.y + (lineIdx - this.firstLine) * (this.lineHeight + this.extraSpacing), 0);
                break;
            }
        }
    }

    public final void setAlign(final int a) {
        this.align = 2;
    }
}
