package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An opponent rider with its own random speed.
 */
public class Rival extends Sprite {
    /**
     * The riding loop, sheet frames 3 to 6, that reset() plays.
     */
    int[] frames = { 3, 4, 5, 6 };
    int[] startFrames = { 0, 1, 2 };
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
        if (x + width + 43 > viewX && x < viewX + viewWidth) {
            Sprites.draw(g, image, frameX[seq[index]], frameY[seq[index]], width, height, x - viewX, y);
        }
    }

    public final void reset() {
        won = false;
        counter = 0;
        state = 0;
        setVisible(true);
        setFrames(frames);
        setFrame(0);
        // Fixed from 6 to 10 until the next reset; landOn adds it to the finish x.
        speed = Sprites.random(6, 10);
    }

    public final void update() {
        // Other states, including 3 after landOn, leave the rider as it is.
        switch (state) {
            case 1:
                // Advances every third update and holds on the last frame of the sequence.
                if (index != seq.length - 1) {
                    counter++;
                    if (counter % 3 == 0) {
                        nextFrame();
                    }
                }
                return;
            case 2:
                nextFrame();
                moveBy(speed, 0);
                return;
        }
    }

    /**
     * The finish check: once x reaches the track's end less 74, the rider snaps there plus its
     * speed, takes state 3 and plays the whole sheet. Later calls do nothing.
     */
    public final void landOn(int trackScreens) {
        if (getState() == 3) {
            return;
        }
        // With 15 screens of 240 px the line is at 3526.
        if (x >= trackScreens * Sprites.screenWidth - 74) {
            counter = 0;
            setPosition(trackScreens * Sprites.screenWidth - 74 + speed, y);
            setState(3);
            setFrames(null);
        }
    }
}
