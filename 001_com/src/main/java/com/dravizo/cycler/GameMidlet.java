/*
 * Serves as the MIDlet entry point. The constructor fills the shared Settings object with screen
 * size, sound, volume, splash time, about and help text and font. The first startApp builds one
 * GameCanvas running a GameScreen on its own thread and shows it. A static instance lets exitGame
 * end the application from any class, and pauseApp puts a started canvas into prompt mode.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.Settings;

public class GameMidlet
  extends MIDlet
{
  private static GameCanvas gameCanvas;

  private static GameMidlet instance;

  private Settings config = null;

  public GameMidlet()
  {
    Logger.setLogLevel(1);

    // Set first so getInstance and exitGame work once a constructor has run; they use whichever
    // instance was built last.
    instance = this;

    this.config = Settings.getInstance();
    this.config.setScreenWidth(240);
    this.config.setScreenHeight(320);

    this.config.setFullScreen(false);
    this.config.setSoundEnabled(true);

    this.config.setVolume(100);

    this.config.setVibrationEnabled(false);
    this.config.setSplashDuration(300);

    this.config.setAboutText("游戏名称：超级田径大奖赛2011\n运营公司：样例游戏工作室\n客服电话：000-0000000\n客服邮箱：support@game.example");

    this.config.setHelpText("这是一款关于田径赛跑的游戏，游戏的操作集中体现在按键时机的把握上。\n关于操作：\n屏幕下方会随机出现各种方向的箭头，箭头只有在移动到相对应的按键槽时按中，角色才会加速或者进行运动动作。\n关于按键：\n2键或向上键：上\n8键或向下键：下\n6键或向右键：右\n4键或向左键：左\n5键/中键：确定\n左软键：菜单\n右软键：返回/退出");

    this.config.setDefaultSelection(0);

    this.config.setFont(ImageLoader.defaultFont);
  }

  protected void pauseApp()
  {
    Display display = Display.getDisplay(this);

    display.getCurrent();

    if (gameCanvas != null)
      gameCanvas.setPromptMode(true);
  }

  public void startApp()
  {
    // Built only once, so a later startApp just shows the same canvas again and the running game
    // thread keeps its state.
    if (gameCanvas == null)
    {
      gameCanvas = new GameCanvas(this);

      GameCanvas.setScene(new GameScreen());

      new Thread(gameCanvas).start();
    }

    try
    {
      Display.getDisplay(this).setCurrent(gameCanvas);
    }
    catch (Exception exception)
    {
      System.out.println("Exception " + exception);
    }
  }

  public void destroyApp(boolean flag)
  {
  }

  public static void exitGame()
  {
    instance.destroyApp(true);

    instance.notifyDestroyed();
  }

  public static GameMidlet getInstance()
  {
    return instance;
  }
}
