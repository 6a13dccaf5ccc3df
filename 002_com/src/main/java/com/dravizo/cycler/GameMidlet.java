package com.dravizo.cycler;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.ImageLoader;

/**
 * Holds the single canvas and the running midlet in statics, so every lifecycle call reaches the
 * same game.
 */
public class GameMidlet extends MIDlet {

    private static GameCanvas mainScene = null;
    private static GameMidlet instance = null;
    private Config engine = null;

    /**
     * Gets the config instance and sets the screen size
     * and the other engine options.
     */
    public void old_init() {

        engine = null;
        instance = this;
        engine = Config.getInstance();
        engine.setWidth(320);
        engine.setHeight(240);
        engine.clearPaused(false);
        engine.enablePointer(true);
        engine.setDelay(100);
        engine.enableGc(true);
        engine.setMemoryLimit(300);
        engine.selectKeyMap(0);
        engine.setFont(ImageLoader.smallFont);
    }

    /**
     * Pausing application when phone's system events occur.
     */
    public void pauseApp() {

        Display.getDisplay(this).getCurrent();
        if (mainScene != null) {
            mainScene.setPaused(true);
        }
    }

    /**
     * At launch, create the canvas and set it as the current screen.
     */
    public void startApp() {

        // startApp runs again after every resume. This guard keeps a resume from building a second
        // canvas and starting a second game thread.
        if (mainScene == null) {
            mainScene = new GameCanvas(this);
            GameCanvas.setScreen(new GameScreen());
            new Thread(mainScene).start();
        }
        try {
            Display.getDisplay(this).setCurrent(mainScene);
        } catch (Exception e) {
            System.out.println("Exception " + e);
        }
    }

    /**
     * Destruction of application, when phone's system events occur.
     */
    public void destroyApp(boolean arg0) { }

    /**
     * Single point from where the game is exited by calling MIDlet's
     * destroyApp() followed by notifyDestroyed().
     */
    public static void quit() {
        // Uses the instance that old_init stores.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /**
     * Returns the running midlet.
     */
    public static GameMidlet getInstance() {
        return instance;
    }
}
