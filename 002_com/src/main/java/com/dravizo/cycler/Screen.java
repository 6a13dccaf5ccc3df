/*
 * Base for the game's screens: each instance gets its own SoundPlayer, a WrappedText renderer and
 * the screen size read from the Config singleton, while soundEnabled is one flag shared by all.
 * Subclasses supply update, paint, setActive and handleKeys.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

import unnamed.Config;
import unnamed.WrappedText;

public abstract class Screen {
  SoundPlayer soundPlayer;
  public static boolean soundEnabled = false;
  protected int screenWidth;
  protected int screenHeight;
  WrappedText renderer;

    public Screen() {
        soundPlayer = new SoundPlayer();
        screenWidth = Config.getInstance().getWidth();
        screenHeight = Config.getInstance().getHeight();
        Config.getInstance();
        renderer = new WrappedText();
    }

    protected static boolean hasFlag(int keyCode, int flag) {
        return (keyCode & flag) != 0 ? true : false;
    }

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void setActive(boolean active);

    public abstract void handleKeys(int keys);
}
