/*
 * Rival sprite on a frame sheet with three modes: 1 plays its fall frames once, every third tick,
 * 2 runs at a fixed per-race speed, and 3 marks it finished at the track end, where it stops
 * moving.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Runner extends FrameSprite
{
    private int speed;
    int[] runFrames = {3, 4, 5, 6};
    public Runner(Image image, int width, int height) {
        super(image, width, height);
        // Frames 0 to 2 are the fall sequence and 3 to 6 the run cycle; reset() starts on the run
        // cycle.
        fallFrames = new int[] {0, 1, 2};
        speed = 6;
        reset();
    }

    public final void drawIfVisible(Graphics graphics, int scroll, int top, int viewWidth, int viewHeight)
    {
        if(!isVisible())
        {
            return;
        }
        int screenWidth = 176;
        boolean onScreen = false;
        // Drawn while any part lies within the 176-pixel view, with an extra 43-pixel margin on
        // the left.
        if(x + width + 43 > scroll && x < scroll + screenWidth)
        {
            onScreen = true;
        }
        if(onScreen)
        {
            ResourceUtil.drawRegion(graphics, image, frameX[frameOrder[frameIndex]], frameY[frameOrder[frameIndex]], cellWidth, cellHeight, x - scroll, y);
        }
    }

    public final void reset()
    {
        won = false;
        tick = 0;
        mode = 0;
        setVisible(true);
        setFrameOrder(runFrames);
        resetFrame(0);
        // Each reset picks a new speed of 7 to 11, replacing the constructor's 6.
        speed = ResourceUtil.randomInt(7, 11);
    }

    public final void update()
    {
        switch(mode)
        {
        default:
            break;

        case 2:
            advanceFrame();
            move(speed, 0);
            break;

        case 1:
            // Stops advancing on the last fall frame, so the sequence holds its final pose.
            if(frameIndex != frameOrder.length - 1)
            {
                tick++;
                if(tick % 3 == 0)
                {
                    advanceFrame();
                    return;
                }
            }
            break;
        }
    }

    public final void checkFinish(int position)
    {
        if(getMode() == 3)
        {
            return;
        }
        // With 15 screens the finish x is 2595; the runner snaps just past it by its speed and
        // stops animating.
        if(x >= position * 176 - 45)
        {
            tick = 0;
            setPosition(position * 176 - 45 + speed, y);
            setMode(3);
            setFrameOrder(null);
        }
    }

    int[] fallFrames;
}
