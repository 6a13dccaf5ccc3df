/*
 * Runs the whole front end of a small MIDP game on one canvas, keyed by the integer screenId. A
 * background thread in run advances per-screen counters, repaints about every 100 ms and hands
 * gameplay frames to GameScreen. paint draws according to screenId, and keyPressed moves between
 * screens through setScreen, which records the previous screen and does per-screen setup.
 * screenId, prevScreenId, tick, the menu indices and musicOn are shared by those four methods.
 * Progress (unlockedLevels and four scores) is read from the "cycle" record store at construction
 * by loadRecord and written by saveRecord, while hideNotify and setPaused stop music and freeze
 * the game timer.
 */
package com.dravizo.cycler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.gm2010;

/**
 * Implements Runnable so the canvas itself is the body of its frame thread, and all state below is
 * shared between that thread and the key-event thread.
 */
public class CyclerCanvas extends Canvas implements Runnable {
    private Cycler app;
    /**
     * Selects the branch taken in paint, keyPressed, run and setScreen. It normally changes only
     * through setScreen; resuming from the in-game menu assigns it directly.
     */
    private int screenId;
    /**
     * Holds the screen active before the last setScreen call. The sound and options screens use it
     * to return to screen 12 when they were opened from the in-game menu.
     */
    private int prevScreenId;
    /**
     * Filled from prevScreenId only while it is still 0, when the in-game menu opens screen 2.
     */
    private int savedScreenId;
    /**
     * Target frame length in milliseconds; run sleeps for whatever part of it the frame did not
     * use.
     */
    private static int frameDelay = 100;
    /**
     * Loop condition of run; once it is false the thread releases sound and exits the application.
     */
    private boolean running;
    private Thread thread;
    private GameScreen gameScreen;
    /**
     * Package-visible music switch, toggled on screens 2 and 7 and consulted by setScreen, run and
     * setPaused before any track is started.
     */
    boolean musicOn = false;
    SoundPlayer sound;
    /**
     * Help page number, clamped to 0..1 by keyPressed and appended to "help" to name the page
     * image.
     */
    private int helpPage;
    private int menuIndex;
    private int mainIndex;
    private int levelIndex;
    private int optionIndex;
    private int difficulty;
    /**
     * Per-screen frame counter whose meaning depends on the screen: logo timing on screen 1, menu
     * slide-in frames 0..3, cursor wobble on level select and loading progress on screen 17.
     * setScreen and menu movement reset it.
     */
    private int tick = 0;
    /**
     * Highest selectable level index. Levels above it are covered on the select screen, and
     * selection wraps at it. Persisted as the first int of the record.
     */
    int unlockedLevels = 0;
    /**
     * Four per-level results in tenths, where 0 means no result yet. Persisted after
     * unlockedLevels in index order.
     */
    int[] scores = new int[4];
    private boolean paused = false;
    private boolean exitConfirm = false;
    private boolean backConfirm = false;
    private boolean returnToMenu = false;
    private byte reserved = 0;
    private int unusedCounter = 0;
    /**
     * Fixed logical size (176 x 208) used by most drawing instead of getWidth and getHeight; only
     * the pause overlay uses the real canvas size.
     */
    private int screenHeight = 208;
    private int screenWidth = 176;
    private TextBox textBox;

    /**
     * Loads saved progress, creates the game screen and the sound player, and enters screen 1 (the
     * logo sequence).
     */
    public CyclerCanvas(Cycler app) {
        super();
        this.app = app;
        // Full-screen mode lets the fixed 176 x 208 layout start at the top-left corner of the
        // display.
        this.setFullScreenMode(true);
        this.loadRecord();
        this.gameScreen = new GameScreen(this);
        this.sound = new SoundPlayer();
        this.setScreen(1);
        this.running = true;
        this.thread = new Thread(this);
        // The thread starts last, so run never sees gameScreen or sound unset.
        this.thread.start();
    }

    /**
     * Draws in order of precedence: the pause overlay first, then the exit confirmation, then the
     * current screen.
     */
    protected final void paint(Graphics gfx) {
        // The pause overlay is red text on black over the real canvas size; any mapped key other
        // than 0 clears it in keyPressed.
        if(this.paused) {
            gfx.setColor(0);
            gfx.fillRect(0, 0, this.getWidth(), this.getHeight());
            gfx.setColor(16711680);
            gfx.setFont(gfx.getFont());
            // Anchor 17 is TOP|HCENTER, so the text is centred horizontally with its top at
            // mid-height.
            gfx.drawString("\u4efb\u610f\u952e\u7ee7\u7eed", this.getWidth() >> 1, this.getHeight() >> 1, 17);
        }
        else if(this.exitConfirm) {
            gfx.setColor(0);
            gfx.fillRect(0, 0, this.screenWidth, this.screenHeight);
            gfx.setColor(16777215);
            gfx.drawString("\u786e\u5b9a\u9000\u51fa\uff1f", this.screenWidth >> 1, this.screenHeight >> 1, 17);
            // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) put the two labels in the bottom
            // corners, 8 px above the edge.
            gfx.drawString("\u786e\u5b9a", 0, this.screenHeight - 8, 36);
            gfx.drawString("\u8fd4\u56de", this.screenWidth, this.screenHeight - 8, 40);
        }
        else {
            Image image;
            switch(this.screenId) {
                // Sound prompt. In keyPressed, key -6 turns music on and key -7 turns it off.
                case 2: {
                    int color = gfx.getColor();
                    gfx.setColor(0, 0, 0);
                    gfx.drawImage(GameUtil.loadImage("menubg"), 0, 0, 20);
                    // Black strip from y 175 to 208 (175 + 33), the bottom edge of the logical
                    // screen, behind the three point1 regions.
                    gfx.fillRect(0, 175, this.screenWidth, 33);
                    GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 0, 0, 86, 19, 52, 182);
                    GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 0, 19, 15, 15, 2, 188);
                    GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 60, 19, 15, 15, 159, 188);
                    gfx.setColor(color);
                    return;
                }
                // Main menu with six rows 26 px apart starting at y 50; row i sits at 50 + 26i, so
                // row 5 is at y 180.
                case 3: {
                    gfx.drawImage(GameUtil.loadImage("menubg"), 0, 0, 20);
                    int i;
                    // The caps are 4 px wide and taken from x 120 of menu2.
                    for(i = 0; i < 6; ++i) {
                        if(i == this.mainIndex) {
                            // the selected bar slides open over the first frames
                            image = null;
                            // tick values 0..3 draw bars 11, 45, 99 and 120 px wide, each followed
                            // by the 4-px cap at its right end. run clamps tick at 3, so the full
                            // bar stays, and moving the cursor resets tick to 0 so the slide
                            // replays.
                            switch(this.tick) {
                                case 0: {
                                    image = GameUtil.loadImage("menu2");
                                    GameUtil.drawRegion(gfx, image, 0, 0, 11, 23, 0, 50 + i * 26);
                                    GameUtil.drawRegion(gfx, image, 120, 0, 4, 23, 11, 50 + i * 26);
                                    break;
                                }
                                case 1: {
                                    image = GameUtil.loadImage("menu2");
                                    GameUtil.drawRegion(gfx, image, 0, 0, 45, 23, 0, 50 + i * 26);
                                    GameUtil.drawRegion(gfx, image, 120, 0, 4, 23, 45, 50 + i * 26);
                                    break;
                                }
                                case 2: {
                                    image = GameUtil.loadImage("menu2");
                                    GameUtil.drawRegion(gfx, image, 0, 0, 99, 23, 0, 50 + i * 26);
                                    GameUtil.drawRegion(gfx, image, 120, 0, 4, 23, 99, 50 + i * 26);
                                    break;
                                }
                                case 3: {
                                    image = GameUtil.loadImage("menu2");
                                    GameUtil.drawRegion(gfx, image, 0, 0, 120, 23, 0, 50 + i * 26);
                                    GameUtil.drawRegion(gfx, image, 120, 0, 4, 23, 120, 50 + i * 26);
                                    // The label appears only on the last slide frame. Labels are
                                    // 13-px strips of menu1 taken at row mainIndex * 13; row 3,
                                    // for example, reads from y 39.
                                    GameUtil.drawRegion(gfx, GameUtil.loadImage("menu1"), 0, this.mainIndex * 13, 72, 13, 30, 50 + i * 26 + 5);
                                    break;
                                }
                            }
                        }
                        else {
                            // Unselected rows show only an 8-px stub plus the cap.
                            Image bar = GameUtil.loadImage("menu2");
                            GameUtil.drawRegion(gfx, bar, 0, 0, 8, 23, 0, 50 + i * 26);
                            GameUtil.drawRegion(gfx, bar, 120, 0, 4, 23, 8, 50 + i * 26);
                        }
                    }

                    return;
                }
                // Help screen. bg1 is drawn at y 0 and y 104 to fill the 208-px height.
                case 4: {
                    for(int i = 0; i < 2; ++i) {
                        gfx.drawImage(GameUtil.loadImage("bg1"), 0, i * 104, 20);
                    }

                    gfx.drawImage(GameUtil.loadImage("help"), 71, 10, 20);
                    // Builds the image name "help0" or "help1" from helpPage.
                    gfx.drawImage(GameUtil.loadImage(new StringBuffer().append("help").append(this.helpPage).toString()), 1, 36, 20);
                    // Each arrow appears only when paging in its direction is possible: the first
                    // one when not on page 0, the second one when not on page 1.
                    if(this.helpPage != 0) {
                        GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 30, 19, 15, 15, 65, 188);
                    }

                    if(this.helpPage != 1) {
                        GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 45, 19, 15, 15, 80, 188);
                    }

                    GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 15, 19, 15, 15, 159, 188);
                    return;
                }
                // The about text box was filled by setScreen(5) before this screen can be drawn.
                case 5: {
                    gfx.drawImage(GameUtil.loadImage("about"), 0, 0, 20);
                    this.textBox.draw(gfx);
                    GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 15, 19, 15, 15, 159, 188);
                    return;
                }
                case 8: {
                    return;
                }
                case 7: {
                    this.drawOptions(gfx);
                    return;
                }
                // Gameplay screens hand the whole frame to GameScreen.
                case 9:
                case 10:
                case 11:
                case 13:
                case 14: {
                    this.gameScreen.paint(gfx);
                    return;
                }
                case 12: {
                    this.drawGameMenu(gfx);
                    return;
                }
                // Uses break instead of return, which also ends paint because nothing follows the
                // switch.
                case 15: {
                    this.drawScores(gfx);
                    break;
                }
                case 16: {
                    this.drawGameSelect(gfx);
                    return;
                }
                // Loading screen, shown while run counts tick up to 13 before switching to screen
                // 13.
                case 17: {
                    gfx.setColor(0xC0, 0xE7, 0xFF);
                    gfx.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // The character frame is column (tick % 4 + 3) * 49, cycling through the 49-px
                    // frames 3 to 6 of person1.
                    GameUtil.drawRegion(gfx, GameUtil.loadImage("person1"), (this.tick % 4 + 3) * 49, 0, 49, 58, 60, 43);
                    gfx.setColor(0, 120, 255);
                    image = GameUtil.loadImage("loading");
                    GameUtil.drawRegion(gfx, image, 0, 0, 126, 9, 25, 171);
                    // The progress fill grows 10 px per tick from 14 px; tick 5, for example,
                    // gives 64 px.
                    GameUtil.drawRegion(gfx, image, 0, 9, 14 + 10 * this.tick, 7, 26, 172);
                    return;
                }
                // Screen 18 draws the text box that setScreen(18) configured, in white on black.
                case 18: {
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    gfx.setFont(gfx.getFont());
                    gfx.setColor(16777215);
                    this.textBox.draw(gfx);
                    gfx.drawString("\u786e\u5b9a", 0, this.screenHeight - 8, 36);
                    gfx.drawString("\u8fd4\u56de", this.screenWidth, this.screenHeight - 8, 40);
                    return;
                }
                // Screen 19 is like screen 18 with an image centred behind the text; anchor 3 is
                // HCENTER|VCENTER.
                case 19: {
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    gfx.drawImage(GameUtil.loadImage("bbx/last"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
                    gfx.setFont(gfx.getFont());
                    gfx.setColor(16777215);
                    this.textBox.draw(gfx);
                    gfx.drawString("\u786e\u5b9a", 0, this.screenHeight - 8, 36);
                    gfx.drawString("\u9000\u51fa", this.screenWidth, this.screenHeight - 8, 40);
                    return;
                }
                // Covers screen 1, among others. Below tick 20 it shows logo0 centred on black,
                // and from 20 to 39 the full-screen logo. run switches to screen 2 at 40, so at
                // the 100 ms frame each phase lasts roughly 2 s.
                default: {
                    if(this.tick < 20) {
                        gfx.setColor(0);
                        gfx.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        gfx.drawImage(GameUtil.loadImage("logo0"), this.screenWidth >> 1, this.screenHeight >> 1, 3);
                    }
                    else if(this.tick < 40) {
                        gfx.drawImage(GameUtil.loadImage("logo"), 0, 0, 20);
                    }

                    return;
                }
            }
        }
    }

    /**
     * Results table: one row per entry of scores, 42 px apart from y 46, with the level label at x
     * 23 and the text at x 108, 3 px higher.
     */
    private void drawScores(Graphics gfx) {
        gfx.drawImage(GameUtil.loadImage("ladder"), 0, 0, 20);
        gfx.setColor(0xEE, 0xFF, 43);
        int i = 0;
        while(i < this.scores.length) {
            // Row y values are 46, 88, 130 and 172 for the four entries.
            int y = 46 + i * 42;
            this.drawLevelLabel(i, gfx, 23, y);
            if(this.scores[i] == 0) {
                gfx.drawString("\u65e0\u6210\u7ee9", 108, y - 3, 20);
            }
            else {
                // A score is stored in tenths. It is shown as score/10, then the unit string, then
                // score%10. For example, 123 shows 12, then the unit, then 3.
                gfx.drawString(new StringBuffer().append(String.valueOf(this.scores[i] / 10)).append("\u79d2").append(this.scores[i] % 10).toString(), 108, y - 3, 20);
            }

            ++i;
        }

        GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 15, 19, 15, 15, 159, 188);
    }

    /**
     * Draws the 47 x 12 label of level index, taken from gametype3 at y index * 12.
     */
    private void drawLevelLabel(int index, Graphics gfx, int x, int y) {
        Image image = GameUtil.loadImage("gametype3");
        GameUtil.drawRegion(gfx, image, 0, index * 12, 47, 12, x, y);
    }

    /**
     * Options screen with two rows: row 0 is difficulty and row 1 is music.
     */
    private void drawOptions(Graphics gfx) {
        int i;
        for(i = 0; i < 2; ++i) {
            gfx.drawImage(GameUtil.loadImage("bg1"), 0, i * 104, 20);
        }

        for(i = 0; i < 2; ++i) {
            // The highlight bg2 is drawn twice side by side (x 0 and 88) at y 69 for row 0 or 146
            // for row 1.
            gfx.drawImage(GameUtil.loadImage("bg2"), i * 88, this.optionIndex * 77 + 69, 20);
        }

        for(i = 0; i < 2; ++i) {
            GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 30, 19, 15, 15, 49, 71 + i * 78);
            GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 45, 19, 15, 15, 113, 71 + i * 78);
        }

        Image menuBar = GameUtil.loadImage("menu2");
        GameUtil.drawRegion(gfx, menuBar, 0, 0, 124, 23, 26, 28);
        Image menuText = GameUtil.loadImage("menu1");
        GameUtil.drawRegion(gfx, menuText, 0, 78, 72, 13, 53, 33);
        GameUtil.drawRegion(gfx, menuBar, 0, 0, 124, 23, 26, 104);
        GameUtil.drawRegion(gfx, menuText, 0, 130, 72, 13, 53, 108);
        // The difficulty label comes from menu1 row y 91 for 0 and 104 otherwise; the music label
        // below comes from 182 (on) or 195 (off).
        if(this.difficulty == 0) {
            GameUtil.drawRegion(gfx, menuText, 0, 91, 72, 13, 53, 72);
        }
        else {
            GameUtil.drawRegion(gfx, menuText, 0, 104, 72, 13, 53, 72);
        }

        if(this.musicOn) {
            GameUtil.drawRegion(gfx, menuText, 0, 182, 72, 13, 52, 150);
        }
        else {
            GameUtil.drawRegion(gfx, menuText, 0, 195, 72, 13, 52, 150);
        }

        GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 15, 19, 15, 15, 159, 188);
    }

    /**
     * In-game menu, unless backConfirm replaces it with the return-to-main-menu prompt.
     */
    private void drawGameMenu(Graphics gfx) {
        if(this.backConfirm) {
            gfx.setColor(0);
            gfx.fillRect(0, 0, this.screenWidth, this.screenHeight);
            gfx.setColor(16777215);
            gfx.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", this.screenWidth >> 1, this.screenHeight >> 1, 17);
            gfx.drawString("\u786e\u5b9a", 0, this.screenHeight - 8, 36);
            gfx.drawString("\u8fd4\u56de", this.screenWidth, this.screenHeight - 8, 40);
            return;
        }

        gfx.drawImage(GameUtil.loadImage("menubg"), 0, 0, 20);
        int i;
        // Same slide-in animation as the main menu, over five rows.
        for(i = 0; i < 5; ++i) {
            if(i == this.menuIndex) {
                Image image = null;
                switch(this.tick) {
                    case 0: {
                        image = GameUtil.loadImage("menu2");
                        GameUtil.drawRegion(gfx, image, 0, 0, 11, 23, 0, 50 + i * 26);
                        GameUtil.drawRegion(gfx, image, 120, 0, 4, 23, 11, 50 + i * 26);
                        break;
                    }
                    case 1: {
                        image = GameUtil.loadImage("menu2");
                        GameUtil.drawRegion(gfx, image, 0, 0, 45, 23, 0, 50 + i * 26);
                        GameUtil.drawRegion(gfx, image, 120, 0, 4, 23, 45, 50 + i * 26);
                        break;
                    }
                    case 2: {
                        image = GameUtil.loadImage("menu2");
                        GameUtil.drawRegion(gfx, image, 0, 0, 99, 23, 0, 50 + i * 26);
                        GameUtil.drawRegion(gfx, image, 120, 0, 4, 23, 99, 50 + i * 26);
                        break;
                    }
                    case 3: {
                        image = GameUtil.loadImage("menu2");
                        GameUtil.drawRegion(gfx, image, 0, 0, 120, 23, 0, 50 + i * 26);
                        GameUtil.drawRegion(gfx, image, 120, 0, 4, 23, 120, 50 + i * 26);
                        // Row 4 uses label strip y 39, the same strip main-menu row 3 uses (3 *
                        // 13); both rows open help screen 4. The other rows use 117 + 13 *
                        // menuIndex.
                        if(i == 4) {
                            GameUtil.drawRegion(gfx, GameUtil.loadImage("menu1"), 0, 39, 72, 13, 30, 50 + i * 26 + 5);
                        }
                        else {
                            GameUtil.drawRegion(gfx, GameUtil.loadImage("menu1"), 0, 117 + this.menuIndex * 13, 72, 13, 30, 50 + i * 26 + 5);
                            break;
                        }

                        break;
                    }
                }
            }
            else {
                Image bar = GameUtil.loadImage("menu2");
                GameUtil.drawRegion(gfx, bar, 0, 0, 8, 23, 0, 50 + i * 26);
                GameUtil.drawRegion(gfx, bar, 120, 0, 4, 23, 8, 50 + i * 26);
            }
        }
    }

    /**
     * Level select on a 2 x 2 grid: level i is in column i % 2 and row i / 2.
     */
    private void drawGameSelect(Graphics gfx) {
        gfx.drawImage(GameUtil.loadImage("gametype2"), 0, 0, 20);
        // locked levels are covered
        int i = this.unlockedLevels + 1;
        // Covers every level from unlockedLevels + 1 to 3; with unlockedLevels 1, levels 2 and 3
        // are covered.
        while(i < 4) {
            // The cover is cut from gametype1 at (66 * col, 45 * row) and placed at (13 + 86 *
            // col, 40 + 75 * row).
            GameUtil.drawRegion(gfx, GameUtil.loadImage("gametype1"), i % 2 * 66, i / 2 * 45, 66, 45, 13 + i % 2 * 86, 40 + i / 2 * 75);
            ++i;
        }

        Image cursor = GameUtil.loadImage("gameselect");
        // Two corner marks frame the selected cell at (4 + 85 col, 30 + 75 row) and (79 + 85 col,
        // 85 + 75 row). tick % 3 pushes them outward by 0, 1 or 2 px, so they pulse.
        GameUtil.drawRegion(gfx, cursor, 0, 0, 11, 11, 4 + this.levelIndex % 2 * 85 - this.tick % 3, 30 + this.levelIndex / 2 * 75 - this.tick % 3);
        GameUtil.drawRegion(gfx, cursor, 11, 0, 11, 11, 79 + this.levelIndex % 2 * 85 + this.tick % 3, 85 + this.levelIndex / 2 * 75 + this.tick % 3);
        GameUtil.drawRegion(gfx, GameUtil.loadImage("point1"), 15, 19, 15, 15, 159, 188);
    }

    /**
     * Keys are first translated by GameUtil.mapKey, and every comparison below uses the mapped
     * value.
     */
    public final void keyPressed(int keyCode) {
        keyCode = GameUtil.mapKey(keyCode);
        // While paused, any nonzero mapped key resumes and is consumed without reaching the
        // screen.
        if(this.paused) {
            if(keyCode != 0) {
                this.setPaused(false);
            }

            return;
        }

        switch(this.screenId) {
            // Stops whatever is playing, then starts the in-game track if the prompt was opened
            // from screen 12 and the background track otherwise. Other keys are ignored.
            case 2: {
                if(keyCode == -6) {
                    this.sound.stop();
                    this.musicOn = true;
                    // prevScreenId is 12 only when the in-game menu opened this prompt.
                    if(this.prevScreenId == 12) {
                        this.sound.play("/game.mid", -1);
                        this.setScreen(12);
                    }
                    else {
                        this.sound.play("/bk.mid", -1);
                        this.setScreen(3);
                    }

                    return;
                }

                if(keyCode == -7) {
                    this.sound.stop();
                    this.musicOn = false;
                    if(this.prevScreenId == 12) {
                        this.setScreen(12);
                    }
                    else {
                        this.setScreen(3);
                    }

                    return;
                }

                return;
            }
            // While the exit prompt shows, -6 releases sound and exits, -7 cancels, and every
            // other key is swallowed.
            case 3: {
                if(this.exitConfirm) {
                    if(keyCode == -6) {
                        this.sound.release();
                        this.app.exit();
                    }
                    else if(keyCode == -7) {
                        this.exitConfirm = false;
                    }

                    return;
                }

                // -6 and -5 activate the focused row: rows 0 to 4 open screens 16, 7, 15, 4 and 5,
                // and row 5 raises the exit prompt.
                switch(keyCode) {
                    case -6:
                    case -5: {
                        switch(this.mainIndex) {
                            case 0: {
                                this.setScreen(16);
                                break;
                            }
                            case 1: {
                                this.setScreen(7);
                                break;
                            }
                            case 2: {
                                this.setScreen(15);
                                break;
                            }
                            case 3: {
                                this.setScreen(4);
                                break;
                            }
                            case 4: {
                                this.setScreen(5);
                                break;
                            }
                            case 5: {
                                this.exitConfirm = true;
                                break;
                            }
                        }

                        return;
                    }
                    // Moving down wraps 5 to 0. Resetting tick restarts the slide-in of the newly
                    // focused bar.
                    case -4: 
                    case -2: {
                        this.tick = 0;
                        ++this.mainIndex;
                        if(this.mainIndex > 5) {
                            this.mainIndex = 0;
                        }

                        return;
                    }
                    // Moving up wraps 0 to 5.
                    case -3: 
                    case -1: {
                        this.tick = 0;
                        --this.mainIndex;
                        if(this.mainIndex < 0) {
                            this.mainIndex = 5;
                        }

                        return;
                    }
                }

                return;
            }
            // Help paging clamps at 0 and 1 instead of wrapping.
            case 4: {
                switch(keyCode) {
                    case -7: {
                        // returnToMenu is set only by in-game menu row 4, so back returns there
                        // and clears the flag.
                        if(this.returnToMenu) {
                            this.returnToMenu = false;
                            this.setScreen(12);
                        }
                        else {
                            this.setScreen(3);
                        }

                        return;
                    }
                    case -4: 
                    case -2: {
                        // -4 and -2 go forward a page, and -3 and -1 go back.
                        ++this.helpPage;
                        if(this.helpPage > 1) {
                            this.helpPage = 1;
                        }

                        return;
                    }
                    case -3: 
                    case -1: {
                        --this.helpPage;
                        if(this.helpPage < 0) {
                            this.helpPage = 0;
                        }

                        return;
                    }
                }

                return;
            }
            case 5: {
                if(keyCode == -7) {
                    this.setScreen(3);
                }

                return;
            }
            case 8: {
                return;
            }
            // -7, -6 and -5 all apply the settings and leave the options screen.
            case 7: {
                switch(keyCode) {
                    case -7: 
                    case -6: 
                    case -5: {
                        // Difficulty takes effect only on leaving the options screen: 1 gives
                        // Gear.speed 15 and anything else gives 10.
                        if(this.difficulty == 1) {
                            Gear.speed = 15;
                        }
                        else {
                            Gear.speed = 10;
                        }

                        // setScreen(7) stopped the sound on entry, so the background track is
                        // restarted here only if music is now on.
                        if(this.musicOn) {
                            this.sound.stop();
                            this.sound.play("/bk.mid", -1);
                        }
                        else {
                            this.sound.stop();
                        }

                        if(this.prevScreenId == 12) {
                            this.setScreen(12);
                        }
                        else {
                            this.setScreen(3);
                        }

                        return;
                    }
                    // -4 and -3 change the focused row: row 0 cycles difficulty between 0 and 1,
                    // and row 1 flips musicOn. For two-valued settings both directions give the
                    // same result.
                    case -4: {
                        if(this.optionIndex == 0) {
                            ++this.difficulty;
                            if(this.difficulty > 1) {
                                this.difficulty = 0;
                            }
                        }
                        else if(this.musicOn) {
                            this.musicOn = false;
                        }
                        else {
                            this.musicOn = true;
                        }

                        return;
                    }
                    case -3: {
                        if(this.optionIndex == 0) {
                            --this.difficulty;
                            if(this.difficulty < 0) {
                                this.difficulty = 1;
                            }
                        }
                        else if(this.musicOn) {
                            this.musicOn = false;
                        }
                        else {
                            this.musicOn = true;
                        }

                        return;
                    }
                    case -2: {
                        ++this.optionIndex;
                        if(this.optionIndex > 1) {
                            this.optionIndex = 0;
                        }

                        return;
                    }
                    case -1: {
                        --this.optionIndex;
                        if(this.optionIndex < 0) {
                            this.optionIndex = 1;
                        }

                        return;
                    }
                }

                return;
            }
            // Screens 9 to 11 forward keys to GameScreen; screens 13 and 14 ignore keys.
            case 9: 
            case 10: 
            case 11: {
                this.gameScreen.onKey(keyCode);
                return;
            }
            // In-game menu. While backConfirm is up, -6 goes to the main menu and -7 cancels.
            case 12: {
                if(this.backConfirm) {
                    if(keyCode == -6) {
                        this.backConfirm = false;
                        this.setScreen(3);
                    }
                    else if(keyCode == -7) {
                        this.backConfirm = false;
                    }

                    return;
                }

                switch(keyCode) {
                    case -6:
                    case -5: {
                        switch(this.menuIndex) {
                            case 0: {
                                // resume: shift the start time by the time spent in the menu
                                this.gameScreen.startTime = System.currentTimeMillis() - (this.gameScreen.pausedAt - this.gameScreen.startTime);
                                // Assigned directly rather than through setScreen, so prevScreenId
                                // and tick stay as they are and recordResult is not called.
                                // Example: startTime 1000 and pausedAt 6000 (5 s played), resumed
                                // at 20000, gives startTime 15000, and elapsed time is again 5 s.
                                this.screenId = this.gameScreen.resumeScreen;
                                break;
                            }
                            case 1: {
                                // Only the first visit records the screen; later visits keep the
                                // saved value.
                                if(this.savedScreenId == 0) {
                                    this.savedScreenId = this.prevScreenId;
                                }

                                this.setScreen(2);
                                break;
                            }
                            // Restarts the level: entering screen 13 calls startLevel with the
                            // current levelIndex.
                            case 2: {
                                this.setScreen(13);
                                break;
                            }
                            case 3: {
                                this.backConfirm = true;
                                break;
                            }
                            // Help returns here through returnToMenu instead of going to the main
                            // menu.
                            case 4: {
                                this.returnToMenu = true;
                                this.setScreen(4);
                                break;
                            }
                        }

                        return;
                    }
                    case -4: 
                    case -2: {
                        this.tick = 0;
                        ++this.menuIndex;
                        if(this.menuIndex > 4) {
                            this.menuIndex = 0;
                        }

                        return;
                    }
                    case -3: 
                    case -1: {
                        this.tick = 0;
                        --this.menuIndex;
                        if(this.menuIndex < 0) {
                            this.menuIndex = 4;
                        }

                        return;
                    }
                }

                return;
            }
            case 13: {
                return;
            }
            // -5 or -7 returns to the main menu.
            case 15: {
                if(keyCode == -5 || keyCode == -7) {
                    this.setScreen(3);
                }

                return;
            }
            // Only -4 and -3 move the cursor, within 0..unlockedLevels with wrap; with
            // unlockedLevels 2, pressing -4 on level 2 gives 0. -6 and -5 start loading.
            case 16: {
                switch(keyCode) {
                    case -7: {
                        this.setScreen(3);
                        return;
                    }
                    case -6: 
                    case -5: {
                        this.setScreen(17);
                        return;
                    }
                    // Selection never reaches a covered level because the upper bound is
                    // unlockedLevels.
                    case -4: {
                        ++this.levelIndex;
                        if(this.levelIndex > this.unlockedLevels) {
                            this.levelIndex = 0;
                        }

                        return;
                    }
                    case -3: {
                        --this.levelIndex;
                        if(this.levelIndex < 0) {
                            this.levelIndex = this.unlockedLevels;
                        }

                        return;
                    }
                }

                return;
            }
            // -6 hands a URL to the platform and exits, and -7 returns to the main menu.
            case 18: {
                if(keyCode == -6) {
                    this.openUrlAndExit();
                }
                else if(keyCode == -7) {
                    this.setScreen(3);
                }

                return;
            }
            // Both answers end the application; -6 first hands the URL to the platform.
            case 19: {
                if(keyCode == -6) {
                    this.openUrlAndExit();
                }
                else if(keyCode == -7) {
                    this.sound.release();
                    this.app.exit();
                }

                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Each frame advances state unless paused, paints, reclaims memory if low, then sleeps out the
     * rest of frameDelay. A 30 ms frame sleeps 70 ms, and one taking 100 ms or more does not
     * sleep.
     */
    public final void run() {
        while(this.running) {
            long frameStart = System.currentTimeMillis();
            if(!this.paused) {
                switch(this.screenId) {
                    // At tick 40 the logo ends, and the image cache is cleared so the logo images
                    // are dropped.
                    case 1: {
                        ++this.tick;
                        if(this.tick >= 40) {
                            this.tick = 0;
                            this.setScreen(2);
                            // setScreen(2) has already reset tick to 0 for the next screen.
                            GameUtil.imageCache.clear();
                        }

                        break;
                    }
                    case 9: 
                    case 10: 
                    case 11: 
                    case 13: 
                    case 14: {
                        this.gameScreen.update();
                        break;
                    }
                    // Menu ticks stop at 3, the last slide-in frame that shows the label.
                    case 12: {
                        ++this.tick;
                        if(this.tick > 3) {
                            this.tick = 3;
                        }

                        break;
                    }
                    // Level select counts without bound; only tick % 3 is drawn.
                    case 16: {
                        ++this.tick;
                        break;
                    }
                    // After 13 loading frames the level is started through screen 13, and the
                    // in-game track replaces the background one if music is on.
                    case 17: {
                        ++this.tick;
                        if(this.tick > 12) {
                            this.setScreen(13);
                            if(this.musicOn) {
                                this.sound.stop();
                                this.musicOn = true;
                                this.sound.play("/game.mid", -1);
                            }
                        }

                        break;
                    }
                    case 3: {
                        ++this.tick;
                        if(this.tick > 3) {
                            this.tick = 3;
                        }
                        break;
                    }
                }
            }

            // serviceRepaints blocks until paint has run, so the frame time measured below
            // includes drawing.
            this.repaint();
            this.serviceRepaints();
            // 307200 bytes is 300 * 1024, so collection is requested once free heap drops below
            // 300 KB.
            if(Runtime.getRuntime().freeMemory() < 307200) {
                System.gc();
            }

            long frameEnd = System.currentTimeMillis();
            // Sleep exceptions are ignored, so an interrupted frame only runs short.
            if(frameEnd - frameStart < frameDelay) {
                try {
                    Thread.sleep(frameDelay - (frameEnd - frameStart));
                }
                catch(Exception ex) {}
            }

        }

        // Reached only once running is false.
        this.sound.release();
        this.app.exit();
    }

    /**
     * Records the outgoing screen, switches, then runs the setup for the new one. Screens 4 and 8
     * keep tick unchanged.
     */
    public final void setScreen(int screen) {
        // Overwritten on every call, so after two hops the original screen is lost unless
        // savedScreenId kept it.
        this.prevScreenId = this.screenId;
        this.screenId = screen;
        switch(screen) {
            case 3: {
                if(this.musicOn) {
                    this.sound.play("/bk.mid", -1);
                }

                this.tick = 0;
                return;
            }
            case 4: {
                return;
            }
            // One TextBox is created lazily and shared by screens 5, 18 and 19; each entry resets
            // its text and layout.
            case 5: {
                if(this.textBox == null) {
                    this.textBox = new TextBox();
                }

                // Box at (15, 45), 146 px wide and 178 px high, from the 176 x 208 layout minus 30
                // each.
                this.textBox.setText("\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u51fa\u7248\n\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000", Font.getDefaultFont(), 15, 45, this.screenWidth - 30, this.screenHeight - 30, 0);
                return;
            }
            // Options always open on row 0 with sound stopped; setPaused also skips music for this
            // screen.
            case 7: {
                this.optionIndex = 0;
                this.sound.stop();
                return;
            }
            case 8: {
                return;
            }
            // Entering any of these gameplay states calls recordResult on the game screen.
            case 9: 
            case 10: 
            case 11: 
            case 14: {
                this.gameScreen.recordResult();
                return;
            }
            // Each entry to the in-game menu focuses row 0 and replays the slide-in.
            case 12: {
                this.tick = 0;
                this.menuIndex = 0;
                return;
            }
            // Starts the selected level, then drops cached images.
            case 13: {
                this.gameScreen.startLevel(this.levelIndex);
                GameUtil.imageCache.clear();
                return;
            }
            // Box at x 10, y 69 (208 / 3), 156 px wide and 104 px high, in white.
            case 18: {
                if(this.textBox == null) {
                    this.textBox = new TextBox();
                }

                // The same geometry, colour and alignment are applied for screen 19 below.
                this.textBox.setText("\u60a8\u786e\u5b9a\u8bbf\u95ee\u6e38\u620f\u9891\u9053\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f", Font.getDefaultFont(), 10, this.screenHeight / 3, this.screenWidth - 20, this.screenHeight / 2, 0);
                this.textBox.setColor(16777215);
                this.textBox.setAlignment(2);
                return;
            }
            case 19: {
                if(this.textBox == null) {
                    this.textBox = new TextBox();
                }

                this.textBox.setText("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\n\u5c3d\u5728\u6e38\u620f\u9891\u9053\nwap.gamechannel.example", Font.getDefaultFont(), 10, this.screenHeight / 3, this.screenWidth - 20, this.screenHeight / 2, 0);
                this.textBox.setColor(16777215);
                this.textBox.setAlignment(2);
                return;
            }
            // Screens 1, 2, 15, 16 and 17 among others start with tick 0.
            default: {
                this.tick = 0;
                return;
            }
        }
    }

    public final int getScreen() {
        return this.screenId;
    }

    /**
     * Writes unlockedLevels followed by the four scores as big-endian ints, 20 bytes in all, to
     * record store "cycle". Any failure is printed and swallowed.
     */
    public final void saveRecord() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("cycle", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // loadRecord reads the fields back in this exact order, so the layouts must change
            // together.
            out.writeInt(this.unlockedLevels);
            int i;
            for(i = 0; i < this.scores.length; ++i) {
                out.writeInt(this.scores[i]);
            }

            byte[] data = bytes.toByteArray();
            // Overwrites record 1 when the store has any record, and otherwise adds the first one;
            // in a new store that record receives ID 1.
            if(store.getNumRecords() != 0) {
                store.setRecord(1, data, 0, data.length);
            }
            else {
                store.addRecord(data, 0, data.length);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(store != null) {
                try {
                    store.closeRecordStore();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the layout saveRecord wrote. With an empty store the fields keep their defaults of 0,
     * and errors are printed and ignored.
     */
    private void loadRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore("cycle", true);
            // A new or empty store is closed and nothing is read.
            if(store.getNumRecords() == 0) {
                store.closeRecordStore();
            }
            else {
                byte[] data = store.getRecord(1);
                store.closeRecordStore();
                ByteArrayInputStream bytes = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bytes);
                this.unlockedLevels = in.readInt();
                int i;
                for(i = 0; i < this.scores.length; ++i) {
                    this.scores[i] = in.readInt();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the canvas is hidden; it pauses unless the gm2010 check returns true.
     */
    protected final void hideNotify() {
        // When this call returns true, the canvas is left unpaused.
        if(gm2010.zz()) {
            return;
        }

        this.setPaused(true);
    }

    protected final void showNotify() {
    }

    /**
     * Acts only when the state actually changes, so repeated calls neither restart music nor move
     * timers.
     */
    public final void setPaused(boolean paused) {
        // Pausing stops music and, on screens 9 and 10, records pausedAt. Resuming restarts the
        // track that suits the screen and shifts startTime by the paused span.
        if(this.paused != paused) {
            this.paused = paused;
            if(!paused) {
                if(this.musicOn) {
                    // Screen 7 stays silent, screens 9, 10, 12 and 13 get the in-game track,
                    // screen 11 lets the game screen choose, and the rest get the background
                    // track.
                    switch(this.screenId) {
                        case 7: {
                            break;
                        }
                        case 9: 
                        case 10: 
                        case 12: 
                        case 13: {
                            this.sound.play("/game.mid", -1);
                            break;
                        }
                        case 11: {
                            this.gameScreen.playResultMusic();
                            break;
                        }
                        default: {
                            this.sound.play("/bk.mid", -1);
                            break;
                        }
                    }
                }

                // exclude the paused time from the running game timer
                if(this.screenId == 10 || this.screenId == 9) {
                    this.gameScreen.startTime = System.currentTimeMillis() - (this.gameScreen.pausedAt - this.gameScreen.startTime);
                }
            }
            else {
                if(this.musicOn) {
                    this.sound.stop();
                }

                // pausedAt is the reference the resume branch uses to recover the elapsed time.
                if(this.screenId == 10 || this.screenId == 9) {
                    this.gameScreen.pausedAt = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Asks the platform to open a URL and then exits, whether or not the request succeeded.
     */
    private void openUrlAndExit() {
        try {
            this.app.platformRequest("http://g.uc.cn");
        }
        catch(ConnectionNotFoundException e) {
            e.printStackTrace();
        }
        finally {
            // Runs after success or a ConnectionNotFoundException, so sound is always released
            // before exit.
            this.sound.release();
            this.app.exit();
        }
    }
}
