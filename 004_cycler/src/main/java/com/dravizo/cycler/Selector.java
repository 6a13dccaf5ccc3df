/*
 * Moving marker that slides right 10 pixels per update from x 53 along the bottom bar. Its lane (0
 * to 3) sets a target x of 105, 122, 138 or 154 plus 7, and a hit counts within ±10 of that. For
 * example, lane 2 targets 145, so x 135 to 155 hits; the marker is inside that window at x 143 and
 * 153.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

public class Selector extends Position {

    int lane;
    /**
     * Static, so the speed is shared by every Selector.
     */
    static int speed = 10;
    private int tolerance = 10;
    boolean finished;
    boolean locked;
    boolean success;
    boolean active;

    public final void reset() {
        finished = false;
        locked = false;
        success = false;
        active = true;
        width = 24;
        height = 16;
        setVisible(false);
        setPosition(53, 189);
    }

    public final void start(int i) {
        lane = i;
        finished = false;
        locked = false;
        success = false;
        active = true;
        width = 24;
        height = 16;
        setVisible(true);
        setPosition(53, 189);
    }

    public final void paint(Graphics graphics) {
        if (visible) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("select"), width * lane, 0, width, height, x, y);
        }
    }

    public final void update() {
        // Hidden once x reaches 196, 20 past the screen edge; the caller then starts a new pass.
        if (x >= 176 + 2 * speed) {
            setVisible(false);
        }
        move(speed, 0);
    }

    public final boolean isInTarget() {
        int base = 0;
        switch (lane) {
            case 1:
                base = 122;
                break;
            case 2:
                base = 138;
                break;
            case 3:
                base = 154;
                break;
            default:
                base = 105;
                break;
        }
        base += 7;
        if (x >= base - tolerance && x <= base + tolerance) {
            return true;
        }
        return false;
    }

    public final boolean isPastTarget() {
        int base = 0;
        switch (lane) {
            case 1:
                base = 122;
                break;
            case 2:
                base = 138;
                break;
            case 3:
                base = 154;
                break;
            default:
                base = 105;
                break;
        }
        base += 7;
        // The window's right edge (target + 10) already counts as past, so an unpressed marker is
        // failed at x 155 for lane 2.
        if (x >= base + tolerance) {
            return true;
        }
        return false;
    }

    /**
     * Screen x of the lane's slot for feedback: 104, 120, 136 or 152.
     */
    public final int targetX() {
        return 104 + 16 * lane;
    }

    public final void markSuccess() {
        success = true;
        active = false;
    }

    public final void markFail() {
        success = false;
        active = false;
    }
}
