package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

/**
 * The direction prompt of the race: an arrow for one of 4 directions (0 left, 1 right, 2 down,
 * 3 up) slides along the bottom bar by gameSpeed px per tick, toward its slot over the touch
 * button of that direction. gameSpeed is the speed option of the settings screen.
 */
public class Settings {
    /**
     * gameSpeed is static, so a new value applies to every prompt, including one already moving.
     */
    static int gameSpeed = 10;
    private static final int START_X = 112;
    private static final int START_Y = 595;
    private int tolerance = 10;
    int direction;
    int x;
    int y;
    int width;
    int height;
    boolean visible;
    boolean timedOut;
    boolean answered;
    boolean correct;
    boolean flashDone;

    public final void reset() {
        timedOut = false;
        answered = false;
        correct = false;
        // reset hides the arrow at 24 by 16; show uses the full 31 by 22 arrow.
        flashDone = true;
        width = 24;
        height = 16;
        visible = false;
        x = START_X;
        y = START_Y;
    }

    /**
     * direction is used as given: 0 to 3 pick both the arrow and the slot.
     */
    public final void show(int direction) {
        this.direction = direction;
        timedOut = false;
        answered = false;
        correct = false;
        flashDone = true;
        width = 31;
        height = 22;
        visible = true;
        x = START_X;
        y = START_Y;
    }

    public final void draw(Graphics g) {
        if (visible) {
            // Arrow d is read from x 31*d of the "select" strip.
            Gfx.drawRegion(g, Gfx.getImage("select"), 31 * direction, 0, width, height, x, y);
        }
    }

    public final void update() {
        // Hidden once past the right edge; it keeps moving.
        if (x >= Gfx.screenWidth + 2 * gameSpeed) {
            visible = false;
        }
        x += gameSpeed;
    }

    public final boolean isActive() {
        return visible;
    }

    /** Within tolerance of the middle of the slot. */
    public final boolean isInTime() {
        // For direction 2, the slot is at 211 + 62 = 273 and the middle is 283, so x 273 to 293 is
        // in time.
        int middle = getSlotX() + 10;
        return x >= middle - tolerance && x <= middle + tolerance;
    }

    public final boolean isExpired() {
        // Expired from the far end of the window, x 293 and up for direction 2.
        return x >= getSlotX() + 10 + tolerance;
    }

    /** The x of the slot, over the touch button of the direction. */
    public final int getSlotX() {
        return 211 + 31 * direction;
    }

    public final void succeed() {
        correct = true;
        // flashDone false starts the result flash; succeed and fail differ only in correct.
        flashDone = false;
    }

    public final void fail() {
        correct = false;
        flashDone = false;
    }
}
