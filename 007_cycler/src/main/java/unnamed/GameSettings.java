/*
 * Holds engine-wide settings in one lazily created object reached through getInstance; MainCanvas
 * reads the frame delay every frame to pace its loop, and the width, height and text font when it
 * paints.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Engine settings, one shared object: screen size, frame delay in ms and text font.
 */
public class GameSettings {
    private static GameSettings instance;
    private int width;
    private int height;
    private boolean fullScreen;
    private boolean soundEnabled;
    /**
     * Milliseconds per frame; MainCanvas sleeps this minus the frame's own work time, at least 1
     * ms, so with 100 a frame that works 30 ms then sleeps 70 ms.
     */
    private int frameDelay = 100;
    private boolean vibrationEnabled;
    private int splashTime;
    private int startLevel;
    /**
     * The platform default font until setTextFont replaces it; MainCanvas sets it on the Graphics
     * before each paint.
     */
    private Font font = Font.getDefaultFont();

    private GameSettings() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }

    /**
     * Zero until setWidth is called; MainCanvas fills its pause screen to this width and centres
     * the pause text on half of it.
     */
    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public final void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public final int getFrameDelay() {
        return frameDelay;
    }

    public final void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public final void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public final void setSplashTime(int splashTime) {
        this.splashTime = splashTime;
    }

    public final void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    public final void setTextFont(Font font) {
        this.font = font;
    }

    public final Font getTextFont() {
        return font;
    }
}
