/*
 * Sets up the application. The constructor configures the shared FontManager for a 360 by 640
 * touch screen with frame and delay timings, and keeps a static instance for quit and getInstance.
 * startApp builds the ResourceManager once, gives it a new GameScreen and runs it on its own
 * thread. On every start it becomes the current display, and pauseApp pauses it.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DeviceConfig;
import unnamed.FontManager;
import unnamed.ImageLoader;
import unnamed.ResourceManager;

public class GameMidlet extends MIDlet {

    private static GameMidlet instance;// Игровое приложение

    private FontManager engine = null;

    public GameMidlet() {
        old_init();
    }

    public void old_init() {
        engine = null;
        DeviceConfig.setMode(1);
        instance = this;
        engine = FontManager.getInstance();
        engine.setWidth(360);
        engine.setHeight(640);
        engine.setRotated(false);
        engine.setTouchScreen(true);
        engine.setFrameDelay(100);
        engine.setSmooth(true);
        engine.setDelay(300);
        engine.setOffset(0);
        engine.setSource(ImageLoader.DEFAULT);
    }

    /** Закрытие игрового приложения  */
    public static void quit() {
        // destroyApp does nothing, so quitting only signals the platform through notifyDestroyed.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    // Поток
    private static ResourceManager gameThread;

    /** Постановка приложения на паузу  */
    public void pauseApp() {
        Display.getDisplay(this).getCurrent();
        if (gameThread != null) {
            gameThread.setPaused(true);
        }
    }

    /** Завершение работы приложения  */
    public void destroyApp(boolean unconditional) {
    }

    /** Запуск работы приложения на экран телефона  */
    public void startApp() {
        // Created only on the first start, so later starts reuse the same thread and screen.
        if (gameThread == null) {
            gameThread = new ResourceManager(this);
            ResourceManager.setScreen(new GameScreen());
            new Thread(gameThread).start();
        }
        try {
            Display.getDisplay(this).setCurrent(gameThread);
        } catch (Exception ex) {
            System.out.println("Exception " + ex);
        }
    }

    /** Возврат объекта приложения  */
    public static GameMidlet getInstance() {
        return instance;
    }

    /** Возврат потока  */
    public static ResourceManager getGameThread() {
        return gameThread;
    }
}
