package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cyclist driven by update() and placeAt(). The state values 1, 2 and 3 choose the behaviour, and
 * speed is static, so every instance shares it.
 */
public final class CyclistSprite
	extends AnimatedSprite
{
	/**
	 * Frame indices into the sheet that the constructor and reset() play.
	 */
	int[] lanes = new int[] { 2, 3, 4, 5 };
	private int[] slowLanes = new int[] { 6 };
	private int[] idleLanes = new int[] { 6 };	
	int[] bonusLanes = new int[] { 0, 1 };	
	/**
	 * Shared by all cyclists and kept between 4 and 12 by slowDown() and speedUp().
	 */
	private static int speed = 5; 
	boolean running = true;

	public CyclistSprite(Image s, int w, int h)
	{
		// The sheet is always cut into 55x74 frames, whatever w and h are passed, so the image
		// size must be a multiple of 55 by 74.
		super(s, 55, 74);
		reset();
	} // constructor

	public final void draw(Graphics g, int mapOffset)
	{
		if (!isVisible())
			return;
		// The frame is drawn at its map x shifted by the scroll offset, so x stays in map
		// coordinates.
		Util.drawSprite(g, image, frameX[sequence[frameIndex]],
				frameY[sequence[frameIndex]], frameWidth, frameHeight, x
						- mapOffset, y);
	} // draw

	public final void reset()
	{
		// Speed goes back to 6 on every reset, and because it is static this affects every
		// cyclist.
		speed = 6;
		tick = 0;
		state = 0;
		won = false;
		setVisible(true);
		setSequence(lanes);
		rewind(0);
		setPosition(99, 189);
	} // reset

	public final void update()
	{
		if (!running)
			return;
		switch (state) {
		// State 1 plays the sequence once and holds on the last frame. Example: ticks 3, 6 and 9
		// each move one frame forward.
		case 1:
			// Advance every third tick until the last frame
			if (frameIndex == sequence.length - 1)
				break;
			tick++;
			if (tick % 3 == 0)
				advanceFrame();
			break;
		// State 2 loops the frames and moves right by speed every update.
		case 2:
			advanceFrame();
			// Move forward
			move(speed, 0);
			break;
		}
	} // update

	/**
	 * Once x reaches the stop line for map column mapX, the cyclist is clamped just past it and
	 * frozen in state 3. beaten chooses the idle frames with won left false. Otherwise the slow
	 * frames are used and won is set.
	 */
	public final void placeAt(int mapX, boolean beaten)
	{
		if (getState() == 3)
			return;

		// Already passed?
		if (x >= mapX * Util.screenWidth - 74)
		{
			tick = 0;
			setPosition(mapX * Util.screenWidth - 74 + speed, y);
			setState(3);
			if (beaten)
			{
				won = false;
				setSequence(idleLanes);
			} 
			else
			{
				won = true;			
				setSequence(slowLanes);
			}
		}
	} // placeAt

	public static void slowDown()
	{
		--speed;
		if (speed < 4)
			speed = 4;
	} // slowDown

	public static void speedUp()
	{
		++speed;
		if (speed > 12)
			speed = 12;		
	} // speedUp
} // CyclistSprite
