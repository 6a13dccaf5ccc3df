/*
 * Base for sprites such as Cursor. Package-visible x, y, width and height let game code read and
 * change them directly, while visibility goes through accessors.
 */
package com.dravizo.cycler;

public class Sprite
{
	int x;
	int y;
	int width;
	int height;
	protected boolean visible;
	
	public final boolean getVisible()
    {
        return this.visible;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }
	
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    // only the horizontal offset is applied
    public final void translate(int xDiff, int yDiff) {
        this.x += xDiff;
    }
	
}
