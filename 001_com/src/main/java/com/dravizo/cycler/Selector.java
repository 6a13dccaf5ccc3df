/*
 * A sliding marker: setType shows it at a fixed start and picks its image column, update moves it
 * right by margin each call, and inHitZone and isPastZone test x against a target that depends on
 * type; reset hides it, while press and release record the outcome.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

public final class Selector extends Sprite
{
	int type;

	static int margin = 10;
	boolean wasHeld;
	boolean wasPressed;
	boolean wasHit;
	boolean isIdle;

	public final void reset()
	{
		wasHeld = false;
		wasPressed = false;
		wasHit = false;
		isIdle = true;
		width = 24;
		height = 16;
		setVisible(false);
		setPosition(69, 277);
	} // reset

	public final void setType(int type)
	{
		this.type = type;

		wasHeld = false;
		wasPressed = false;
		wasHit = false;
		isIdle = true;
		width = 31;
		height = 22;

		setVisible(true);
		setPosition(69, 277);
	} // setType

	public final void draw(Graphics g)
	{
		if (visible)
			Util.drawSprite(g, Util.loadImage("select"), 31 * type, 0,
					width, height, x, y);
	} // draw

	public final void update()
	{
		// Hides it once it is 2 * margin (20) pixels past the right screen edge; it keeps moving
		// afterwards.
		if (x >= Util.screenWidth + (margin << 1))
		{
			setVisible(false);
		}

		// X-velocity
		move(margin, 0);		
	} // update

	public final boolean inHitZone()
	{
		int targetX;

		switch (type)
		{
		case 1:
			targetX = 169;
			break;
		case 2:
			targetX = 188;
			break;
		case 3:
			targetX = 210;
			break;
		default:
			targetX = 146;
			break;
		}

		targetX += margin;

		// Example for type 1: target 169 + 10 = 179, so the hit zone runs from x 169 to 189
		// inclusive.
		return x >= targetX - tolerance && x <= targetX + tolerance;
	} // inHitZone

	private int tolerance = 10;

	public final boolean isPastZone()
	{
		int targetX;

		switch (type)
		{
		case 1:
			targetX = 169;
			break;
		case 2:
			targetX = 188;
			break;
		case 3:
			targetX = 210;
			break;
		default:
			targetX = 146;
			break;
		}

		targetX += margin;

		// Past means at or beyond the zone's right edge, e.g. x >= 189 for type 1, so x 189 counts
		// as both hit and past.
		return x >= targetX + tolerance;
	} // isPastZone

	public final int getLaneX()
	{
		// Example: type 2 gives 145 + 2 * 21 = 187.
		return 145 + type * 21;
	} // getLaneX

	public final void press()
	{
		wasHit = true;
		isIdle = false;
	} // press

	public final void release()
	{
		wasHit = false;
		isIdle = false;
	} // release
}
