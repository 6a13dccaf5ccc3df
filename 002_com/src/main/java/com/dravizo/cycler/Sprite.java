/*
 * Base for positioned objects: x, y, size and a visibility flag; setPosition places the object
 * absolutely, while move adds a delta to x.
 */
package com.dravizo.cycler;

public class Sprite
{
	int x;
	int y;
	int width;
	int height;	
	
	protected boolean visible; // Is the Sprite being rendered for this cycle?
	
	public final boolean isVisible()
	{
		return visible;
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public final void move(int xDelta, int yDelta)
	{
		this.x += xDelta;
		this.y = y;
	}
}
