package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Opponent rider with the same states as CyclistSprite, but its speed is its own, chosen at
 * random on each reset.
 */
public final class RivalSprite extends AnimatedSprite
{
	int[] lanes = new int[] { 2, 3, 4, 5 };
	private int[] idleLanes = new int[] { 6 };	
	int[] bonusLanes = new int[] { 0, 1 };
	
	private int speed = 5;

	public RivalSprite(Image image, int frameWidth, int frameHeight)
	{

		// Frame size is fixed at 55x74 whatever size is passed.
		super(image, 55, 74);
		reset();
	} // constructor

	/*
	 * Only drawn while it lies within the visible range.
	 */
	public final void draw(Graphics g, int mapOffset, int viewTop, int width, int height)
	{
		if (!isVisible())
			return;
		// Not offscreen?
		if (x + this.width + 43 > mapOffset && x < mapOffset + width)
			Util.drawSprite(g, image, frameX[sequence[frameIndex]],
					frameY[sequence[frameIndex]], frameWidth, frameHeight, x
							- mapOffset, y);
	} // draw

	public final void reset()
	{
		 won = false;
		tick = 0;
		state = 0;
		setVisible(true);
		setSequence(lanes);
		rewind(0);
		// Each reset picks a speed from 6 to 10 inclusive.
		speed = Util.randomRange(6,10);
	} // reset

	public final void update()
	{
		switch (state)
		{
		case 1:
			// Advance every third tick until the last frame
			if (frameIndex == sequence.length - 1)
				break;
			tick++;
			if (tick % 3 == 0)
				advanceFrame();
			break;
		case 2:
			advanceFrame();
			// Move forward
			move(speed, 0);
			break;
		}

	} // update

	/**
	 * Same stop-line rule as the cyclist, with speed used as the overshoot.
	 */
	public final void placeAt(int mapX)
	{
		if (getState() == 3)
			return;

		// Already passed?
		if (x >= mapX * Util.screenWidth - 74)
		{
			tick = 0;
			setPosition(mapX * Util.screenWidth - 74 + speed, y);
			setState(3);
			setSequence(idleLanes);
			return;
		}
	} // placeAt
}
