package com.dravizo.cycler;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.FontManager;
import unnamed.TextBox;

/**
 * Base of the game screen. unnamed.ResourceManager calls update, paint and keyPressed each frame,
 * and on a tap over one of the touch buttons calls pointerPressed with the button's keys and index.
 */
public abstract class BaseScreen {
    SoundManager soundManager;
    public static boolean soundEnabled = false;
    protected int width;
    protected int height;
    TextBox textBox;
    /**
     * Touch buttons of the current screen, each {keys, x, y, w, h}. A button's index is its place
     * since the last clearButtons.
     */
    public final Vector buttons = new Vector();

    public BaseScreen() {
        soundManager = new SoundManager();
        // GameMidlet.old_init must have set the size before a screen is made.
        width = FontManager.getInstance().getWidth();
        height = FontManager.getInstance().getHeight();
    }

    /**
     * True when any bit of mask is set in keys.
     */
    protected static boolean isKeyPressed(int keys, int mask) {
        return (keys & mask) != 0;
    }

    /** The game is loaded once the MIDlet has made its engine. */
    public static boolean isLoaded() {
        return GameMidlet.getGameThread() != null;
    }

    protected final void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
    }

    protected final void addButton(int keys, int x, int y, int w, int h) {
        // Order matters: tapAt scans from the end, so where two buttons overlap the later one
        // wins.
        buttons.addElement(new int[] {keys, x, y, w, h});
    }

    protected final void clearButtons() {
        // The indexes handed to pointerPressed restart from 0 after this.
        buttons.removeAllElements();
    }

    /** The left soft key (32768), over the bottom-left icon. */
    protected final void layoutButtons() {
        // A 60 by 40 box flush with the bottom-left corner; 32768 is 1 << 15, the left soft key
        // bit.
        addButton(32768, 0, height - 40, 60, 40);
    }

    /** The right soft key (65536), over the bottom-right icon. */
    protected final void layoutLabels() {
        // 65536 is 1 << 16, the right soft key bit; the box ends at the right edge.
        addButton(65536, width - 60, height - 40, 60, 40);
    }

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void keyPressed(int keys);

    /** Returns false when the screen used the tap itself, true to count it as a key press. */
    public abstract boolean pointerPressed(int keys, int index);

    public abstract void setPaused(boolean paused);
}
