/*
 * Keeps the sliding key prompt used during the race. start gives it an index 0 to 3 and places it
 * at (53, 177), and slide moves it 10 pixels per tick and hides it past x 196. isInZone and
 * hasPassed test its x against the target for its index, and markHit and markMiss record the
 * result for GameScreen to display.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

public class Gear extends Widget
{
    /**
     * Selects the icon cell, the matching key and the target x.
     */
    int index;
    /**
     * hit holds the last result and moving is cleared while a result is shown; pending and locked
     * stop a gear from being judged twice.
     */
    boolean hit,
            moving,
            pending,
            locked;
    /**
     * Half-width of the hit zone in pixels.
     */
    private int tolerance = 10;
    static int speed = 10;

    /**
     * Hides the gear so the next race tick starts a fresh one with a new index.
     */
    public final void reset()
    {
        locked = false;
        pending = false;
        hit = false;
        moving = true;
        width = 24;
        height = 16;
        this.setVisible(false);
        this.setPosition(53, 177);
    }
    
    public final void start(int idx)
    {
        index = idx;
        locked = false;
        pending = false;
        hit = false;
        moving = true;
        width = 24;
        height = 16;
        this.setVisible(true);
        this.setPosition(53, 177);
    }

    public final void draw(Graphics g)
    {
        if (visible)
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("select"), width * index, 0, width, height, x, y);
        }
    }

    /**
     * The visibility check runs before the move, so the gear is hidden on the first tick that
     * finds it at or past x 196.
     */
    public final void slide()
    {
        if (x >= 176 + 2 * speed)
        {
            this.setVisible(false);
        }
        this.move(speed, 0);
    }
    

    /**
     * After the shift by 3, the targets are 102, 119, 135 and 151, and any other index uses 102.
     * Starting at 53 and moving 10 per tick, a gear with index 2 is at 133 and 143, both inside
     * 125 to 145.
     */
    public final boolean isInZone()
    {
        int ofx = 0;
        switch(index)
        {
            default:
                ofx = 105;
                break;
            case 1:
                ofx = 122;
                break;
            case 2:
                ofx = 138;
                break;
            case 3:
                ofx = 154;
                break;
        }
        ofx -= 3;
        if(x >= ofx - tolerance && x <= ofx + tolerance)
        {
            return true;
        }
        return false;
    }
    
    /**
     * True from the far edge of the zone onward; an index 0 gear passes at x 113, its first
     * position at or beyond 112.
     */
    public final boolean hasPassed()
    {
        int ofx = 0;
        switch(index)
        {
            default:
                ofx = 105;
                break;
            case 1:
                ofx = 122;
                break;
            case 2:
                ofx = 138;
                break;
            case 3:
                ofx = 154;
                break;
        }
        ofx -= 3;
        if(x >= ofx + tolerance)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Screen x of the result icon that GameScreen draws while the gear is not moving.
     */
    public final int getTargetX()
    {
        return 104 + 16 * index;
    }
    
    public final void markHit()
    {
        hit = true;
        moving = false;
    }
    
    public final void markMiss()
    {
        hit = false;
        moving = false;
    }
}
