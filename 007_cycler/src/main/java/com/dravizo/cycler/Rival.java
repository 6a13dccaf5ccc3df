package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An opponent rider with its own random speed.
 */
public class Rival extends Sprite {
    /**
     * These are indices into the sheet's frames, so the sheet must hold at least 7 frames.
     */
    int[] runFrames = { 3, 4, 5, 6 };
    int[] idleFrames = { 0, 1, 2 };
    private int speed;

    public Rival(Image img, int w, int h) {
        super(img, w, h);
        reset();
    }

    /** Draws the current frame at (x - viewX, y) when the rider is near the view. */
    public final void render(Graphics g, int viewX, int viewY, int viewWidth, int viewHeight) {
        if (!isVisible()) {
            return;
        }
        // The extra 43 px on the left keeps a rider that is partly left of the view drawn.
        if (x + frameWidth + 43 > viewX && x < viewX + viewWidth) {
            GameUtils.drawRegion(g, image, frameX[frameSequence[frameIndex]], frameY[frameSequence[frameIndex]], frameWidth, frameHeight, x - viewX, y);
        }
    }

    /**
     * Each race starts in state 0, where update does nothing, with a new speed of 6 to 10 pixels
     * per update.
     */
    public final void reset() {
        won = false;
        tick = 0;
        state = 0;
        setVisible(true);
        setFrameSequence(runFrames);
        setFrame(0);
        speed = GameUtils.random(6, 10);
    }

    public final void update() {
        switch (state) {
            case 1:
                // Advances every third update and holds on the last frame of the sequence.
                if (frameIndex != frameSequence.length - 1) {
                    tick++;
                    if (tick % 3 == 0) {
                        nextFrame();
                    }
                }
                return;
            case 2:
                // State 2 loops the run frames and moves the rider speed pixels right on every
                // update.
                nextFrame();
                move(speed, 0);
                return;
        }
    }

    /**
     * The finish check: once x reaches trackScreens screen widths less 74, the rider snaps there
     * plus its speed, takes state 3 and plays the whole sheet. Later calls do nothing.
     */
    public final void checkFinish(int trackScreens) {
        if (getState() == 3) {
            return;
        }
        if (x >= trackScreens * GameUtils.screenWidth - 74) {
            tick = 0;
            // Example: 3 screens of 240 pixels put the line at 646, and a speed of 8 snaps the
            // rider to 654.
            setPosition(trackScreens * GameUtils.screenWidth - 74 + speed, y);
            setState(3);
            setFrameSequence(null);
        }
    }
}
