/*
 * Fills the shared game settings once, when the MIDlet is constructed. On each start it shows one
 * static canvas, whose runnable game loop is started on its own thread only the first time. exit
 * works through the static instance kept here.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DeviceProfile;
import unnamed.GameSettings;
import unnamed.MainCanvas;

public class GameMidlet extends MIDlet {

    private GameSettings game;
    private static GameMidlet instance;
    private static MainCanvas canvas;

    public GameMidlet() {
        old_init();
    }

    public void old_init() {
        game = null;
        // Stored before the settings are filled, so the static exit and getInstance can reach this
        // MIDlet.
        instance = this;
        game = GameSettings.getInstance();
        game.setWidth(240);
        game.setHeight(320);

        game.setFullScreen(false);

        game.setSoundEnabled(false);

        game.setFrameDelay(100);


        game.setVibrationEnabled(true);

        game.setSplashTime(300);

        game.setStartLevel(0);


        game.setTextFont(DeviceProfile.DEFAULT);
    }

    public void pauseApp() {
        Display.getDisplay(this).getCurrent();
        // The canvas stays null until the first startApp, so a pause before that changes nothing.
        if ( canvas != null ) {
            canvas.setPaused(true);
        }
    }

    public void startApp() {
        // Later starts, such as after a pause, reuse the existing canvas and thread and only show
        // the canvas again.
        if ( canvas == null ) {
            canvas = new MainCanvas(this);
            MainCanvas.setStartupTask(new StartupTask());
            Thread gameThread = new Thread(canvas);
            gameThread.start();
        }
        try {
            Display.getDisplay(this).setCurrent(canvas);}
        catch (Exception ex) {
            System.out.println("Exception "+ex);
        }
    }

    public static void exit() {
        // destroyApp is empty, so this ends the app through notifyDestroyed alone.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) {}

    public static GameMidlet getInstance() {
        return instance;
    }


}
