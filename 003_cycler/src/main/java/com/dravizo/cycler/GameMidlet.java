/*
 * Boots the game. The constructor fills the shared GameSettings (240x320, frame delay 100, key
 * repeat delay 300) before any engine exists. startApp creates the Cleanup engine once, gives it
 * the menu screen, starts its thread and makes it current. The static instance and engine let
 * other classes reach them, so exit and GameScreen's static helpers need startApp to have run
 * first.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Cleanup;
import unnamed.GameSettings;
import unnamed.ImageUtil;
import unnamed.Platform;

public class GameMidlet extends MIDlet
{
	private static GameMidlet instance;

	private static Cleanup engine;
	
	private GameSettings settings = null;

	public GameMidlet()
	{
		Platform.init(1);
		this.instance = this;
		this.settings = GameSettings.getInstance();
		this.settings.setScreenWidth(240);
		this.settings.setScreenHeight( 320);
		this.settings.setFullScreen(false);
		this.settings.setShowFps( false);
		this.settings.setFrameDelay(100);
		this.settings.setDebug(false);
		this.settings.setKeyRepeatDelay( 300);
		this.settings.setOrientation(0);
		this.settings.setImageFormat(ImageUtil.DEFAULT);
	}

	public void startApp()
	{
		// Later startApp calls after a pause reuse the running engine instead of starting a second
		// thread.
		if(this.engine == null)
		{
			this.engine = new Cleanup(this);
			engine.setScreen(new MenuCanvas());
			new Thread(this.engine).start();
		}
		try
		{
			Display display = Display.getDisplay(this);
			display.setCurrent(this.engine);
		}
		catch(Exception exception)
		{
			System.out.println((new StringBuffer()).append("Exception ").append(exception).toString());
		}
	}

	public static void exit()
	{
		instance.destroyApp(false);
		instance.notifyDestroyed();
	}

	public void destroyApp(boolean flag)
	{
	}

	public static Cleanup getEngine()
	{
		return engine;
	}

	public static GameMidlet getInstance()
	{
		return instance;
	}

	protected void pauseApp()
	{
		Display.getDisplay(this).getCurrent();
		if(engine != null)
			engine.setPaused(true);
	}
}
