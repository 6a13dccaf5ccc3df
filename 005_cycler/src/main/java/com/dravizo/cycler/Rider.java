/*
 * Animates the player sprite and moves it by a speed shared by all Rider instances. GameScreen
 * sets its state: 2 rides forward and 1 plays the walk sequence once. checkFinish moves it to
 * state 3 with a win or lose sequence. The static increaseSpeed and decreaseSpeed keep speed
 * within 2 to 12, and reset sets it to 5.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Rider extends Sprite
{
    private int[] winFrames = {7, 8};
    private int[] loseFrames = {9};
    int[] rideFrames = {3, 4, 5, 6};
    int[] walkFrames = {0, 1, 2};
    boolean active = true;
    
    /**
     * Static, so reset and the speed calls affect every Rider at once.
     */
    private static int speed = 3;

    public Rider(Image img, int frameW, int frameH)
    {
        super(img, 49, 58);
        reset();
    }

    /**
     * Converts track x to screen x by subtracting the scroll offset.
     */
    public final void draw(Graphics g, int scrollOffset)
    {
        if (!this.isVisible())
        {
            return;
        }
        GameUtil.drawRegion(g, image, frameXs[sequence[frameIndex]], frameYs[sequence[frameIndex]], frameWidth, frameHeight, x - scrollOffset, y);
    }

    public final void reset()
    {
        // Overrides the field's initial 3, so each new Rider and each level start at 5.
        speed = 5;
        tick = 0;
        state = 0;
        won = false;
        this.setVisible(true);
        this.setSequence(rideFrames);
        this.setFrameIndex(0);
        // Starts off screen to the left at x -49 in lane y 115.
        this.setPosition(-49, 115);
    }

    public final void update()
    {
        if(!active)
        {
            return;
        }
        switch (state)
        {
            // Any state other than 1 or 2, including the finished state 3, leaves position and
            // frame unchanged.
            default:
                break;
            case 2:
                this.nextFrame();
                this.move(speed, 0);
                break;
            case 1:
                // animate once up to the last frame, advancing every third tick
                if (frameIndex == this.sequence.length - 1)
                {
                }
                else
                {
                    tick++;
                    if (tick % 3 == 0)
                    {
                        this.nextFrame();
                    }
                }
                break;
        }
    }

    /**
     * Acts only once: at x 2591 or more with trackLength 15, it snaps the rider to 2591 + speed,
     * enters state 3 and sets won to the opposite of lost.
     */
    public final void checkFinish(int trackLength, boolean lost)
    {
        if (this.getState() != 3)
        {
            if (x >= trackLength * 176 - 49)
            {
                tick = 0;
                setPosition(trackLength * 176 - 49 + speed, y);
                this.setState(3);
                if (lost)
                {
                    won = false;
                    this.setSequence(loseFrames);
                }
                else
                {
                    won = true;
                    this.setSequence(winFrames);
                }
            }
        }
    }
    
    /**
     * Floors at 2, while increaseSpeed caps at 12.
     */
    public static void decreaseSpeed()
    {
        speed--;
        if(speed < 2)
        {
            speed = 2;
        }
    }
    
    public static void increaseSpeed()
    {
        speed++;
        if(speed > 12)
        {
            speed = 12;
        }
    }
}
