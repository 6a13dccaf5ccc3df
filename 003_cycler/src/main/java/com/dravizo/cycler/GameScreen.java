/*
 * Base for screens that fake soft-key presses: leftSoftKey and rightSoftKey post key bits 32768
 * and 65536 with a 47x19 rectangle in the bottom-left or bottom-right corner of the configured
 * screen. The static repaint and postEvent forward to the engine held by GameMidlet, so they work
 * only after startApp has created it.
 */
package com.dravizo.cycler;

import unnamed.Cleanup;
import unnamed.GameSettings;
import unnamed.Layer;
import unnamed.Screen;

public abstract class GameScreen implements Screen
{
	private int screenHeight;
	private int screenWidth;
	Helper helper;
	Layer layer;
	public static boolean soundOn = false;

	public GameScreen()
	{
		this.helper = new Helper();
		this.screenWidth = GameSettings.getInstance().getScreenWidth();
		this.screenHeight = GameSettings.getInstance().getScreenHeight();
		GameSettings.getInstance();
		this.layer = new Layer();
	}

	protected static boolean testFlag(int key, int flag)
	{
		return (key & flag) != 0;
	}

	protected final void leftSoftKey()
	{
		this.postEvent(32768, 0, this.screenHeight - 19, 47, 19);
	}

	protected final void rightSoftKey()
	{
		this.postEvent(65536, this.screenWidth - 47, this.screenHeight - 19, 47, 19);
	}

	protected static void repaint()
	{
		Cleanup engine = GameMidlet.getEngine();
		engine.refresh();
	}

	public static void postEvent(int keyBits, int x, int y, int w, int h)
	{
		Cleanup engine = GameMidlet.getEngine();
		engine.postEvent(keyBits, x, y, w, h);
	}

}
