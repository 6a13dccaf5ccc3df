package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An opponent sprite that runs at a random speed and stops at the finish line.
 */
public class Runner extends Sprite
{
    private int speed;
    int[] rideFrames = {3, 4, 5, 6};
    int[] walkFrames = {0, 1, 2};

    public Runner(Image image, int width, int height)
    {
        // Frames are always 49 by 58, so the image size must be a multiple of that.
        super(image, 49, 58);
        speed = 6;
        reset();
    }

    /**
     * Culled horizontally against the view; the extra 43 pixels keep it drawn while partly off the
     * left edge.
     */
    public final void draw(Graphics graphics, int scroll, int top, int viewWidth, int viewHeight)
    {
        if (!isVisible())
        {
            return;
        }
        // The runner is drawn at x minus scroll, so x 400 with scroll 352 shows at screen x 48.
        if (x + width + 43 > scroll && x < scroll + 176)
        {
            GameUtil.drawRegion(graphics, image, frameXs[sequence[frameIndex]], frameYs[sequence[frameIndex]], frameWidth, frameHeight, x - scroll, y);
        }
    }

    public final void reset()
    {
        won = false;
        tick = 0;
        state = 0;
        setVisible(true);
        setSequence(rideFrames);
        setFrameIndex(0);
        // A random speed of 7 to 11 pixels per frame in state 2; it also sets the finish-line
        // stagger in checkFinish.
        speed = GameUtil.randomInt(7, 11);
    }

    public final void update()
    {
        // Only state 2 moves the runner, speed pixels per update. State 1 only animates, and all
        // other states do nothing.
        switch (state)
        {
            default:
                break;
            case 2:
                nextFrame();
                move(speed, 0);
                break;
            case 1:
                // In state 1 the animation advances every third tick and stops on the last frame.
                if (frameIndex != sequence.length - 1)
                {
                    tick++;
                    if (tick % 3 == 0)
                    {
                        nextFrame();
                    }
                }
                break;
        }
    }

    public final void checkFinish(int trackLength)
    {
        // Once in state 3 the position is left alone, so the snap to the line happens once.
        if (getState() == 3)
        {
            return;
        }
        // Finishing puts the runner at the line plus its speed so runners stay spread out; state 3
        // is what GameScreen counts.
        if (x >= trackLength * 176 - 45)
        {
            // Example: trackLength 10 puts the line at 10 * 176 - 45 = 1715, and a runner with
            // speed 9 stops at x 1724.
            tick = 0;
            setPosition(trackLength * 176 - 45 + speed, y);
            setState(3);
            // null resets the sequence to the whole sheet, starting at frame 0.
            setSequence(null);
        }
    }
}
