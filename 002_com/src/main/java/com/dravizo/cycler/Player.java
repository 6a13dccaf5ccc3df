package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's rider. Its speed is static, so it is shared by every Player and survives between
 * races until reset() sets it again.
 */
public class Player extends AnimatedSprite {
    int[] laneIndexes = { 3, 4, 5, 6 };
    private int[] leftLanes = { 7, 8 };
    private int[] rightLanes = { 9 };
    int[] pathSteps = { 0, 1, 2 };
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
        setFrames(laneIndexes);
        setFrame(0);
        setPosition(-70, 108);
    }

    public final void update() {
        if (!active)
            return;

        switch (state) {
            case 1:
                // step through the frames once, one frame every third tick
                final Player player = this;
                final int frame = player.frameIndex;
                if (frame != player.sequence.length - 1) {
                    player.tick += 1;
                    if (player.tick % 3 == 0)
                        player.advanceFrame();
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
     * leftTurn comes in as "enough rivals are already in", so a true value ends the race as a
     * loss. State 3 means the rider is done, and after it no further moves are made.
     */
    public final void moveToLane(int targetLane, boolean leftTurn) {
        int currentState = getState();
        if (currentState == 3)
            return;

        final Player player = this;
        // Once x reaches the finish line at targetLane*screenWidth-74, the rider is snapped just
        // past it and the frame set is chosen by win or loss.
        if (x >= targetLane * Utils.screenWidth - 74) {
            tick = 0;
            final int newX = targetLane * Utils.screenWidth - 74 + speedLevel;
            final int curY = y;
            final Player cast = (Player) player;
            cast.setPosition(newX, curY);
            cast.setState(3);
            if (leftTurn) {
                finished = false;
                cast.setFrames(rightLanes);
            } else {
                finished = true;
                cast.setFrames(leftLanes);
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
