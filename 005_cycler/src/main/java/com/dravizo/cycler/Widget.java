/*
 * Holds the position, size and visibility that sprites share; move shifts the position by an
 * offset, as Runner does with its speed in state 2.
 */
package com.dravizo.cycler;

/**
 * Position, size and visibility of an object on screen.
 */
public class Widget {

    int x, y, width, height;

    protected boolean visible;

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean v) {
        visible = v;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }
}
