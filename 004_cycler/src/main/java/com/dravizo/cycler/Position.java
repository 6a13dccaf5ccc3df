package com.dravizo.cycler;

/**
 * Models a position-enabled object.
 */
public class Position {

    /**
     * Integer coordinates and size of this object.
     */
    int x, y, width, height;

    /**
     * Protected boolean visibility of this object.
     */
    protected boolean visible;

    /**
     * Returns the visible property of this object.
     *
     * @return visible property of this object
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Modifies the visibility state of this object.
     *
     * @param v visibility to set for this object
     */
    public final void setVisible(boolean v) {
        visible = v;
    }

    /**
     * Sets position of this object to (<code>x</code>, <code>y</code>)
     * (non-relative).
     *
     * @param x x-coordinate to set for this object
     * @param y y-coordinate to set for this object
     */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Translates current position of this object by (<code>dx</code>,
     * <code>dy</code>) (relative movement).
     *
     * @param dx x-axis change in pixels
     * @param dy y-axis change in pixels
     */
    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }
}
