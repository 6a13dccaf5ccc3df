package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

/**
 * The arrow prompt: an arrow of one of four directions (choice) slides right along the bottom bar
 * and must be answered while it is inside its slot.
 */
public class GameConfig {
    /** Step per update, shared by all prompts; the speed option sets 10 or 20. */
    static int difficulty = 10;
    /**
     * Slot start per choice; the window is this plus difficulty, give or take tolerance. Choice 0
     * at difficulty 10 gives 146 to 166.
     */
    private static final int[] targets = { 146, 169, 188, 210 };
    private int tolerance = 10;
    int choice;
    int x;
    int y;
    int markWidth;
    int markHeight;
    private boolean visible;
    /** A key was judged. */
    boolean answered;
    /** The arrow expired unanswered. */
    boolean expired;
    /** The judged key was a hit. */
    boolean success;
    /** The hit or miss effect has been shown. */
    boolean effectShown;

    /**
     * Hidden at (69, 277) with the small mark; effectShown true means no hit or miss effect is
     * waiting.
     */
    public final void reset() {
        answered = false;
        expired = false;
        success = false;
        effectShown = true;
        markWidth = 24;
        markHeight = 16;
        visible = false;
        x = 69;
        y = 277;
    }

    /**
     * Clears the judgement, then shows the larger 31x22 mark taken from column 31 * choice of the
     * sheet.
     */
    public final void setChoice(int choice) {
        reset();
        this.choice = choice;
        markWidth = 31;
        markHeight = 22;
        visible = true;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void draw(Graphics g) {
        if (visible) {
            Sprites.draw(g, Sprites.load("select"), 31 * choice, 0, markWidth, markHeight, x, y);
        }
    }

    /** Hidden once past the screen edge by two steps; it keeps moving. */
    public final void step() {
        if (x >= Sprites.screenWidth + 2 * difficulty) {
            visible = false;
        }
        x += difficulty;
    }

    /** x inside the slot: target + difficulty, give or take the tolerance. */
    public final boolean canHit() {
        int target = targets[choice] + difficulty;
        return x >= target - tolerance && x <= target + tolerance;
    }

    /**
     * Choice 1 at difficulty 10 passes its slot at x 189.
     */
    public final boolean isPastSlot() {
        return x >= targets[choice] + difficulty + tolerance;
    }

    /** The slot's x, where the hit or miss effect is drawn. */
    public final int getMarkX() {
        // 145, 166, 187 or 208 for choices 0 to 3.
        return 145 + 21 * choice;
    }

    public final void hit() {
        success = true;
        effectShown = false;
    }

    public final void miss() {
        success = false;
        effectShown = false;
    }
}
