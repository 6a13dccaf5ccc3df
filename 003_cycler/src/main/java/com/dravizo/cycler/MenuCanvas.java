/*
 * Runs the game's menus and non-race screens as a state machine keyed by an integer screen code,
 * and hands codes 9, 10, 11 and 14 to a GameScene for painting and updating. handleKey,
 * handlePointer and update mostly change the code through setScreen. setScreen records the
 * previous code, resets per-screen counters, frees cached images and calls drawSoftKeys, which
 * repaints and re-posts the touch regions for the new screen. paint draws from the same code plus
 * shared counters such as frameCounter and introTick. One int is kept in a record store: it is
 * read into SwimmerTwo.score on construction and written by saveInt.
 */
package com.dravizo.cycler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.Cleanup;
import unnamed.GameSettings;
import unnamed.ImageUtil;
import unnamed.Layer;

public final class MenuCanvas extends GameScreen {
  /**
   * Screen code read by paint, handleKey, update and drawSoftKeys; most changes should go through
   * setScreen so the per-screen setup and touch regions follow.
   */
  private int screen;// 当前界面号
  /**
   * Set by setScreen to the code being left; handleSoundChoice uses it to decide whether the sound
   * screen returns to the in-game menu (12) or the main menu (3).
   */
  private int previousScreen;// 上次界面号
  /**
   * Filled from previousScreen only the first time the in-game sound option is chosen, while it is
   * still 0.
   */
  private int savedScreen;
  private GameScene gameController;
  private int menuIndex;// 当前菜单焦点
  private int helpPage;
  private int gameMenuIndex;// 游戏中菜单焦点
  private int exitMenuIndex;
  private int levelIndex;
  /**
   * Shared animation and timer counter: it times the logo, story and loading screens, grows the
   * focus bar on screens 3 and 12, and jitters the level-select corners, so setScreen or a focus
   * change resets it.
   */
  private int frameCounter = 0;
  private int pending = 0;
  /**
   * One entry per ladder row; paintLadder draws a placeholder for any entry equal to 0.
   */
  private int[] scores = new int[4];// 排行榜成绩
  private boolean exitConfirm = false;
  private boolean returnConfirm = false;
  private boolean fromHelp = false;
  /**
   * Intro animation stage, 0 to 2, used by the default paint branch; setScreen(100) and
   * setScreen(101) reset it together with introTick.
   */
  private int introStage = 0;
  private int introTick = 0;
  /**
   * Left, centre and right images of the intro animation, reloaded every frame by stage and
   * cleared before moving on to the logo screen.
   */
  private Image[] introImages = new Image[3];
  /**
   * Screen size is read once here, so later layouts assume it does not change while this canvas
   * exists.
   */
  private int height = GameSettings.getInstance().getScreenHeight();
  private int width = GameSettings.getInstance().getScreenWidth();

  /**
   * Loads the saved int, creates the game controller that calls back into this canvas, and starts
   * on the startup sound prompt (screen 100).
   */
  public MenuCanvas() {
    super();
    try {
      RecordStore rs = RecordStore.openRecordStore("caaaaycle", true);
      // An empty store has no record 1, so it is closed without reading and SwimmerTwo.score keeps
      // its current value.
      if (rs.getNumRecords() == 0) {
        rs.closeRecordStore();
      } else {
        byte[] temp = rs.getRecord(1);
        rs.closeRecordStore();
        ByteArrayInputStream bais = new ByteArrayInputStream(temp);
        DataInputStream dis = new DataInputStream(bais);
        // Reads the four-byte int that saveInt writes, so both methods must keep the same layout.
        SwimmerTwo.score = dis.readInt();
      }
    } catch (Exception e) {
      // Any store or read error is only printed, and construction goes on to build the game scene.
      e.printStackTrace();
    }
    gameController = new GameScene(this);
    setScreen(100);
  }

  /**
   * Draws the current screen; several branches also advance intro counters as they draw, so the
   * intro runs at the repaint rate.
   */
  public final void paint(Graphics g) {
    switch (screen) {
      case 12:// 游戏中菜单
        // The confirmation replaces the whole in-game menu until handleKey clears returnConfirm.
        if (returnConfirm) {
          g.setColor(0);
          g.fillRect(0, 0, width, height);
          g.setColor(0xffffff);
          g.drawString("返回主菜单？", width >> 1, height >> 1, Graphics.TOP | Graphics.HCENTER);
          g.drawString("确定", 0, height - 8, Graphics.BOTTOM | Graphics.LEFT);
          g.drawString("返回", width, height - 8, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
          g.drawImage(Resources.getImage("menubg"), 0, 0, Graphics.TOP | Graphics.LEFT);
          // Five rows stacked upward by drawMenuItem; the second argument picks the 20-pixel label
          // row in menu1, and gameMenuIndex marks the focused one.
          drawMenuItem(g, 0, 3, gameMenuIndex);
          drawMenuItem(g, 1, 12, gameMenuIndex);
          drawMenuItem(g, 2, 8, gameMenuIndex);
          drawMenuItem(g, 3, 7, gameMenuIndex);
          drawMenuItem(g, 4, 6, gameMenuIndex);
          Resources.drawRegion(g, Resources.getImage("point1"), 0, 24, 20, 20, 4, 296);
        }
        break;
      case 1:// logo
        g.drawImage(Resources.getImage("logo"), 0, 0, Graphics.TOP | Graphics.LEFT);
        break;
      case 17:// 读取中
        g.setColor(192, 231, 255);
        g.fillRect(0, 0, 240, 320);
        // Steps through four 70-pixel frames of person1 starting at x = 210; for example
        // frameCounter 5 gives (3 + 1) * 70 = 280.
        Resources.drawRegion(g, Resources.getImage("person1"), (3 + frameCounter % 4) * 70, 0, 70, 82, 82, 89);
        g.setColor(0, 120, 255);
        Resources.drawRegion(g, Resources.getImage("loading"), 0, 0, 126, 9, 57, 235);
        // The filled part of the bar grows by 10 pixels per update tick until update leaves this
        // screen after frameCounter passes 12.
        Resources.drawRegion(g, Resources.getImage("loading"), 0, 9, 10 * frameCounter, 7, 58, 236);
        break;
      case 14:// 游戏进行中
      case 9:
      case 10:
      case 11:
        gameController.paint(g);
        break;
      case 13:// 剧情
        g.drawImage(Resources.getImage("juqing"), 0, 0, Graphics.TOP | Graphics.LEFT);
        break;
      case 2:// 声音选择框
      case 7:
        paintMusic(g);
        break;
      case 3:// 主菜单
        paintExit(g);
        break;
      case 8:// 游戏模式选择
        paintMenu(g);
        break;
      case 15:// 游戏排行榜
        paintLadder(g);
        break;
      case 4:// 帮助
        g.drawImage(Resources.getImage("bg1"), 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(Resources.getImage("help" + helpPage), 5, 66, Graphics.TOP | Graphics.LEFT);
        if (helpPage != 0) {
          Resources.drawRegion(g, Resources.getImage("point1"), 40, 24, 20, 20, 64, 298);
        }
        if (helpPage != 2) {
          Resources.drawRegion(g, Resources.getImage("point1"), 60, 24, 20, 20, 126, 298);
        }
        Resources.drawRegion(g, Resources.getImage("point1"), 20, 24, 20, 20, 213, 298);
        break;
      case 5:// 关于
        g.drawImage(Resources.getImage("about"), 0, 0, Graphics.TOP | Graphics.LEFT);
        Resources.drawRegion(g, Resources.getImage("point1"), 20, 24, 20, 20, 213, 298);
        break;
      case 16:// 关卡选择
        paintLevelSelect(g);
        break;
      case 18:
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setFont(GameSettings.getInstance().getFont());
        g.setColor(0xffffff);
        layer.paint(g);
        g.drawString("确定", 0, height - 8, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", width, height - 8, Graphics.BOTTOM | Graphics.RIGHT);
        break;
      case 19:
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        ImageUtil.drawImage(g, ImageUtil.loadImage("/bbx/last.png"), width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        g.setFont(GameSettings.getInstance().getFont());
        g.setColor(0xffffff);
        layer.paint(g);
        g.drawString("确定", 0, height - 8, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("退出", width, height - 8, Graphics.BOTTOM | Graphics.RIGHT);
        break;
      case 100:
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        ImageUtil.drawImage(g, ImageUtil.loadImage("/bbx/gamelogo.png"), width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        // The prompt image stays hidden for the first ten repaints, and handleKey ignores the
        // answer keys until introTick reaches 10.
        if (introTick < 10) {
          introTick += 1;
          break;
        }
        ImageUtil.drawImage(g, ImageUtil.loadImage("/bbx/soundask.png"), 0, height, Graphics.BOTTOM | Graphics.LEFT);
        break;
      // Reached for code 101 and any other code without a branch; plays three stages of 10, 25 and
      // 10 repaints before switching to the logo screen.
      default:// 开场标志动画
        ImageUtil.drawImage(g, ImageUtil.loadImage("/bbx/bg.png"), 0, 0, 0);
        switch (introStage) {
          case 0:
            introImages[0] = ImageUtil.loadImage("/bbx/logo2.png");
            introImages[1] = ImageUtil.loadImage("/bbx/logo0.png");
            introImages[2] = ImageUtil.loadImage("/bbx/logo1.png");
            introTick += 1;
            // On the tenth repaint of stage 0 all three slots switch to the same image for the
            // start of stage 1.
            if (introTick == 10) {
              introStage += 1;
              introTick = 0;
              introImages[0] = ImageUtil.loadImage("/bbx/logo50.png");
              introImages[1] = ImageUtil.loadImage("/bbx/logo50.png");
              introImages[2] = ImageUtil.loadImage("/bbx/logo50.png");
            }
            break;
          case 1:
            // The left slot flickers between two frames by the parity of introTick and settles
            // after tick 15, the centre one after tick 20, and the right one keeps flickering
            // until the stage ends at 25.
            introImages[0] = introTick > 15 ? ImageUtil.loadImage("/bbx/logo4.png") : ImageUtil.loadImage("/bbx/logo5" + ((introTick % 2) + 1) + ".png");
            introImages[1] = introTick > 20 ? ImageUtil.loadImage("/bbx/logo2.png") : ImageUtil.loadImage("/bbx/logo5" + (((introTick + 1) % 2) + 1) + ".png");
            introImages[2] = ImageUtil.loadImage("/bbx/logo5" + ((introTick % 2) + 1) + ".png");
            introTick += 1;
            if (introTick == 25) {
              introStage += 1;
              introTick = 0;
            }
            break;
          case 2:
            introImages[0] = ImageUtil.loadImage("/bbx/logo4.png");
            introImages[1] = ImageUtil.loadImage("/bbx/logo2.png");
            introImages[2] = ImageUtil.loadImage("/bbx/logo3.png");
            introTick += 1;
            if (introTick == 10) {
              // Frees the intro images before the logo screen; the return skips the draw below
              // because the slots are now null.
              ImageUtil.clearCache();
              introImages[0] = null;
              introImages[1] = null;
              introImages[2] = null;
              System.gc();
              setScreen(1);
              return;
            }
            break;
        }
        // The three images are centred 71 pixels apart around the screen centre.
        ImageUtil.drawImage(g, introImages[0], (width >> 1) - 71, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        ImageUtil.drawImage(g, introImages[1], (width >> 1), height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        ImageUtil.drawImage(g, introImages[2], (width >> 1) + 71, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        break;
    }
  }

  /**
   * 绘制排行榜界面
   * 
   * @param g
   *            图形上下文
   */
  private void paintLadder(Graphics g) {
    g.drawImage(Resources.getImage("ladder"), 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setColor(0xeeff2b);
    for (int i = 0; i < scores.length; i++) {
      // Rows are 65 pixels apart: row 0 at y 71 and row 3 at y 266, with the label strip taken
      // from 14-pixel rows of gametype3.
      int y = 71 + i * 65;
      int x = 31;
      Resources.drawRegion(g, Resources.getImage("gametype3"), 0, i * 14, 63, 14, x, y);
      if (scores[i] == 0) {
        g.drawString("无成绩", 156, y - 3, Graphics.TOP | Graphics.LEFT);
      } else {
        // Splits the stored value into its tens part and its last digit plus one; for example 125
        // is drawn as "12秒6".
        g.drawString(scores[i] / 10 + "秒" + (scores[i] % 10 + 1),
             156, y - 3, Graphics.TOP | Graphics.LEFT);
      }
    }
    Resources.drawRegion(g, Resources.getImage("point1"), 20, 24, 20, 20, 213, 298);
  }

  /**
   * 绘制关卡选择界面
   * 
   * @param g
   *            图形上下文
   */
  private void paintLevelSelect(Graphics g) {
    g.drawImage(Resources.getImage("gametype2"), 0, 0, Graphics.TOP | Graphics.LEFT);
    // Draws tiles 1 to 3 of a two-column grid, with column i % 2 and row i / 2; for example i = 3
    // takes source (90, 69) and is drawn at (133, 182).
    for (int i = 1; i < 4; i++) {
      Resources
           .drawRegion(g, Resources.getImage("gametype1"), i % 2 * 90, i / 2 * 69, 90, 69, 18 + i % 2 * 115, 66 + i / 2
                   * 116);
    }
    // Top-left corner bracket of the focused tile, pulled up and left by frameCounter % 3, so it
    // moves by 0 to 2 pixels as the counter runs.
    Resources.drawRegion(g, Resources.getImage("gameselect"), 0, 0, 16, 16, 5 + levelIndex % 2 * 115 - frameCounter % 3,
            53 + levelIndex / 2 * 116 - frameCounter % 3);
    // Bottom-right bracket, offset 100 and 79 pixels from the top-left one and pushed out by the
    // same jitter, so the pair pulses around the focused tile.
    Resources.drawRegion(g, Resources.getImage("gameselect"), 16, 0, 16, 16, 105 + levelIndex % 2 * 115 + frameCounter
                                                                                        % 3, 132 + levelIndex
                                                                                                   / 2
                                                                                                   * 116
                                                                                                + frameCounter
                                                                                                % 3);
    Resources.drawRegion(g, Resources.getImage("point1"), 20, 24, 20, 20, 213, 298);// 返回
  }

  /**
   * 绘制主菜单及退出确认界面
   * 
   * @param g
   *            图形上下文
   */
  private void paintExit(Graphics g) {
    // Set and cleared only by handleKey on screen 3; while true the menu is replaced by a black
    // yes/no page.
    if (exitConfirm) {
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      g.setColor(0xffffff);
      g.drawString("确定退出？", width >> 1, height >> 1, Graphics.TOP | Graphics.HCENTER);
      g.drawString("确定", 0, height - 8, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("返回", width, height - 8, Graphics.BOTTOM | Graphics.RIGHT);
    } else {
      g.drawImage(Resources.getImage("menubg"), 0, 0, Graphics.TOP | Graphics.LEFT);
      ImageUtil.drawImage(g, ImageUtil.loadImage("/tuichu.png"), width - 1, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
      // Five rows 39 pixels apart starting at y 69, the same geometry drawSoftKeys posts as touch
      // regions for this screen.
      for (int i = 0; i < 5; i++) {
        if (i == exitMenuIndex) {
          // 选中项的底图宽度随帧展开
          int barWidth = 0;
          // Widens the focus bar over four ticks; update clamps frameCounter at 3, so the bar
          // stops at 187 pixels, and any other value would leave it at 0.
          switch (frameCounter) {
            case 0:
              barWidth = 11;
              break;
            case 1:
              barWidth = 45;
              break;
            case 2:
              barWidth = 99;
              break;
            case 3:
              barWidth = 187;
              break;
          }
          Resources.drawRegion(g, Resources.getImage("menu2"), 0, 0, barWidth, 35, 0, 69 + i * 39);
          // The 5-pixel end cap is drawn at x = barWidth, so it always follows the current bar width.
          Resources.drawRegion(g, Resources.getImage("menu2"), 187, 0, 5, 35, barWidth, 69 + i * 39);
          // The label row is chosen by exitMenuIndex and offset 8 pixels down inside the 35-pixel
          // bar.
          Resources.drawRegion(g, Resources.getImage("menu1"), 0, exitMenuIndex * 20, 110, 20, 41, 69 + i * 39 + 8);
        } else {
          // Unfocused rows draw only the 8-pixel left and right pieces of the bar, placed side by
          // side.
          Resources.drawRegion(g, Resources.getImage("menu2"), 0, 0, 8, 35, 0, 69 + i * 39);
          Resources.drawRegion(g, Resources.getImage("menu2"), 184, 0, 8, 35, 8, 69 + i * 39);
        }
      }
    }
  }

  /**
   * 绘制声音开关界面
   * 
   * @param g
   *            图形上下文
   */
  private static void paintMusic(Graphics g) {
    g.drawImage(Resources.getImage("music"), 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * 绘制游戏模式选择菜单
   * 
   * @param g
   *            图形上下文
   */
  private void paintMenu(Graphics g) {
    g.drawImage(Resources.getImage("menubg"), 0, 0, Graphics.TOP | Graphics.LEFT);
    for (int i = 0; i < 4; i++) {
      // Row order i shows label 12 - i, so order 0 (the bottom row) uses label 12 and order 3 uses
      // label 9.
      drawMenuItem(g, i, 12 - i, menuIndex);
    }
    Resources.drawRegion(g, Resources.getImage("point1"), 0, 24, 20, 20, 4, 296);
  }

  /**
   * 绘制菜单项
   * 
   * @param g
   *            图形上下文
   * @param order
   *            顺序
   * @param index
   *            图片索引
   * @param selectedIndex
   *            选中项索引
   */
  private static void drawMenuItem(Graphics g, int order, int index, int selectedIndex) {
    // Each order moves the row 38 pixels up and 12 pixels right; for example order 2 sits at y
    // 183, with the focused bar at x 46 and 199 pixels wide.
    if (selectedIndex == order) {
      // The focused row takes its bar from x 227 of menu2 and its label from the second 110-pixel
      // column of menu1, and it is drawn 4 pixels further left and narrower than an unfocused row.
      Resources.drawRegion(g, Resources.getImage("menu2"), 227, 0, 223 - order * 12, 35, 22 + order * 12, 259
                                                                                            - order * 38);
      Resources.drawRegion(g, Resources.getImage("menu1"), 110, index * 20, 110, 20, 58 + order * 12, 266 - order * 38);
    } else {
      Resources.drawRegion(g, Resources.getImage("menu2"), 0, 0, 227 - order * 12, 35, 18 + order * 12, 259 - order * 38);
      Resources.drawRegion(g, Resources.getImage("menu1"), 0, index * 20, 110, 20, 56 + order * 12, 266 - order * 38);
    }
  }

  public final void setScreen(int screen) {
    // Recorded before the switch so the screen just left is known even when the new code has no
    // setup of its own.
    this.previousScreen = this.screen;
    this.screen = screen;
    // Entering 10 keeps the image cache, so images already loaded stay in memory; every other code
    // clears it and requests a collection.
    if (screen != 10) {
      ImageUtil.clearCache();
      System.gc();
    }
    switch (screen) {
      case 1:// logo
        frameCounter = 0;
        if (soundOn) {
          helper.play("/game.mid", -1);
        }
        break;
      case 4:// 帮助
        break;
      case 8:// 游戏模式选择
        // Index 0 is the return-to-main-menu row, so arriving with focus there moves it to row 3.
        if (menuIndex == 0) {
          menuIndex = 3;
        }
        if (soundOn) {
          helper.play("/game.mid", -1);
        }
        break;
      case 12:// 游戏中菜单
        frameCounter = 0;
        // Focus starts on row 4, the continue-game item.
        gameMenuIndex = 4;
        break;
      case 7:// 声音开关
        helper.stop();
        break;
      case 14:// 游戏进行中
      case 9:
      case 10:
      case 11:
        gameController.start();
        break;
      case 3:// 主菜单
        if (soundOn) {
          helper.play("/game.mid", -1);
        }
        frameCounter = 0;
        break;
      case 13:// 剧情
        frameCounter = 0;
        break;
      case 19:
        // Screens 18 and 19 share one lazily created Layer; each entry replaces its text, placed
        // 10 pixels in from the left at one third of the height, and sized width - 20 by half the
        // height.
        if (layer == null) {
          layer = new Layer();
        }
        layer.setText("更多精彩游戏\n尽在游戏频道\nwap.games.example",
            Font.getDefaultFont(), 10, height / 3, width - 20, height / 2, 0);
        layer.setColor(0xffffff);
        layer.setAlignment(2);
        break;
      case 18:
        if (layer == null) {
          layer = new Layer();
        }
        layer.setText("您确定访问游戏频道并退出游戏吗？",
            Font.getDefaultFont(), 10, height / 3, width - 20, height / 2, 0);
        layer.setColor(0xffffff);
        layer.setAlignment(2);
        break;
      case 100:
      case 101:
        introStage = 0;
        introTick = 0;
        break;
      // Covers screens with no setup of their own, such as 16 and 17, so their timers start from
      // zero.
      default:
        frameCounter = 0;
        break;
    }
    // Always last, so the repaint and touch regions match the state set above.
    drawSoftKeys();
  }

  /**
   * Stores one int as four big-endian bytes in record 1, overwriting it when any record exists and
   * adding it otherwise; errors are printed and the store is closed in every case.
   */
  public static void saveInt(int score) {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("caaaaycle", true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeInt(score);
      byte[] outBytes = baos.toByteArray();
      if (rs.getNumRecords() != 0) {
        rs.setRecord(1, outBytes, 0, outBytes.length);
      } else {
        rs.addRecord(outBytes, 0, outBytes.length);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (rs != null) {
        try {
          rs.closeRecordStore();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public final int getScreen() {
    return screen;
  }

  /**
   * Handles a key event given as a bit set tested with testFlag; on screens 3, 8 and 12 the 5140
   * flags move focus toward the top of the screen and the 10560 flags toward the bottom, whatever
   * way the index changes.
   */
  public final void handleKey(int i) {
    switch (screen) {
      case 3:// 主菜单
        if (exitConfirm) {
          // In this dialog the 32768 flag accepts and goes to the channel page (19), while 65536
          // only closes the dialog.
          if (GameScreen.testFlag(i, 32768)) {
            exitConfirm = false;
            setScreen(19);
          } else if (GameScreen.testFlag(i, 65536)) {
            exitConfirm = false;
          }
          break;
        }
        // Rows are drawn downward from index 0, so moving up means a lower index, wrapping from 0
        // to 4.
        if (GameScreen.testFlag(i, 5140)) {
          frameCounter = 0;
          exitMenuIndex -= 1;
          if (exitMenuIndex < 0) {
            exitMenuIndex = 4;
          }
        } else if (GameScreen.testFlag(i, 10560)) {
          frameCounter = 0;
          exitMenuIndex += 1;
          if (exitMenuIndex > 4) {
            exitMenuIndex = 0;
          }
        } else if (GameScreen.testFlag(i, 49184)) {
          switch (exitMenuIndex) {
            case 0:
              setScreen(13);// 剧情
              break;
            case 1:
              openWebsite();// 游戏频道
              break;
            case 2:
              setScreen(7);
              break;
            case 3:
              setScreen(4);
              break;
            case 4:
              setScreen(5);
              break;
            default:
              break;
          }
        } else if (GameScreen.testFlag(i, 65536)) {
          // The 65536 flag on the plain menu opens the exit confirmation instead of leaving
          // directly.
          exitConfirm = true;
        }
        break;
      case 4:// 帮助
        if (GameScreen.testFlag(i, 5140)) {
          helpPage -= 1;
          if (helpPage < 0) {
            helpPage = 0;
          }
        } else if (GameScreen.testFlag(i, 10560)) {
          helpPage += 1;
          // Pages run from 0 to 2, matching images help0 to help2 and the arrows paint hides on
          // the first and last page.
          if (helpPage > 1) {
            helpPage = 2;
          }
        } else if (GameScreen.testFlag(i, 65536)) {
          // Help opened from the in-game menu returns there and clears the flag, so a later visit
          // from the main menu goes back to 3.
          if (fromHelp) {
            fromHelp = false;
            setScreen(12);
          } else {
            setScreen(3);
          }
        }
        break;
      case 12:// 游戏中菜单
        if (returnConfirm) {
          if (GameScreen.testFlag(i, 32768)) {
            returnConfirm = false;
            setScreen(3);
          } else if (GameScreen.testFlag(i, 65536)) {
            returnConfirm = false;
          }
          break;
        }
        // drawMenuItem stacks rows upward, so moving down means a lower index, the reverse of
        // screen 3, wrapping from 0 to 4.
        if (GameScreen.testFlag(i, 10560)) {
          frameCounter = 0;
          gameMenuIndex -= 1;
          if (gameMenuIndex < 0) {
            gameMenuIndex = 4;
          }
        } else if (GameScreen.testFlag(i, 5140)) {
          frameCounter = 0;
          gameMenuIndex += 1;
          if (gameMenuIndex > 4) {
            gameMenuIndex = 0;
          }
        } else if (GameScreen.testFlag(i, 49184)) {
          switch (gameMenuIndex) {
            case 0:// 游戏帮助
              fromHelp = true;
              setScreen(4);
              break;
            case 1:// 返回主菜单
              returnConfirm = true;
              break;
            case 2:// 剧情
              setScreen(13);
              break;
            case 3:// 声音
              // Remembers the screen only once, while savedScreen is still 0.
              if (savedScreen == 0) {
                savedScreen = previousScreen;
              }
              // Leaving 12 for 2 makes previousScreen 12, which handleSoundChoice uses to come
              // back here.
              setScreen(2);
              break;
            case 4:// 继续游戏
              // Shifts the start time by the length of the pause so the time elapsed before
              // pressTime is kept; for example startTime 1000, pressTime 5000 and now 9000 give a
              // new startTime of 5000, still 4000 ms elapsed.
              gameController.startTime = (System.currentTimeMillis() -
                  (gameController.pressTime - gameController.startTime));
              ImageUtil.clearCache();
              // Assigned directly instead of through setScreen, so onEnter is not called again and
              // previousScreen is kept; drawSoftKeys then swaps the menu's touch regions for the race's.
              screen = gameController.prevState;
              drawSoftKeys();
              break;
          }
        }
        break;
      case 13:
        break;
      case 8:// 游戏模式选择
        if (GameScreen.testFlag(i, 5140)) {
          menuIndex += 1;
          if (menuIndex > 3) {
            menuIndex = 0;
          }
        } else if (GameScreen.testFlag(i, 10560)) {
          menuIndex -= 1;
          if (menuIndex < 0) {
            menuIndex = 3;
          }
        } else if (GameScreen.testFlag(i, 49184)) {
          switch (menuIndex) {
            case 0:// 返回主菜单
              setScreen(3);
              break;
            case 1:
            case 2:
            case 3:// 开始游戏
              // Rows 1 to 3 are passed straight on as the level number before entering the race
              // screen 9.
              gameController.setLevel(menuIndex);
              setScreen(9);
              break;
          }
        }
        break;
      case 5:// 关于
        if (GameScreen.testFlag(i, 65536)) {
          setScreen(3);
        }
        break;
      case 15:// 排行榜
        if (GameScreen.testFlag(i, 65536)) {
          setScreen(3);
        }
        break;
      case 16:// 关卡选择
        if (GameScreen.testFlag(i, 65536)) {
          setScreen(3);
          break;
        }
        if (GameScreen.testFlag(i, 5140)) {
          levelIndex -= 1;
          if (levelIndex < 0) {
            levelIndex = 0;
          }
        } else if (GameScreen.testFlag(i, 10560)) {
          levelIndex -= 1;
          if (levelIndex < 0) {
            levelIndex = 0;
          }
        } else if (GameScreen.testFlag(i, 81952)) {
          // The 81952 flags start loading from this screen; setScreen(17) resets frameCounter, so
          // the loading bar starts empty.
          setScreen(17);// 读取中
        }
        break;
      case 2:// 声音开关
      case 7:
        handleSoundChoice(i);
        break;
      case 18:
        if (GameScreen.testFlag(i, 32768)) {
          openWebsite();
        } else if (GameScreen.testFlag(i, 65536)) {
          setScreen(3);
        }
        break;
      case 19:
        if (GameScreen.testFlag(i, 32768)) {
          openWebsite();
        } else if (GameScreen.testFlag(i, 65536)) {
          // Stops sound and runs the cleanup without opening the channel.
          helper.close();
          Cleanup.execute();
        }
        break;
      case 9:// 游戏进行中
      case 10:
      case 11:
        gameController.onKey(i);
        break;
      case 100:
        // The yes/no keys only count once paint has shown the prompt; either answer sets soundOn
        // and moves to the intro animation (101).
        if (introTick >= 10) {// 提示已显示
          if (GameScreen.testFlag(i, 32768)) {
            GameScreen.soundOn = true;
            helper.play("/bbx/sound1.mid", 1);
            setScreen(101);
          }
          else if (GameScreen.testFlag(i, 65536)) {
            GameScreen.soundOn = false;
            setScreen(101);
          }
        }
      default:
        break;
    }
  }

  /**
   * Applies a sound choice: the 32768 flag turns sound on and 65536 turns it off, then the screen
   * returns to the in-game menu if that is where it came from, otherwise to the main menu.
   */
  private void handleSoundChoice(int i) {
    if (GameScreen.testFlag(i, 32768)) {
      soundOn = true;
      if (previousScreen == 12) {
        // Music restarts only when going back to a running game; from the main-menu path it is
        // stopped and setScreen(3) restarts it when soundOn is set.
        helper.play("/game.mid", -1);
        setScreen(12);
      } else {
        helper.stop();
        setScreen(3);
      }
    } else if (GameScreen.testFlag(i, 65536)) {
      helper.stop();
      soundOn = false;
      if (previousScreen == 12) {
        setScreen(12);
      } else {
        setScreen(3);
      }
    }
  }

  /**
   * Returns false when a touch was consumed here and true otherwise. index is used directly as the
   * focus index, so callers must pass a value within the menu range.
   */
  public final boolean handlePointer(int action, int index) {
    switch (screen) {
      case 8:
        // 524288 is the code drawSoftKeys posts over unfocused rows, so a tap moves focus there,
        // and drawSoftKeys re-posts the tapped row with the focused-row code 16384.
        if (action == 524288) {
          frameCounter = 0;
          menuIndex = index;
          drawSoftKeys();
          return false;
        }
        break;
      case 12:
        if (action == 524288) {
          frameCounter = 0;
          gameMenuIndex = index;
          drawSoftKeys();
          return false;
        }
        break;
      case 3:
        if (action == 524288) {
          frameCounter = 0;
          exitMenuIndex = index;
          drawSoftKeys();
          return false;
        }
        break;
      case 16:
        // 32 is the region drawSoftKeys posts over the first tile on screen 16; a tap there
        // focuses it, and a tap on the tile already focused is passed on by returning true.
        if (action == 32) {
          if (levelIndex != 0) {
            levelIndex = 0;
            drawSoftKeys();
            return false;
          }
        }
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Advances one tick of the current screen: counts down the timed screens, clamps the menu bar
   * animation, and forwards race ticks to the game controller.
   */
  public final void update() {
    switch (screen) {
      case 1:// logo
        // The logo stays for 21 ticks before the main menu.
        if (++frameCounter > 20) {
          frameCounter = 0;
          setScreen(3);
        }
        break;
      case 3:// 主菜单
        // Stops at 3, the last of the four bar widths in paintExit.
        if (++frameCounter > 3) {
          frameCounter = 3;
        }
        break;
      case 12:// 游戏中菜单
        if (++frameCounter > 3) {
          frameCounter = 3;
        }
        break;
      case 13:// 剧情
        // The story screen lasts 31 ticks and then opens mode selection.
        if (++frameCounter > 30) {
          frameCounter = 0;
          setScreen(8);
        }
        break;
      case 9:// 游戏进行中
      case 10:
      case 11:
      case 14:
        gameController.update();
        break;
      case 16:// 关卡选择
        // Left unbounded because paintLevelSelect only uses it modulo 3.
        frameCounter += 1;
        break;
      case 17:// 读取中
        // After 13 ticks loading moves on to the story screen and, if sound is on, starts the game
        // music.
        if (++frameCounter > 12) {
          setScreen(13);
          if (soundOn) {
            soundOn = true;
            helper.play("/game.mid", -1);
          }
        }
        break;
    }
  }

  /**
   * Repaints and then posts touch regions for the current screen as (code, x, y, width, height);
   * the areas must match what paint draws, and 1 and 13 post nothing.
   */
  public final void drawSoftKeys() {
    repaint();
    switch (screen) {
      case 1:// logo
        return;
      case 3:// 主菜单
        if (exitConfirm) {
          leftSoftKey();
          rightSoftKey();
          break;
        }
        // Same 39-pixel row spacing and 35-pixel height that paintExit uses, so each region covers
        // one drawn row.
        int y = 69;
        for (int i = 0; i < 5; i++) {
          if (i == exitMenuIndex) {
            postEvent(16384, 0, y, 200, 35);
          } else {
            postEvent(524288, 0, y, 200, 35);
          }
          y += 39;
        }
        rightSoftKey();
        break;
      case 7:// 声音开关
        postEvent(4112, 60, 110, 30, 22);
        postEvent(8256, 160, 110, 30, 22);
        postEvent(4112, 60, 208, 30, 22);
        postEvent(8256, 160, 208, 30, 22);
        leftSoftKey();
        rightSoftKey();
        break;
      case 2:// 声音开关
        leftSoftKey();
        rightSoftKey();
        break;
      case 12:// 游戏中菜单
        // Starts at the bottom row and goes up 38 pixels per row, following drawMenuItem's layout
        // for the five in-game items.
        y = 260;
        for (int i = 0; i < 5; i++) {
          if (i == gameMenuIndex) {
            postEvent(16384, 45, y, 200, 30);
          } else {
            postEvent(524288, 45, y, 200, 30);
          }
          y -= 38;
        }
        leftSoftKey();
        rightSoftKey();
        break;
      case 16:// 关卡选择
        // Posts only the first tile's region and then falls through to add the soft keys shared
        // with screen 15.
        postEvent(32, 18, 66, 91, 69);
      case 15:
        leftSoftKey();
        rightSoftKey();
        break;
      case 13:// 剧情
        return;
      case 9:// 游戏进行中
      case 10:
      case 11:
        // Four 21-pixel regions side by side from x 150 and a 45-pixel square at the bottom left,
        // posted with the flag codes that handleKey checks.
        postEvent(4112, 150, 275 - 2, 21, 30);
        postEvent(8256, 172, 275 - 2, 21, 30);
        postEvent(2304, 194, 275 - 2, 21, 30);
        postEvent(1028, 216, 275 - 2, 21, 30);
        postEvent(32768, 0, 275, 45, 45);
        break;
      case 4:// 帮助
        postEvent(4112, width / 2 - 50, height - 30, 30, 30);
        postEvent(8256, width / 2 + 30 - 20, height - 30, 30, 30);
        leftSoftKey();
        rightSoftKey();
        break;
      case 5:// 关于
      case 18:
      case 19:
        leftSoftKey();
        rightSoftKey();
        break;
      case 8:// 游戏模式选择
        if (exitConfirm) {
          leftSoftKey();
          rightSoftKey();
          break;
        }
        y = 260;
        // One region per mode row; the focused row gets 16384 and the others 524288, which
        // handlePointer turns into focus changes.
        for (int i = 0; i < 4; i++) {
          if (i == menuIndex) {
            postEvent(16384, 45, y, 200, 30);
          } else {
            postEvent(524288, 45, y, 200, 30);
          }
          y -= 39;
        }
        leftSoftKey();
        break;
      default:
        leftSoftKey();
        rightSoftKey();
    }
  }

  /**
   * Asks the platform to open the channel page and then closes sound and exits in the finally
   * block, so the game ends even when the request fails.
   */
  private void openWebsite() {
    try {
      GameMidlet.getInstance().platformRequest("http://games.example");
    } catch (ConnectionNotFoundException sme) {
      sme.printStackTrace();
    } finally {
      helper.close();
      GameMidlet.exit();
      Cleanup.execute();
    }
  }

  /**
   * Pauses sound when hidden and resumes it when shown; on race screens 9 and 10 the hidden time
   * is taken out of the race timer, in the same way as continuing from the in-game menu.
   */
  public final void onVisibilityChanged(boolean visible) {
    if (!visible) {
      helper.pause();
      // 记录游戏暂停时刻
      if (screen == 10 || screen == 9) {
        gameController.pressTime = System.currentTimeMillis();
      }
    } else {
      helper.resume();
      // 扣除暂停时长
      if (screen == 10 || screen == 9) {
        gameController.startTime = (System.currentTimeMillis() -
            (gameController.pressTime - gameController.startTime));
      }
    }
    drawSoftKeys();
  }
}
