package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An AI rider. Frames are always 70 by 82, and each rider rides at its own speed, drawn anew on
 * every reset.
 */
public class Opponent extends Sprite {
    private int speed;
    int[] runFrames = {3, 4, 5, 6};// Кадры езды
    int[] startFrames = {0, 1, 2};// Кадры старта

    public Opponent(Image image, int w, int h) {
        super(image, 70, 82);
        reset();
    }

    public final void draw(Graphics g, int viewX, int viewY, int viewWidth, int viewHeight) {
        if (!isVisible()) {
            return;
        }
        // The extra 43 px on the left keeps a rider that is partly left of the view drawn.
        if (x + frameWidth + 43 > viewX && x < viewX + viewWidth) {
            Gfx.drawRegion(g, image, frameX[frameSequence[frameIndex]], frameY[frameSequence[frameIndex]],
                    frameWidth, frameHeight, x - viewX, y);
        }
    }

    public final void reset() {
        won = false;
        frameTick = 0;
        state = 0;
        setVisible(true);
        setFrameSequence(runFrames);
        setFrame(0);
        // The speed is drawn once per reset and kept for the whole race: 6 to 10 px per tick.
        speed = Gfx.random(6, 10);
    }

    public final void update() {
        switch (state) {
            case 1:
                // The start animation advances every third tick and holds on its last frame.
                if (frameIndex != frameSequence.length - 1) {
                    frameTick++;
                    if (frameTick % 3 == 0) {
                        nextFrame();
                    }
                }
                break;
            // While riding, the rider advances one frame and speed px on every tick.
            case 2:
                nextFrame();
                move(speed, 0);
                break;
        }
    }

    // Проверка финиша: the rider stops past the line, 74 px before the end of the track.
    public final void checkFinish(int trackLength) {
        // Once finished, state 3 is kept and the position is no longer moved.
        if (getState() == 3) {
            return;
        }
        // With 15 screens of 176 px, the line is at 15 * 176 - 74 = 2566.
        if (x >= trackLength * Gfx.screenWidth - 74) {
            frameTick = 0;
            // The rider is placed speed px past the line, whatever its x was.
            setPosition(trackLength * Gfx.screenWidth - 74 + speed, y);
            setState(3);
            // null plays every frame of the image in order.
            setFrameSequence(null);
        }
    }
}
