package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Cyclist extends Sprite {

    int[] runFrames = {3,4,5,6};
    private int[] turnFrames = {7, 8};
    private int[] stopFrames = {9};
    int[] idleFrames = {0,1,2};

    /**
     * speed is static, so all cyclists share it. reset sets it to 6, and slowDown and speedUp
     * clamp it to the range 4 to 12.
     */
    private static int speed = 5;
    private static final int PEDALPACE = 3;
    boolean active = true;

    public Cyclist(Image image,int frameWidth, int frameHeight) {
        super( image, 70, 82);
        reset();
    }



    /**
     * Paint cyclist on the specified graphics context.
     *
     * @param  g       the graphics context.
     * @param  offset  current offset to use for painting.
     */
    public final void paint(final Graphics g, final int offset) {
        if (!isVisible()) return;
        GameUtils.drawRegion(g,image,frameX[frameSequence[frameIndex]],
                frameY[frameSequence[frameIndex]],
                frameWidth, frameHeight, x-offset, y);
    }

    public final void reset() {
        speed = 6;
        tick = 0;
        state = 0;
        won = false;
        setVisible(true);
        setFrameSequence(runFrames);
        setFrame(0);
        // The cyclist starts left of x = 0.
        setPosition(-70,178);
    }

    public final void update() {
        if (!active) return;
        switch (state) {
            case 1: {

                // In state 1 the frames advance once every PEDALPACE ticks, at ticks 3, 6 and 9,
                // and the sequence holds on its last frame.
                if (frameIndex != frameSequence.length - 1) {
                    tick++;
                    if (tick % PEDALPACE == 0) nextFrame();
                }
                break;
            }
            case 2: {
                nextFrame();
                move(speed, 0);
                break;
            }
        }
    }

    public static void slowDown() {
        if (--speed<4) {
            speed=4;
        }
    }

    public static void speedUp() {
        if (++speed>12) {
            speed=12;
        }
    }

    /**
     * Stop cyclist at the finish line of the track.
     * @param trackScreens track length in screens
     * @param stop whether to show the stop frame instead of the turn frames
     */
    public final void checkFinish(final int trackScreens, boolean stop) {
        // State 3 means the finish has already been reached, so later calls change nothing.
        if (getState()==3) return;
        // Once the finish line is reached, snap to it and leave the ride state.
        if (x>=(trackScreens* GameUtils.screenWidth -74)) {
            tick=0;
            // The cyclist snaps to the finish line plus the current speed.
            setPosition(trackScreens* GameUtils.screenWidth -74+speed,y);
            setState(3);
            if (stop) {
                won = false;
                setFrameSequence(stopFrames);
            } else {
                won=true;
                setFrameSequence(turnFrames);
            }

        }

    }
}
