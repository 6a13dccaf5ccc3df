package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

import unnamed.FontManager;

/**
 * Base for the game screens that the engine drives. soundOn is shared by all of them.
 */
public abstract class GameCanvas {
    SoundManager soundPlayer;
    public static boolean soundOn = false;
    protected int width;
    protected int height;

    public GameCanvas() {
        soundPlayer = new SoundManager();
        width = FontManager.getInstance().getWidth();
        height = FontManager.getInstance().getHeight();
    }

    protected static boolean hasFlag(int keyState, int flag) {
        return (keyState & flag) != 0;
    }

    public abstract void tick();

    public abstract void paint(Graphics g);

    /** Gets the engine's negated pause flag: false on pause, true on resume. */
    public abstract void setPaused(boolean resumed);

    /** Gets the bit mask of the keys pressed since the last frame. */
    public abstract void keyPressed(int keyState);
}
