/*
 * Holds the engine settings in one shared object that the first getInstance call creates; fields
 * start at zero or false except the 100 ms frame delay and the platform's default font. Sprites
 * copies the width and height into its own constants when that class loads, so they must be set
 * before then. AppExit reads the frame delay and text font again on every frame, so changes to
 * those take effect on the next one.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Engine settings, one shared object: create() and getInstance() return the same instance.
 */
public class FontManager {
    private static FontManager instance;
    private int width;
    private int height;
    private boolean fullScreen;
    private boolean autoRepaint;
    /**
     * Milliseconds per engine frame: AppExit subtracts the time the frame took and sleeps the
     * rest, at least 1 ms; 100 with 30 ms of work sleeps 70.
     */
    private int frameDelay = 100;
    private boolean visible;
    private int timeout;
    private int fontSize;
    private Font textFont = Font.getDefaultFont();

    private FontManager() {
    }

    public static FontManager create() {
        return getInstance();
    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * Zero until setWidth; AppExit's pause screen reads it live, while Sprites keeps the value it
     * read first.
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

    public final void setAutoRepaint(boolean autoRepaint) {
        this.autoRepaint = autoRepaint;
    }

    public final int getFrameDelay() {
        return frameDelay;
    }

    public final void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /** The font for texts; getTextFont() returns it. */
    public final void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    public final Font getTextFont() {
        return textFont;
    }
}
