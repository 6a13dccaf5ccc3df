package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's rider. Its speed is static, so it is shared by every Player and survives between
 * races until reset() sets it again.
 */
public class Player extends AnimatedSprite {
    int[] rideFrames = { 3, 4, 5, 6 };
    private int[] winFrames = { 7, 8 };
    private int[] loseFrames = { 9 };
    int[] startFrames = { 0, 1, 2 };
    private static final int INITIAL_SPEED = 6;
    private static final int MAX_SPEED = 12;
    private static final int MIN_SPEED = 4;
    /**
     * Always kept within MIN_SPEED..MAX_SPEED (4..12) by speedUp and speedDown.
     */
    private static int speedLevel = 5;
    boolean active = true;

    public Player(Image texture, int width, int height) {
        super(texture, 70, 82);
        reset();
    }

    public final void draw(Graphics g, int xOffset) {
        if (!isVisible())
            return;
        Utils.drawClipped(g, this.image, frameX[sequence[frameIndex]],
            frameY[sequence[frameIndex]], frameWidth, frameHeight, x - xOffset, y);
    }

    /**
     * Puts the rider off screen at x=-70 with speed 6 and state 0, ready for the ride-in to the
     * start line.
     */
    public final void reset() {
        speedLevel = INITIAL_SPEED;
        tick = 0;
        state = 0;
        finished = false;
        setVisible(true);
        setFrames(rideFrames);
        setFrame(0);
        setPosition(-70, 108);
    }

    public final void update() {
        if (!active)
            return;

        switch (state) {
            case 1:
                // step through the frames once, one frame every third tick
                if (frameIndex != sequence.length - 1) {
                    tick += 1;
                    if (tick % 3 == 0)
                        advanceFrame();
                }
                break;

            case 2:
                // riding: animate and move forward
                advanceFrame();
                move(speedLevel, 0);
                break;

            default:
                break;
        }
    }

    /**
     * lost comes in as "enough rivals are already in", so a true value ends the race as a
     * loss. State 3 means the rider is done, and after it no further moves are made.
     */
    public final void checkFinish(int trackScreens, boolean lost) {
        int currentState = getState();
        if (currentState == 3)
            return;

        // Once x reaches the finish line at trackScreens*screenWidth-74, the rider is snapped just
        // past it and the frame set is chosen by win or loss.
        if (x >= trackScreens * Utils.screenWidth - 74) {
            tick = 0;
            final int newX = trackScreens * Utils.screenWidth - 74 + speedLevel;
            setPosition(newX, y);
            setState(3);
            if (lost) {
                finished = false;
                setFrames(loseFrames);
            } else {
                finished = true;
                setFrames(winFrames);
            }
        }
    }

    public static void speedDown() {
        speedLevel--;
        if (speedLevel < MIN_SPEED)
            speedLevel = MIN_SPEED;
    }

    public static void speedUp() {
        speedLevel++;
        if (speedLevel > MAX_SPEED)
            speedLevel = MAX_SPEED;
    }
}
