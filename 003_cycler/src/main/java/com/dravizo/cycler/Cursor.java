/*
 * A timing marker that slides right along the bottom of the race view. GameScene calls setLane to
 * spawn it in one of four lanes, update each frame to move it, and isAligned or isPastTarget to
 * judge the player's press against that lane's target x. The flags missed, locked, held and idle
 * record whether this pass has been judged and which feedback to draw, and setLane clears them.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

public final class Cursor extends Sprite
{
	private int tolerance;
	int lane;
	boolean missed;
	boolean locked;
	boolean held;
	boolean idle;
	private static int speed = 10;

    public Cursor() {
        this.tolerance = 10;
    }

	public final void reset()
	{
		this.missed = false;
		this.locked = false;
		this.held = false;
		this.idle = true;
		this.width = 24;
		this.height = 16;
		this.setVisible(false);
		this.setPosition(69, 277);
	}

	public final void setLane(int lane)
	{
		this.lane = lane;
		this.missed = false;
		this.locked = false;
		this.held = false;
		this.idle = true;
		this.width = 31;
		this.height = 22;
		this.setVisible(true);
		this.setPosition(69, 277);
	}

	public final void paint(Graphics graphics)
	{
		if(this.visible)
			Resources.drawRegion(graphics, Resources.getImage("select"), 31 * this.lane, 0, this.width, this.height, this.x, this.y);
	}

	public final void update()
    {
        // The cursor hides once it is two steps past tileWidth, and GameScene then spawns the next
        // one in a random lane.
        if (this.x >= Resources.tileWidth + 2 * Cursor.speed) {
            this.setVisible(false);
        }
        this.translate(Cursor.speed, 0);
    }

	/**
	 * After the +10 below, the lane targets are 156, 179, 198 and 220; isPastTarget uses the same
	 * targets. With tolerance 10, lane 0 accepts x from 146 to 166, so a cursor starting at 69 and
	 * moving 10 per update is inside at 149 and 159.
	 */
	public final boolean isAligned()
	{
		int i = 0;
		switch(this.lane)
		{		
		default:
			i = 146;
			break;

		case 1:
			i = 169;
			break;

		case 2:
			i = 188;
			break;

		case 3:
			i = 210;
			break;
		}
		i += 10;
		return this.x >= i - this.tolerance && this.x <= i + this.tolerance;
	}

	public final boolean isPastTarget()
	{
		int i = 0;
		switch(this.lane)
		{
		default:
			i = 146;
			break;

		case 1:
			i = 169;
			break;

		case 2:
			i = 188;
			break;

		case 3:
			i = 210;
			break;
		}
		i += 10;
		return this.x >= i + this.tolerance;
	}

	public final int getLanePosition()
	{
		return 145 + 21 * this.lane;
	}

	public final void hold()
	{
		this.held = true;
		this.idle = false;
	}

	public final void release()
	{
		this.held = false;
		this.idle = false;
	}
}
