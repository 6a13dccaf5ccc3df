package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cycler sprite model.
 */
public class CyclerSprite extends FrameSprite {

    // animation orders for all cycler mini-sprite states

    int[] runFrames = {3, 4, 5, 6};

    /**
     * Default frame animation order.
     */
    int[] cycleOrder = {
        0, 1, 2
    };

    private static int speed = 3;

    /**
     * Whether update() animates this sprite.
     */
    boolean enabled = true;

    private int[] winFrames = {7, 8};
    private int[] lossFrames = {9};

    /**
     * Constructs a new <code>CyclerSprite</code> with the given image, and
     * frame width/height.
     *
     * @param  image source image for this sprite
     * @param  frameWidth width of every frame in the specified image
     * @param  frameHeight height of every frame in the specified image
     */
    public CyclerSprite(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
        reset();
    }

    public final void paint(Graphics g, int camera) {
        if (!isVisible()) {
            return;
        }
        ResourceUtil.drawRegion(
                g,
                image,
                frameX[frameOrder[frameIndex]],
                frameY[frameOrder[frameIndex]],
                cellWidth,
                cellHeight,
                x - camera,
                y);
    }

    /**
     * Resets this sprite to its default state.
     */
    public final void reset() {
        speed = 5;
        tick = 0;
        mode = 0;
        won = false;
        setVisible(true);
        setFrameOrder(runFrames);
        resetFrame(0);
        setPosition(-49, 119);
    }

    /**
     * Updates state of this sprite object. This method should be called
     * for every game tick to cycle animation frames when appropriate.
     */
    public final void update() {
        if (!enabled) {
            return;
        }

        switch (mode) {
            case 1:
                if (frameIndex != frameOrder.length - 1) {
                    tick++;
                    if (tick % 3 == 0) {
                        advanceFrame();
                    }
                }
                break;
            case 2:
                advanceFrame();
                move(speed, 0);
                break;
        }
    }

    /**
     * Snaps the sprite to the start of the given section once it has reached
     * it, and switches to the loss or win animation.
     */
    public final void checkFinish(int position, boolean lost) {
        // only advance if the sprite is not already in mode 3
        if (getMode() == 3) {
            return;
        }

        // check minimum x-coordinate before advancing
        int bound = 176;
        if (x < position * bound - 49) {
            return;
        }

        // place the sprite at the section start and pick the animation order
        tick = 0;
        setPosition(position * bound - 49 + speed, y);
        setMode(3);
        if (lost) {
            won = false;
            setFrameOrder(lossFrames);
        } else {
            won = true;
            setFrameOrder(winFrames);
        }
    }

    public static void slowDown() {
        --speed;
        if (speed < 2) {
            speed = 2;
        }
    }

    public static void speedUp() {
        ++speed;
        if (speed > 12) {
            speed = 12;
        }
    }
}
