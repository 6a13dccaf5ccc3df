/*
 * Runs the game's front end as one state machine: the integer state selects what render draws, how
 * onKey reacts and what update advances, and setState runs each state's setup on entry. The
 * constructor reads the unlocked level and four best times from the "cycle" record store, then
 * opens on state 100, a sound prompt that leads to state 101, an animated logo sequence ending in
 * the title menu, state 3. From the title menu the player reaches the help, about, options, ladder
 * and level-select screens; level select passes through a loading screen (17) into state 13, where
 * GameTicker takes over drawing and updates. State 12 is a pause menu that can resume the ticker.
 * Hiding and showing the screen stops and restarts music and shifts the ticker's clock.
 */
package com.dravizo.cycler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.Application;
import unnamed.ImageLoader;
import unnamed.Session;
import unnamed.Settings;

public final class GameScreen extends Scene {
    /**
     * Current screen id, read by render, onKey, update and onVisibilityChange. It changes through
     * setState, except when the pause menu resumes play by assigning it directly.
     */
    private int state;
    /**
     * The state that was current before the latest setState call. The sound, help and options
     * handlers compare it with 12 to decide whether to go back to the pause menu or the title
     * menu.
     */
    private int previousState;
    /**
     * Copied from previousState the first time the pause menu opens the sound screen, and left
     * unchanged while it is non-zero.
     */
    private int returnState;
    /**
     * Gameplay object. It gets render, update and some key calls in the play states, and holds the
     * startTime, pauseTime and savedState fields that this class adjusts when pausing and
     * resuming.
     */
    private GameTicker ticker;

    /**
     * Title-menu entries in display order. Each value picks both the action in onKey and the label
     * row in menu1 (value * 20 pixels down). The last entry, 16, opens the exit confirmation and
     * takes its label from y 320.
     */
    private int[] menuActions;
    /**
     * Selected row of the pause menu, kept in 0..4 by wrap-around in onKey.
     */
    private int mainMenuIndex;
    /**
     * Position in menuActions, not an action value; it wraps over 0..6.
     */
    private int menuIndex;
    /**
     * Chosen level, kept in 0..unlockedLevel. It is passed to ticker.reset when a level starts.
     */
    private int gameIndex;

    /**
     * Options row: 0 chooses between two optionIndex values, 1 toggles sound.
     */
    private int optionRow;
    /**
     * Either 0 or 1. On confirm it becomes Selector.margin 10 or 20.
     */
    private int optionIndex;

    /**
     * Animation counter whose meaning depends on the state: hold time in state 1, bar width in
     * states 3 and 12, marker pulse in 16, loading progress in 17.
     */
    private int frame;

    /**
     * Highest level index the player may pick, loaded from storage. Levels above it are drawn
     * covered in level select.
     */
    int unlockedLevel;
    /**
     * Best time per level, in tenths, one slot for each of the four ladder rows. Zero means no
     * result.
     */
    int[] scores;

    /**
     * While true, the title menu shows an exit prompt that takes every key.
     */
    private boolean confirmExit;
    /**
     * While true, the pause menu shows a back-to-title prompt that takes every key.
     */
    private boolean confirmMenu;
    /**
     * Set when help is opened from the pause menu, so leaving help returns to state 12.
     */
    private boolean helpPending;

    /**
     * Stage 0, 1 or 2 of the logo sequence drawn for state 101.
     */
    private int introStage;
    /**
     * Render-driven counter. It delays the sound prompt in state 100 and paces each logo stage.
     */
    private int stageTimer;
    /**
     * The three images drawn side by side in the logo sequence, swapped every render.
     */
    private Image[] logoImages;
    /**
     * Screen size, read once at construction and used for centring and for soft-key label
     * positions.
     */
    private int screenHeight2;
    private int screenWidth2;

    /**
     * Number of splash images already shown on this visit to level select. setState resets it to
     * 0, so the splash replays on each visit.
     */
    private int splashIndex;
    /**
     * Splash order for level select: each entry n is drawn as /0n.png, one entry per render.
     */
    private int[] splashIds;

    public GameScreen() {
        frame = 0;
        unlockedLevel = 0;
        scores = new int[4];

        menuActions = new int[]{0, 1, 2, 3, 4, 5, 16};
        confirmExit = false;
        confirmMenu = false;
        helpPending = false;

        introStage = 0;
        stageTimer = 0;
        logoImages = new Image[3];

        screenHeight2 = Settings.instance().height();
        screenWidth2 = Settings.instance().width();

        splashIndex = 0;
        splashIds = new int[]{4, 5, 2, 2, 2, 2, 2, 5, 4,
                1, 1, 1, 1, 1, 4, 5,
                3, 3, 3, 3, 3,};

        try {
            // Opens or creates the store. Record 1 holds unlockedLevel followed by the four
            // scores, each written as an int in that order. An empty store leaves level 0 and zero
            // scores.
            RecordStore recordStore = RecordStore.openRecordStore("cycle", true);

            if (recordStore.getNumRecords() != 0) {
                byte[] data = recordStore.getRecord(1);
                recordStore.closeRecordStore();

                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
                DataInputStream dataInputStream = new DataInputStream(byteInputStream);

                unlockedLevel = dataInputStream.readInt();

                // Reads as many ints as scores has slots, so the record must hold at least 20
                // bytes. A shorter record throws EOFException, which the catch below swallows, and
                // the values read so far are kept.
                for (int i = 0; i < scores.length; i++) {
                    scores[i] = dataInputStream.readInt();
                }

            } else {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            // Any storage or parse failure is only printed; construction continues with the
            // defaults or with the partly read values.
            e.printStackTrace();
        }

        // The ticker must exist before setState, because setState can call ticker.enterState() or
        // ticker.reset().
        ticker = new GameTicker(this);
        // State 100 is the sound prompt. Entering it also zeroes introStage and stageTimer.
        setState(100);
    }

    /**
     * Draws the current state. Some states also advance counters here (stageTimer in 100 and 101,
     * splashIndex in 16), so those timings count drawn frames, not update ticks.
     */
    public final void render(Graphics graphics) {
        switch (state) {
            case 2:
                // Sound-choice screen. The previous colour is restored at the end so the black
                // fill does not carry into later drawing.
                int savedColor = graphics.getColor();
                graphics.setColor(0, 0, 0);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, used for full-screen backgrounds
                // throughout.
                graphics.drawImage(Util.loadImage("menubg"), 0, 0, 20);
                graphics.fillRect(0, 284, 240, 36);
                Util.drawSprite(graphics, Util.loadImage("point1"), 0, 0, 113, 24, 64, 288);
                Util.drawSprite(graphics, Util.loadImage("point1"), 0, 24, 20, 20, 4, 296);
                Util.drawSprite(graphics, Util.loadImage("point1"), 80, 24, 20, 20, 216, 296);
                graphics.setColor(savedColor);
                return;
            case 7:
                renderOptions(graphics);
                return;
            case 12:
                renderMainMenu(graphics);
                return;
            case 16:
                renderGameSelect(graphics);
                return;
            case 17:
                graphics.setColor(192, 231, 255);
                graphics.fillRect(0, 0, 240, 320);
                // frame % 3 + 3 cycles over columns 3, 4 and 5 of the 55-pixel person strip. For
                // example, frame 4 gives source x (1 + 3) * 55 = 220.
                Util.drawSprite(graphics, Util.loadImage("person1"), (frame % 3 + 3) * 55, 0, 55, 74, 74, 109);
                graphics.setColor(0, 120, 255);
                Util.drawSprite(graphics, Util.loadImage("loading"), 0, 0, 126, 9, 57, 235);
                // The loading bar grows 10 pixels per frame. update() leaves state 17 once frame
                // passes 12, so the bar reaches at most 130 pixels.
                Util.drawSprite(graphics, Util.loadImage("loading"), 0, 9, 10 * frame, 7, 58, 236);
                return;
            case 18:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth2, screenHeight2);
                graphics.setFont(Settings.instance().font());
                graphics.setColor(0xffffff);
                // Draws the text that setState(18) placed in the session, between the two soft-key
                // labels.
                session.render(graphics);
                graphics.drawString("确定", 0, screenHeight2 - 8, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString("返回", screenWidth2, screenHeight2 - 8, Graphics.RIGHT | Graphics.BOTTOM);
                return;
            case 19:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth2, screenHeight2);
                // Exit screen: an image centred on black with the session text set by
                // setState(19).
                ImageLoader.drawImage(graphics, ImageLoader.loadImage("/bbx/last.png"), screenWidth2 >> 1, screenHeight2 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setFont(Settings.instance().font());
                graphics.setColor(0xffffff);
                session.render(graphics);
                graphics.drawString("确定", 0, screenHeight2 - 8, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString("退出", screenWidth2, screenHeight2 - 8, Graphics.RIGHT | Graphics.BOTTOM);
                return;
            case 1:
                graphics.drawImage(Util.loadImage("logo"), 0, 0, 20);
                return;
            case 3:
                // The exit prompt replaces the whole title screen while confirmExit is set.
                if (confirmExit) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, screenWidth2, screenHeight2);
                    graphics.setColor(0xffffff);
                    graphics.drawString("确定退出？", screenWidth2 >> 1, screenHeight2 >> 1, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("确定", 0, screenHeight2 - 8, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawString("返回", screenWidth2, screenHeight2 - 8, Graphics.RIGHT | Graphics.BOTTOM);
                } else {
                    graphics.drawImage(Util.loadImage("logo"), 0, 0, 20);
                    graphics.drawImage(Util.loadImage("menu2"), screenWidth2 >> 1, screenHeight2 - 30, 3);
                    // Anchor 3 is HCENTER | VCENTER. The label is the 110x20 row of menu1 at y =
                    // menuActions[menuIndex] * 20, so for entry 2 (value 2) the source y is 40.
                    ImageLoader.drawRegion(graphics, Util.loadImage("menu1"), 0, menuActions[menuIndex] * 20, 110, 20, 0, screenWidth2 >> 1, screenHeight2 - 30, 3);

                    Image jiantInstance = ImageLoader.loadImage("/jiant.png");

                    // A new offset is drawn every render. The left arrow half moves by +offset and
                    // the right half by -offset, so the pair twitches toward or away from each
                    // other.
                    int randomJitter = ImageLoader.randomRange(-1, 1);
                    // The image is split in half: the left half is drawn 70 pixels left of centre,
                    // the right half 70 pixels right.
                    ImageLoader.drawRegion(graphics, jiantInstance, 0, 0, jiantInstance.getWidth() >> 1, jiantInstance.getHeight(), 0, (screenWidth2 >> 1) - 70 + randomJitter, screenHeight2 - 30 - 10, Graphics.HCENTER | Graphics.TOP);
                    ImageLoader.drawRegion(graphics, jiantInstance, jiantInstance.getWidth() >> 1, 0, jiantInstance.getWidth() >> 1, jiantInstance.getHeight(), 0, (screenWidth2 >> 1) + 70 - randomJitter, screenHeight2 - 30 - 10, Graphics.HCENTER | Graphics.TOP);
                }
                return;
            case 4:
                graphics.drawImage(Util.loadImage("bg1"), 0, 0, 20);
                graphics.drawImage(Util.loadImage("help"), 90, 19, 20);
                // Session content here is the help text loaded by setState(4).
                session.render(graphics);

                // Scroll hints appear only in the directions the session reports as scrollable.
                if (session.canScrollUp()) {
                    ImageLoader.drawImage(graphics, ImageLoader.loadImage("/xx.png"), (screenWidth2 >> 1) - 10, screenHeight2 - 2, Graphics.HCENTER | Graphics.BOTTOM);
                }
                if (session.canScrollDown()) {
                    ImageLoader.drawImage(graphics, ImageLoader.loadImage("/ss.png"), (screenWidth2 >> 1) + 10, screenHeight2 - 2, Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawBar(graphics, (byte) -1, (byte) 2);
                return;
            case 5:
                graphics.drawImage(Util.loadImage("bg1"), 0, 0, 20);
                graphics.drawImage(Util.loadImage("about"), 90, 19, 20);
                // Session content here is the about text loaded by setState(5).
                session.render(graphics);

                if (session.canScrollUp()) {
                    ImageLoader.drawImage(graphics, ImageLoader.loadImage("/xx.png"), (screenWidth2 >> 1) - 10, screenHeight2 - 2, Graphics.HCENTER | Graphics.BOTTOM);
                }
                if (session.canScrollDown()) {
                    ImageLoader.drawImage(graphics, ImageLoader.loadImage("/ss.png"), (screenWidth2 >> 1) + 10, screenHeight2 - 2, Graphics.HCENTER | Graphics.BOTTOM);
                }
                drawBar(graphics, (byte) -1, (byte) 2);
                return;
            // All play states hand drawing to the ticker.
            case 9: // fall through
            case 10:
            case 11: // fall through
            case 13: // fall through
            case 14:
                ticker.paint(graphics);
                return;
            case 100:
                // Sound prompt. The logo shows at once, and the prompt image joins it once
                // stageTimer reaches 10.
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth2, screenHeight2);
                ImageLoader.drawImage(graphics, ImageLoader.loadImage("/bbx/gamelogo.png"), screenWidth2 >> 1, screenHeight2 >> 1, Graphics.HCENTER | Graphics.VCENTER);

                // After the prompt appears, stageTimer stops rising. onKey in state 100 uses the
                // same test, so keys are ignored until the prompt is visible.
                if (stageTimer >= 10) {
                    ImageLoader.drawImage(graphics, ImageLoader.loadImage("/bbx/soundask.png"), 0, screenHeight2, Graphics.LEFT | Graphics.BOTTOM);
                    return;
                }

                // The timer is advanced by render, not by update(), so the delay counts drawn
                // frames.
                stageTimer++;
                return;
            case 15:
                renderLadder(graphics);
                return;
            case 8:
                return;
            // Reached in state 101 and in any state without its own case. It runs a three-stage
            // logo animation paced by stageTimer, and each stage sets the three images drawn
            // below.
            default:
                ImageLoader.drawImage(graphics, ImageLoader.loadImage("/bbx/bg.png"), 0, 0, 0);

                switch (introStage) {
                    case 0:
                        logoImages[0] = ImageLoader.loadImage("/bbx/logo2.png");
                        logoImages[1] = ImageLoader.loadImage("/bbx/logo0.png");
                        logoImages[2] = ImageLoader.loadImage("/bbx/logo1.png");

                        // Stage 0 lasts 10 renders with the same three logos.
                        stageTimer++;

                        if (stageTimer == 10) {
                            introStage++;
                            stageTimer = 0;

                            // The render that ends stage 0 draws logo50 in all three slots.
                            logoImages[0] = ImageLoader.loadImage("/bbx/logo50.png");
                            logoImages[1] = ImageLoader.loadImage("/bbx/logo50.png");
                            logoImages[2] = ImageLoader.loadImage("/bbx/logo50.png");
                        }
                        break;
                    case 1:
                        // Slots flicker between logo51 and logo52 through stageTimer % 2 + 1, with
                        // the middle slot in opposite phase. For example, stageTimer 4 gives
                        // logo51, logo52, logo51. Slot 0 settles on logo4 after 15 and slot 1 on
                        // logo2 after 20; the stage ends at 25.
                        logoImages[0] = stageTimer > 15 ? ImageLoader.loadImage("/bbx/logo4.png") : ImageLoader.loadImage("/bbx/logo5" + ((stageTimer % 2) + 1) + ".png");
                        logoImages[1] = stageTimer > 20 ? ImageLoader.loadImage("/bbx/logo2.png") : ImageLoader.loadImage("/bbx/logo5" + (((stageTimer + 1) % 2) + 1) + ".png");
                        logoImages[2] = ImageLoader.loadImage("/bbx/logo5" + ((stageTimer % 2) + 1) + ".png");

                        stageTimer++;

                        if (stageTimer == 25) {
                            introStage++;
                            stageTimer = 0;
                        }
                        break;
                    case 2:
                        // Stage 2 holds the final three logos for 10 renders.
                        logoImages[0] = ImageLoader.loadImage("/bbx/logo4.png");
                        logoImages[1] = ImageLoader.loadImage("/bbx/logo2.png");
                        logoImages[2] = ImageLoader.loadImage("/bbx/logo3.png");

                        stageTimer++;

                        if (stageTimer == 10) {
                            // On the tenth render the image cache and logo slots are emptied and a
                            // collection is requested before the title menu. The return skips the
                            // drawing below, whose slots were just cleared.
                            ImageLoader.clearCache();

                            logoImages[0] = null;
                            logoImages[1] = null;
                            logoImages[2] = null;

                            System.gc();

                            setState(3);
                            return;
                        }
                        break;
                }

                ImageLoader.drawImage(graphics, logoImages[0], (screenWidth2 >> 1) - 71, screenHeight2 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                ImageLoader.drawImage(graphics, logoImages[1], screenWidth2 >> 1, screenHeight2 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                ImageLoader.drawImage(graphics, logoImages[2], (screenWidth2 >> 1) + 71, screenHeight2 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                return;
        }
    }

    /**
     * Ranking screen. For each level it draws row i of gametype3 (14 pixels high) and the best
     * time beside it; rows are 65 pixels apart starting at y 71.
     */
    private void renderLadder(Graphics graphics) {
        graphics.drawImage(Util.loadImage("ladder"), 0, 0, 20);
        graphics.setColor(238, 255, 43);

        for (int i = 0; i < scores.length; i++) {
            Util.drawSprite(graphics, Util.loadImage("gametype3"), 0, i * 14, 63, 14, 31, 71 + (i * 65));

            if (scores[i] == 0) {
                // Text is placed 3 pixels above the label's top so the two line up visually.
                graphics.drawString("无成绩", 156, 71 + (i * 65) - 3, Graphics.LEFT | Graphics.TOP);
            } else {
                // A score is stored as tenths in a single int. The first number is score / 10, and
                // the second is the last digit. For example, 123 is drawn as "12秒3". A
                // zero score means no record and shows the placeholder text instead.
                graphics.drawString(scores[i] / 10 + "秒" + (scores[i] % 10), 156, 71 + (i * 65) - 3, Graphics.LEFT | Graphics.TOP);
            }
        }

        drawBar(graphics, (byte) -1, (byte) 2);
    }

    /**
     * Options screen with two rows 98 pixels apart. Row 0 shows the optionIndex choice and row 1
     * shows the sound setting.
     */
    private void renderOptions(Graphics graphics) {
        for (int i = 0; i < 2; i++) {
            graphics.drawImage(Util.loadImage("bg1"), 0, 0, 20);
        }

        for (int i = 0; i < 2; i++) {
            // The highlight is two bg2 copies 120 pixels apart at y = optionRow * 98 + 110: 110
            // for row 0, 208 for row 1.
            graphics.drawImage(Util.loadImage("bg2"), i * 120, optionRow * 98 + 110, 20);
        }

        for (int i = 0; i < 2; i++) {
            Util.drawSprite(graphics, Util.loadImage("point1"), 40, 24, 20, 20, 65, 112 + i * 98);
            Util.drawSprite(graphics, Util.loadImage("point1"), 60, 24, 20, 20, 163, 112 + i * 98);
        }

        // Each header bar is built from the left 165 pixels of menu2 plus a 5-pixel end cap taken
        // from x 187.
        Util.drawSprite(graphics, Util.loadImage("menu2"), 0, 0, 165, 35, 35, 47);
        Util.drawSprite(graphics, Util.loadImage("menu2"), 187, 0, 5, 35, 200, 47);
        Util.drawSprite(graphics, Util.loadImage("menu1"), 0, 120, 110, 20, 65, 55);

        Util.drawSprite(graphics, Util.loadImage("menu2"), 0, 0, 165, 35, 35, 160);
        Util.drawSprite(graphics, Util.loadImage("menu2"), 187, 0, 5, 35, 200, 160);
        Util.drawSprite(graphics, Util.loadImage("menu1"), 0, 200, 110, 20, 65, 168);

        if (optionIndex == 0) {
            // Row 0 value label: menu1 y 140 for optionIndex 0, y 160 for 1.
            Util.drawSprite(graphics, Util.loadImage("menu1"), 0, 140, 110, 20, 65, 112);
        } else {
            Util.drawSprite(graphics, Util.loadImage("menu1"), 0, 160, 110, 20, 65, 112);
        }

        if (soundOn) {
            // Sound label: menu1 y 280 when on, y 300 when off.
            Util.drawSprite(graphics, Util.loadImage("menu1"), 0, 280, 110, 20, 65, 210);
        } else {
            Util.drawSprite(graphics, Util.loadImage("menu1"), 0, 300, 110, 20, 65, 210);
        }

        drawBar(graphics, (byte) -1, (byte) 2);
    }

    /**
     * Pause menu, or the back-to-title prompt when confirmMenu is set. Five 35-pixel rows sit 39
     * pixels apart from y 69.
     */
    private void renderMainMenu(Graphics graphics) {
        int frameOffset;

        if (confirmMenu) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth2, screenHeight2);
            graphics.setColor(0xffffff);
            graphics.drawString("返回主菜单？", screenWidth2 >> 1, screenHeight2 >> 1, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString("确定", 0, screenHeight2 - 8, Graphics.LEFT | Graphics.BOTTOM);
            graphics.drawString("返回", screenWidth2, screenHeight2 - 8, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }

        graphics.drawImage(Util.loadImage("menubg"), 0, 0, 20);

        for (int i = 0; i < 5; i++) {
            if (i == mainMenuIndex) {
                frameOffset = 0;

                // The selected row's frame widens over the first four frames (11, 45, 99, 187
                // pixels). update() caps frame at 3 in this state, so the widest frame is held.
                switch (frame) {
                    case 0:
                        frameOffset = 11;
                        break;
                    case 1:
                        frameOffset = 45;
                        break;
                    case 2:
                        frameOffset = 99;
                        break;
                    case 3:
                        frameOffset = 187;
                        break;
                    default:
                        break;
                }

                // The bar is the left frameOffset pixels of menu2, with the 5-pixel end cap placed
                // at x = frameOffset so the cap follows the growing edge.
                Util.drawSprite(graphics, Util.loadImage("menu2"), 0, 0, frameOffset, 35, 0, 69 + (i * 39));
                Util.drawSprite(graphics, Util.loadImage("menu2"), 187, 0, 5, 35, frameOffset, 69 + (i * 39));

                if (i == 4) {
                    // Row 4 takes its label from menu1 y 80. Rows 0 to 3 use y 180 + index * 20,
                    // so row 2 reads from y 220.
                    Util.drawSprite(graphics, Util.loadImage("menu1"), 0, 80, 110, 20, 41, 69 + (i * 39) + 8);
                } else {
                    Util.drawSprite(graphics, Util.loadImage("menu1"), 0, 180 + (mainMenuIndex * 20), 110, 20, 41, 69 + (i * 39) + 8);
                }
            } else {
                // Unselected rows show only a closed bar: two 8-pixel slices, the left edge and
                // the right end of menu2.
                Util.drawSprite(graphics, Util.loadImage("menu2"), 0, 0, 8, 35, 0, 69 + (i * 39));
                Util.drawSprite(graphics, Util.loadImage("menu2"), 184, 0, 8, 35, 8, 69 + (i * 39));
            }
        }
    }

    /**
     * Level select. Until splashIndex reaches splashIds.length, each render shows one splash image
     * at the left edge, vertically centred (anchor 6 is LEFT | VCENTER), and returns. The grid is
     * drawn only after the last splash image.
     */
    private void renderGameSelect(Graphics graphics) {
        if (splashIndex < splashIds.length) {
            graphics.drawImage(ImageLoader.loadImage("/0" + splashIds[splashIndex] + ".png"), 0, screenHeight2 >> 1, 6);
            splashIndex++;
            return;
        }

        graphics.drawImage(Util.loadImage("gametype2"), 0, 0, 20);

        // The grid is 2 by 2, with level i at column i % 2 and row i / 2. Levels above
        // unlockedLevel get a cover sprite; with unlockedLevel 1, levels 2 and 3 are covered at
        // (18, 182) and (133, 182).
        int iterator = unlockedLevel + 1;
        while (iterator < 4) {
            Util.drawSprite(graphics, Util.loadImage("gametype1"), (iterator % 2) * 90, (iterator / 2) * 69, 90, 69, 18 + (iterator % 2) * 115, 66 + (iterator / 2) * 116);
            iterator++;
        }

        // Two corner markers frame the chosen cell. frame % 3 pushes the top-left one up-left and
        // the bottom-right one down-right by 0 to 2 pixels, so they pulse every three ticks.
        Util.drawSprite(graphics, Util.loadImage("gameselect"), 0, 0, 16, 16,
                5 + (gameIndex % 2) * 115 - (frame % 3),
                53 + (gameIndex / 2) * 116 - (frame % 3));

        Util.drawSprite(graphics, Util.loadImage("gameselect"), 16, 0, 16, 16,
                105 + (gameIndex % 2) * 115 + (frame % 3),
                132 + (gameIndex / 2) * 116 + (frame % 3));

        drawBar(graphics, (byte) -1, (byte) 2);
    }

    /**
     * Main entry point for screen changes. It records previousState, clears the image cache unless
     * the new state is 10, and runs the setup for the new state.
     */
    public final void setState(int newState) {
        previousState = state;
        state = newState;

        if (newState != 10) {
            ImageLoader.clearCache();
        }

        switch (newState) {
            case 3:
                // Entering the title menu starts the game music when sound is on and restarts the
                // bar animation.
                if (soundOn) {
                    soundPlayer.play("/game.mid", -1);
                }
                frame = 0;
                break;
            case 4:
                // One session is created on first need and reused by states 4, 5, 18 and 19; each
                // entry replaces its content and colour.
                if (session == null) {
                    session = new Session();
                }
                // The text box is inset 20 pixels left and right and 50 from the top, leaving 20
                // at the bottom for the bar.
                session.setContent(settings.helpText(), settings.font(), 20, 50, screenWidth2 - 40, screenHeight2 - 70, 0);
                session.setColor(0xffffff);
                break;
            case 5:
                if (session == null) {
                    session = new Session();
                }
                session.setContent(settings.aboutText(), settings.font(), 20, 50, screenWidth2 - 40, screenHeight2 - 70, 0);
                session.setColor(0xffffff);
                break;
            case 7:
                optionRow = 0;
                // The options screen is silent. onVisibilityChange keeps it silent when the screen
                // returns.
                soundPlayer.stopIfEndless();
                break;
            case 9: // fall-through
            case 10: // fall-through
            case 11: // fall-through
            case 14:
                ticker.enterState();
                break;
            case 12:
                // Opening the pause menu replays the bar animation on the first row.
                frame = 0;
                mainMenuIndex = 0;
                break;
            case 13:
                // Starting or restarting a level resets the ticker to the chosen gameIndex. No
                // music starts here; update starts it after the loading screen.
                ticker.reset(gameIndex);
                break;
            case 18:
                if (session == null) {
                    session = new Session();
                }
                // Portal prompt, placed from a third of the screen height and anchored through
                // setAnchor(2).
                session.setContent("您确定访问游戏频道并退出游戏吗？", Font.getDefaultFont(), 10, screenHeight2 / 3, screenWidth2 - 20, screenHeight2 / 2, 0);
                session.setColor(0xffffff);
                session.setAnchor(2);
                break;
            case 19:
                if (session == null) {
                    session = new Session();
                }
                session.setContent("更多精彩游戏\n尽在游戏频道\nwap.portal.example", Font.getDefaultFont(), 10, screenHeight2 / 3, screenWidth2 - 20, screenHeight2 / 2, 0);
                session.setColor(0xffffff);
                session.setAnchor(2);
                break;
            case 100: // fall-through
            // Both the sound prompt and the logo sequence start their render-driven counters from
            // zero.
            case 101:
                introStage = 0;
                stageTimer = 0;
                break;
            default:
                // Covers states 1, 2, 15, 16 and 17, among others. Resetting splashIndex replays
                // the level-select splash, and the frame reset starts the loading bar empty.
                splashIndex = 0;
                frame = 0;

                if (soundOn) {
                    soundPlayer.play("/game.mid", -1);
                }
                break;
        }
    }

    public final int getState() {
        return state;
    }

    /**
     * Sends a key to the current state. Each action is matched with testFlag and a mask, and
     * handlers return after the first match, so the order of the checks decides between masks that
     * share bits.
     */
    public final void onKey(int pressedKey) {
        switch (state) {
            case 2:
                // One mask turns sound on and another turns it off. Other keys are ignored.
                if (testFlag(pressedKey, 32768)) {
                    soundOn = true;

                    // From the pause menu, music starts here because setState(12) plays nothing.
                    // Elsewhere the player is stopped and setState(3) restarts the music.
                    if (previousState == 12) {
                        soundPlayer.play("/game.mid", -1);
                        setState(12);
                        return;
                    }

                    soundPlayer.stopIfEndless();
                } else {
                    if (!testFlag(pressedKey, 65536)) {
                        return;
                    }

                    soundPlayer.stopIfEndless();
                    soundOn = false;

                    if (previousState == 12) {
                        setState(12);
                        return;
                    }
                }

                setState(3);
                return;
            case 3:
                // Inside the exit prompt, one mask goes to the exit screen 19 and another
                // dismisses the prompt; other keys do nothing.
                if (confirmExit) {
                    if (testFlag(pressedKey, 32768)) {
                        confirmExit = false;
                        setState(19);
                        return;
                    }

                    if (testFlag(pressedKey, 65536)) {
                        confirmExit = false;
                        return;
                    }
                    return;
                }

                // menuIndex wraps both ways over menuActions, so stepping back from 0 lands on 6,
                // the exit entry. frame is reset on each move.
                if (testFlag(pressedKey, 5140)) {
                    frame = 0;
                    menuIndex--;

                    if (menuIndex < 0) {
                        menuIndex = menuActions.length - 1;
                    }
                    return;
                }

                if (testFlag(pressedKey, 10560)) {
                    frame = 0;
                    menuIndex++;

                    if (menuIndex > menuActions.length - 1) {
                        menuIndex = 0;
                    }
                    return;
                }

                if (testFlag(pressedKey, 49184)) {
                    // Dispatch uses the action value at menuIndex, not the position.
                    switch (menuActions[menuIndex]) {
                        case 0:
                            setState(16);
                            return;
                        case 1:
                            openWebsite();
                            return;
                        case 2:
                            setState(7);
                            return;
                        case 3:
                            setState(15);
                            return;
                        case 4:
                            setState(4);
                            return;
                        case 5:
                            setState(5);
                            return;
                        case 16:
                            confirmExit = true;
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 4:
                if (testFlag(pressedKey, 1028)) {
                    session.scrollUp();
                    return;
                }
                if (testFlag(pressedKey, 2304)) {
                    session.scrollDown();
                    return;
                }
                if (testFlag(pressedKey, 65536)) {
                    // Help opened from the pause menu goes back to it; otherwise back goes to the
                    // title menu.
                    if (helpPending) {
                        helpPending = false;
                        setState(12);
                        return;
                    }

                    setState(3);
                    return;
                }
                return;
            case 5:
                if (testFlag(pressedKey, 65536)) {
                    setState(3);
                    return;
                }
                return;
            case 7:
                // optionRow wraps between its two rows in either direction.
                if (testFlag(pressedKey, 1028)) {
                    optionRow--;

                    if (optionRow < 0) {
                        optionRow = 1;
                    }
                    return;
                }

                if (testFlag(pressedKey, 2304)) {
                    optionRow++;

                    if (optionRow > 1) {
                        optionRow = 0;
                    }
                    return;
                }

                // Sideways keys flip sound on row 1 and step optionIndex on row 0. With two
                // values, both directions have the same effect. The flip only changes the flag; no
                // playback call is made here.
                if (testFlag(pressedKey, 4112)) {
                    if (optionRow != 0) {
                        if (soundOn) {
                            soundOn = false;
                        } else {
                            soundOn = true;
                        }
                        return;
                    }

                    optionIndex--;

                    if (optionIndex < 0) {
                        optionIndex = 1;
                    }
                    return;
                }

                if (testFlag(pressedKey, 8256)) {
                    if (optionRow != 0) {
                        if (soundOn) {
                            soundOn = false;
                        } else {
                            soundOn = true;
                        }
                        return;
                    }

                    optionIndex++;

                    if (optionIndex > 1) {
                        optionIndex = 0;
                    }
                    return;
                }

                if (testFlag(pressedKey, 114720)) {
                    // optionIndex 1 sets Selector.margin to 20, and 0 sets it to 10.
                    if (optionIndex == 1) {
                        Selector.margin = 20;
                    } else {
                        Selector.margin = 10;
                    }

                    if (previousState == 12) {
                        setState(12);
                        return;
                    }

                    setState(3);
                    return;
                }
                return;
            case 8:
                return;
            case 9: // fall-through
            case 10: // fall-through
            case 11:
                // Only states 9 to 11 pass keys to the ticker. States 13 and 14 do not handle keys
                // here.
                ticker.handleKey(pressedKey);
                return;
            case 12:
                // Inside the back-to-title prompt, confirm goes to the title menu and cancel
                // dismisses the prompt.
                if (confirmMenu) {
                    if (testFlag(pressedKey, 32768)) {
                        confirmMenu = false;
                        setState(3);
                        return;
                    }

                    if (testFlag(pressedKey, 65536)) {
                        confirmMenu = false;
                        return;
                    }
                    return;
                }

                if (testFlag(pressedKey, 5140)) {
                    frame = 0;
                    mainMenuIndex--;

                    if (mainMenuIndex < 0) {
                        mainMenuIndex = 4;
                    }
                    return;
                }

                if (testFlag(pressedKey, 10560)) {
                    frame = 0;
                    mainMenuIndex++;

                    if (mainMenuIndex > 4) {
                        mainMenuIndex = 0;
                    }
                    return;
                }

                if (testFlag(pressedKey, 49184)) {
                    switch (mainMenuIndex) {
                        case 0:
                            // Shifts startTime so that the paused span is not counted. With start
                            // 1000, pause at 5000 and resume at 9000, the new start is 5000, and
                            // 4000 ms of play remain elapsed.
                            ticker.startTime = System.currentTimeMillis() - (ticker.pauseTime - ticker.startTime);
                            // State is assigned directly rather than through setState, so the
                            // image cache is not cleared and ticker.enterState() is not re-run.
                            // The game resumes exactly where it was paused.
                            state = ticker.savedState;
                            return;
                        case 1:
                            // returnState is set only on the first visit to the sound screen from
                            // here.
                            if (returnState == 0) {
                                returnState = previousState;
                            }
                            setState(2);
                            return;
                        case 2:
                            // Restarts the current level through setState(13), which resets the
                            // ticker with gameIndex.
                            setState(13);
                            return;
                        case 3:
                            confirmMenu = true;
                            return;
                        case 4:
                            // Marks help as opened from the pause menu so back returns here.
                            helpPending = true;
                            setState(4);
                            return;
                        default:
                            return;
                    }
                }
                return;
            case 13:
                return;
            case 15:
                if (testFlag(pressedKey, 65536)) {
                    setState(3);
                    return;
                }
                return;
            case 16:
                // Input is ignored while the splash frames are still playing
                if (splashIndex < splashIds.length) {
                    return;
                }

                if (testFlag(pressedKey, 65536)) {
                    setState(3);
                    return;
                }

                // gameIndex wraps within 0..unlockedLevel, so covered levels cannot be chosen.
                // With unlockedLevel 1, the steps go 0, 1, 0.
                if (testFlag(pressedKey, 5140)) {
                    gameIndex--;

                    if (gameIndex < 0) {
                        gameIndex = unlockedLevel;
                    }
                    return;
                }

                if (testFlag(pressedKey, 10560)) {
                    gameIndex++;

                    if (gameIndex > unlockedLevel) {
                        gameIndex = 0;
                    }
                    return;
                }

                // Confirm moves to the loading screen. setState resets frame there, so the bar
                // starts empty.
                if (testFlag(pressedKey, 81952)) {
                    setState(17);
                    return;
                }
                return;
            case 18:
                if (testFlag(pressedKey, 32768)) {
                    // openWebsite ends the application either way, so no state change follows.
                    openWebsite();
                    return;
                }
                if (testFlag(pressedKey, 65536)) {
                    setState(3);
                    return;
                }
                break;
            case 19:
                if (testFlag(pressedKey, 32768)) {
                    openWebsite();
                    return;
                }
                if (testFlag(pressedKey, 65536)) {
                    // Stops sound before quitting.
                    soundPlayer.stop();
                    Application.quit();
                    return;
                }
                break;
            case 100:
                // Keys count only once the prompt is drawn. Choosing sound plays a short clip with
                // argument 1, and both choices go on to the logo sequence.
                if (stageTimer >= 10) {
                    if (testFlag(pressedKey, 32768)) {
                        soundOn = true;
                        soundPlayer.play("/bbx/sound1.mid", 1);
                        setState(101);
                        return;
                    }
                    if (testFlag(pressedKey, 65536)) {
                        soundOn = false;
                        setState(101);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Advances tick-based counters: the logo hold in state 1, the capped bar animations in 3 and
     * 12, the free-running marker pulse in 16 and the loading countdown in 17. Play states hand
     * the tick to the ticker.
     */
    public final void update() {
        switch (state) {
            case 1:
                frame++;

                // Starting from frame 0, state 1 lasts 21 ticks before moving to the title menu
                // with a cleared cache.
                if (frame > 20) {
                    frame = 0;

                    ImageLoader.clearCache();
                    System.gc();

                    setState(3);
                }
                break;
            case 3:
                frame++;

                // frame stops at 3, the widest bar frame, until a key press resets it.
                if (frame > 3) {
                    frame = 3;
                }
                break;
            case 9: // fall-through
            case 10: // fall-through
            case 11: // fall-through
            case 13: // fall-through
            case 14:
                ticker.update();
                break;
            case 12:
                frame++;

                if (frame > 3) {
                    frame = 3;
                }
                break;
            case 16:
                frame++;
                break;
            case 17:
                frame++;
                // After 13 ticks of the loading screen the game begins with the chosen level,
                // through setState(13) and ticker.reset(gameIndex).
                if (frame > 12) {
                    setState(13);
                    // Music starts after setState(13), which does not play it.
                    if (soundOn) {
                        soundOn = true;
                        soundPlayer.play("/game.mid", -1);
                    }
                }
                break;
        }
    }

    /**
     * Asks the platform to open the portal page. The finally block then stops sound and quits, so
     * the game exits whether or not the request succeeds.
     */
    private void openWebsite() {
        try {
            GameMidlet.getInstance().platformRequest("http://portal.example");

        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();

        } finally {
            soundPlayer.stop();
            GameMidlet.exitGame();
            Application.quit();
        }
    }

    /**
     * On hide, stops sound if it is on and records pauseTime in states 9 and 10. On show, restarts
     * music for the state and shifts ticker.startTime by the time away, using the same arithmetic
     * as resuming from the pause menu.
     */
    public final void onVisibilityChange(boolean visible) {
        if (visible) {
            if (soundOn) {
                switch (state) {
                    // The options screen stays silent, matching setState(7).
                    case 7:
                        break;
                    case 9: // fall-through
                    case 10: // fall-through
                    case 12: // fall-through
                    case 13:
                        soundPlayer.play("/game.mid", -1);
                        break;
                    case 11:
                        // State 11 resumes through the ticker instead of restarting the menu
                        // music.
                        ticker.resume();
                        break;
                    default:
                        soundPlayer.play("/game.mid", -1);
                        break;
                }
            }

            if (state == 10 || state == 9) {
                // Only states 9 and 10 record pauseTime when hidden, so only they get the shift.
                ticker.startTime = System.currentTimeMillis() - (ticker.pauseTime - ticker.startTime);
            }
        } else {
            if (soundOn) {
                soundPlayer.stopIfEndless();
            }

            if (state == 10 || state == 9) {
                ticker.pauseTime = System.currentTimeMillis();
            }
        }
    }
}
