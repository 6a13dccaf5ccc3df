/*
 * Application entry point. The constructor records the singleton instance and configures a
 * FontManager at 240 by 320. startApp builds the AppExit loop and a GameScreen the first time,
 * runs the loop on its own thread and makes it the current displayable. loop is static and
 * null-checked, so resuming after pauseApp reuses the same loop, which pauseApp marks paused.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppExit;
import unnamed.Color;
import unnamed.FontManager;

public class GameMidlet extends MIDlet {
    private static GameMidlet instance;
    private static AppExit loop;
    private FontManager canvas = null;

    public GameMidlet() {
        old_init();
    }

    public void old_init() {
        canvas = null;
        instance = this;
        canvas = FontManager.create();
        canvas.setWidth(240);
        canvas.setHeight(320);
        canvas.setFullScreen(false);
        canvas.setAutoRepaint(false);
        canvas.setFrameDelay(100);
        canvas.setVisible(true);
        canvas.setTimeout(300);
        canvas.setFontSize(0);
        canvas.setTextFont(Color.DEFAULT);
    }

    public void pauseApp() {
        Display.getDisplay(this).getCurrent();
        // pauseApp can run before startApp has created the loop, hence the null check.
        if (loop != null) {
            loop.setPaused(true);
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void startApp() {
        if (loop == null) {
            loop = new AppExit(this);
            GameScreen screen = new GameScreen();
            AppExit.start(screen);
            new Thread(loop).start();
        }
        try {
            Display.getDisplay(this).setCurrent(loop);
        } catch (Exception e) {
            System.out.println("Exception " + e);
        }
    }

    public static void exit() {
        // Requires the constructor to have run, because instance is set in old_init.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static GameMidlet getInstance() {
        return instance;
    }

}
