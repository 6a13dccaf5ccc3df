/*
 * Wraps a string into lines that fit a rectangular box and draws them clipped to that box. setText
 * must run first: it stores the box, font and line list that draw, paintLines and paintLine read,
 * and draw does nothing until text is set. setColor and setAlignment change how the stored lines
 * are painted.
 */
package com.dravizo.cycler;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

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
    
    public final Vector setText(final String text, final Font font, final int x, final int y, final int width, final int height, final int state) {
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
        int lineStart = 0;
        for (int i = 0; i < this.text.length(); ++i) {
            final char c = this.text.charAt(i);
            // A line breaks at a newline, which is dropped, or when adding the current character
            // makes it at least the box width, and that character then starts the next line; with
            // 10-pixel characters and width 30, "abcd" gives "ab" and "cd".
            if (c == '\n' || font.stringWidth(this.text.substring(lineStart, i + 1)) >= width) {
                this.lines.addElement(this.text.substring(lineStart, i));
                if (c == '\n') {
                    lineStart = i + 1;
                }
                else {
                    lineStart = i;
                }
            }
            // The last character flushes the rest, so a trailing newline yields an empty final
            // line and empty text yields no lines.
            if (i == this.text.length() - 1) {
                this.lines.addElement(this.text.substring(lineStart, i + 1));
            }
        }
        return this.lines;
    }
    
    public final void draw(final Graphics g) {
        if (this.text == null) {
            return;
        }
        // paintLines replaces the clip with the box, so the caller's clip is saved here and
        // restored afterwards.
        final int oldClipX = g.getClipX();
        final int oldClipY = g.getClipY();
        final int oldClipW = g.getClipWidth();
        final int oldClipH = g.getClipHeight();
        this.paintLines(g);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }
    
    private void paintLines(final Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(this.color);
        g.setFont(this.font);
        for (int idx = this.firstLine; idx < this.lines.size(); ++idx) {
            this.paintLine(g, (String)this.lines.elementAt(idx), idx);
        }
    }
    
    private void paintLine(final Graphics g, final String text, final int lineIdx) {
        // Lines from firstLine on are spaced by lineHeight plus extraSpacing; align 1 anchors at
        // the right edge (RIGHT|TOP), 2 centres horizontally (HCENTER|TOP), and any other value
        // draws from the left.
        switch (this.align) {
            case 1: {
                g.drawString(text, this.x + this.width, this.y + (lineIdx - this.firstLine) * (this.lineHeight + this.extraSpacing), 24);
                break;
            }
            case 2: {
                g.drawString(text, this.x + (this.width >> 1), this.y + (lineIdx - this.firstLine) * (this.lineHeight + this.extraSpacing), 17);
                break;
            }
            default: {
                g.drawString(text, this.x, this.y + (lineIdx - this.firstLine) * (this.lineHeight + this.extraSpacing), 0);
                break;
            }
        }
    }
    
    public final void setAlignment(final int a) {
        this.align = 2;
    }
}
