/*
 * Runs one race level through four screens (intro animation, countdown, race and result),
 * dispatching paint, update, onKeyPressed and onEnter on game.getScreen(). startLevel must run
 * first to reset the sprites, and onEnter for the countdown screen sets startTime, which update
 * then measures against. During the race a Selector slides along the bottom bar; the key press for
 * its lane while it is inside the target window calls CyclerSprite.speedUp, and any other press or
 * a missed window calls slowDown. The shared fields scroll, tick, frameCount and elapsed link
 * painting to updating: update advances them and paint reads them on the same frame. On the result
 * screen the best time and unlock count are stored, then play returns to game select after 27
 * ticks.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

public class GameScreen {

    /**
     * Countdown length in seconds on screen 9; the digit drawn is countdown - elapsed, so it must
     * stay within the digits of the "num" strip.
     */
    private static int countdown = 5;
    /**
     * Number of 176-pixel screens in the track, so the camera stops at (15 - 1) * 176 = 2464 and
     * sprites finish near 15 * 176 = 2640.
     */
    private static int trackCount = 15;
    private CyclerCanvas game;
    /**
     * World x of the screen's left edge; sprites are drawn at x - scroll.
     */
    private int scroll;
    /**
     * Start of the current measurement: whole seconds on the countdown screen, tenths of a second
     * on the race screen.
     */
    long startTime;
    /**
     * Time the pause key was pressed, recorded together with savedState before the pause menu
     * opens.
     */
    long keyTime;
    /**
     * Seconds during the countdown and tenths of a second during the race; the short holds at most
     * 32767 tenths.
     */
    private short elapsed;
    private CyclerSprite player;
    private Runner[] runners;
    private Selector selector;
    private int level;
    /**
     * Shared animation counter reused by each screen: intro timing, race feedback flash and result
     * animation; each screen resets it when it hands over.
     */
    private int tick;
    /**
     * Drives the two-frame flicker of the background crowd strip, which alternates on frameCount %
     * 2.
     */
    private int frameCount;
    /**
     * Screen that was showing when the pause key was pressed, kept so the pause menu can return to
     * it.
     */
    public int savedState;

    public GameScreen(CyclerCanvas game) {
        savedState = 0;
        this.game = game;
        // All sprites use 49 x 58 frame cells; the player and the five runners each load their own
        // sheet.
        player = new CyclerSprite(ResourceUtil.loadImage("person1"), 49, 58);
        runners = new Runner[5];
        for (int i = 0; i < runners.length; i++) {
            runners[i] = new Runner(ResourceUtil.loadImage("person2"), 49, 58);
        }
        selector = new Selector();
    }

    /**
     * Clears all per-race counters and sprite state; call it before entering the intro screen so
     * that intro, countdown and race start from zero.
     */
    public final void startLevel(int levelIndex) {
        level = levelIndex;
        tick = 0;
        frameCount = 0;
        scroll = 0;
        elapsed = 0;
        player.reset();
        for (int i = 0; i < runners.length; i++) {
            runners[i].reset();
            // Runners start just off the left edge (x = -49, one cell width) in lanes 14 pixels
            // apart: y = 49, 63, 77, 91, 105.
            runners[i].setPosition(-49, 49 + i * 14);
        }
        selector.reset();
    }

    public final void paint(Graphics graphics) {
        switch (game.getScreen()) {
            case CyclerCanvas.SCREEN_COUNTDOWN: {
                drawBackground(graphics);
                drawTrack(graphics);
                drawInfoBar(graphics);
                drawTimer(graphics);
                drawRunners(graphics);
                drawPointer(graphics);
                // The "num" strip holds 8-pixel-wide digits, so digit n starts at n << 3; for
                // example elapsed 2 gives 5 - 2 = 3 and source x 24.
                ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("num"), (countdown - elapsed) << 3, 0, 8, 9, 144, 98);
                drawProgress(graphics);
                break;
            }
            case CyclerCanvas.SCREEN_RACE: {
                drawBackground(graphics);
                drawTrack(graphics);
                drawInfoBar(graphics);
                drawTimer(graphics);
                drawRunners(graphics);
                drawProgress(graphics);
                // After a hit or miss the selector is inactive; for 6 frames a feedback cell is
                // drawn over the target slot at targetX().
                if (!selector.active) {
                    tick++;
                    if (selector.success) {
                        // A hit uses the lane's own cell at 96 + 24 * lane, for example lane 2 at
                        // x 144; a miss uses cell 216 for lane 3 and cell 192 for the other lanes.
                        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("select"), 96 + 24 * selector.lane, 0, selector.width, selector.height, selector.targetX(), 188);
                    } else if (selector.lane == 3) {
                        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("select"), 216, 0, selector.width, selector.height, selector.targetX(), 188);
                    } else {
                        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("select"), 192, 0, selector.width, selector.height, selector.targetX(), 188);
                    }
                    // tick restarts from 0 here, so the flash lasts exactly 6 painted frames
                    // before the selector is marked active again.
                    if (tick % 6 == 0) {
                        tick = 0;
                        selector.active = true;
                    }
                }
                selector.paint(graphics);
                break;
            }
            case CyclerCanvas.SCREEN_RESULT: {
                drawBackground(graphics);
                drawTrack(graphics);
                drawInfoBar(graphics);
                drawTimer(graphics);
                drawRunners(graphics);
                drawProgress(graphics);
                // The win animation loops every 9 ticks: two figures (groups 0 and 1) each rise
                // through six cells, the second starting two ticks later.
                if (player.won) {
                    graphics.drawImage(ResourceUtil.loadImage("win1"), 18, 29, 20);
                    // Cases 0 and 2 draw a group's first cell at its resting y of 95 before
                    // drawWinPose takes over for the rising frames.
                    switch (tick % 9) {
                        case 0: {
                            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("win2"), 0, 0, 37, 38, 50, 95);
                            break;
                        }
                        case 1: {
                            drawWinPose(graphics, 0, 0);
                            break;
                        }
                        case 2: {
                            drawWinPose(graphics, 0, 1);
                            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("win2"), 0, 38, 37, 38, 83, 95);
                            break;
                        }
                        case 3: {
                            drawWinPose(graphics, 0, 2);
                            drawWinPose(graphics, 1, 0);
                            break;
                        }
                        case 4: {
                            drawWinPose(graphics, 0, 3);
                            drawWinPose(graphics, 1, 1);
                            break;
                        }
                        case 5: {
                            drawWinPose(graphics, 0, 4);
                            drawWinPose(graphics, 1, 2);
                            break;
                        }
                        case 6: {
                            drawWinPose(graphics, 0, 5);
                            drawWinPose(graphics, 1, 3);
                            break;
                        }
                        case 7: {
                            drawWinPose(graphics, 1, 4);
                            break;
                        }
                        case 8: {
                            drawWinPose(graphics, 1, 5);
                            break;
                        }
                    }
                } else {
                    graphics.drawImage(ResourceUtil.loadImage("fail"), 18, 29, 20);
                    // The tear overlay follows the player relative to the final scroll position
                    // (trackCount - 1) * 176, since the view is clamped there at the end.
                    ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("yanlei"), tick % 2 * 19, 0, 19, 8, player.x - (trackCount - 1) * 176 + 15, player.y + 11);
                }
                break;
            }
            case CyclerCanvas.SCREEN_RACE_INTRO: {
                // Levels 0 and 1 use the car intro; higher levels use the sky and plane sequence
                // followed by the opening mask.
                if (level < 2) {
                    drawBackground(graphics);
                    drawTrack(graphics);
                    drawInfoBar(graphics);
                    drawTimer(graphics);
                    drawRunners(graphics);
                    drawPointer(graphics);
                    drawProgress(graphics);
                    // The car advances 30 pixels per tick from x = -121, so it crosses the
                    // 176-pixel screen by about tick 10, alternating two 46-pixel-high frames.
                    ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("car"), 0, tick % 2 * 46, 121, 46, -121 + 30 * tick, 97);
                    graphics.setColor(0);
                    // Letterbox bars: tall bars until tick 27, thinner bars on ticks 28 and 29,
                    // none from tick 30 until update switches to the countdown after tick 30.
                    if (tick == 28 || tick == 29) {
                        graphics.fillRect(0, 0, 176, 23);
                        graphics.fillRect(0, 191, 176, 29);
                    } else if (tick < 28) {
                        graphics.fillRect(0, 0, 176, 46);
                        graphics.fillRect(0, 161, 176, 59);
                    }
                } else if (tick < 18) {
                    if (tick <= 15) {
                        graphics.drawImage(ResourceUtil.loadImage("sky1"), 0, 0, 20);
                    } else if (tick == 16) {
                        graphics.drawImage(ResourceUtil.loadImage("sky2"), 0, 0, 20);
                    } else if (tick == 17) {
                        graphics.drawImage(ResourceUtil.loadImage("sky3"), 0, 0, 20);
                    }
                    // The plane flies in at 15 pixels per tick (x = 131 at tick 3), holds at x 49
                    // for ticks 4 to 11, then continues from x -4 at tick 12.
                    if (tick < 4 || tick > 11) {
                        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("plane"), 0, tick % 2 * 74, 99, 74, 176 - 15 * tick, 36);
                    } else {
                        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("plane"), 0, tick % 2 * 74, 99, 74, 49, 36);
                    }
                } else {
                    drawBackground(graphics);
                    drawTrack(graphics);
                    drawInfoBar(graphics);
                    drawTimer(graphics);
                    drawRunners(graphics);
                    drawPointer(graphics);
                    drawProgress(graphics);
                    graphics.setColor(0);
                    // Ticks 18 to 22 are fully black, then a 51-pixel window moves between several
                    // spots before the wider black2 to black4 images take over up to tick 38.
                    if (tick >= 18 && tick < 23) {
                        graphics.fillRect(0, 0, 176, 220);
                    } else if (tick >= 23 && tick < 25) {
                        drawBlackMask(graphics, 20, 137);
                    } else if ((tick >= 25 && tick < 27) || (tick >= 29 && tick < 31)) {
                        drawBlackMask(graphics, 67, 143);
                    } else if (tick >= 27 && tick < 29) {
                        drawBlackMask(graphics, 41, 108);
                    } else if (tick >= 31 && tick < 33) {
                        drawBlackMask(graphics, 49, 119);
                    } else if (tick >= 33 && tick < 35) {
                        // The fills surround the 97 x 97 opening of black2 at (25, 93): above,
                        // below, left, and right of x 122.
                        graphics.drawImage(ResourceUtil.loadImage("black2"), 25, 93, 20);
                        graphics.fillRect(0, 0, 176, 93);
                        graphics.fillRect(0, 190, 176, 30);
                        graphics.fillRect(0, 93, 25, 97);
                        graphics.fillRect(122, 93, 54, 97);
                    } else if (tick >= 35 && tick < 37) {
                        graphics.drawImage(ResourceUtil.loadImage("black3"), 0, 52, 20);
                        graphics.fillRect(0, 0, 176, 52);
                    } else if (tick >= 37 && tick < 39) {
                        graphics.drawImage(ResourceUtil.loadImage("black4"), 0, 0, 20);
                    }
                }
            }
        }
    }

    /**
     * Cell column = frame, row = group; the figure is drawn 33 pixels right per group and 18
     * pixels higher per frame, for example group 0 frame 3 at (50, 23).
     */
    private static void drawWinPose(Graphics graphics, int group, int frame) {
        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("win2"), frame * 37, group * 38, 37, 38, 50 + group * 33, 77 - frame * 18);
    }

    /**
     * Formats elapsed tenths as MM:SS.t. For example 1234 tenths = 123 s gives digits 0, 2, 0, 3
     * and tenth 4. On the countdown screen elapsed is below 10 seconds, so elapsed / 10 is 0 and
     * every digit shows 0.
     */
    private void drawTimer(Graphics graphics) {
        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("num"), (elapsed / 10 / 600) << 3, 0, 8, 9, 90, 210);
        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("num"), (elapsed / 10 / 60 % 10) << 3, 0, 8, 9, 98, 210);
        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("num"), (elapsed / 10 % 60 / 10) << 3, 0, 8, 9, 113, 210);
        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("num"), (elapsed / 10 % 600 % 10) << 3, 0, 8, 9, 121, 210);
        // During the countdown the tenths digit is forced to 0, since elapsed then counts seconds
        // and would otherwise show here.
        if (game.getScreen() == CyclerCanvas.SCREEN_COUNTDOWN) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("num"), 0, 0, 8, 9, 138, 210);
        } else {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("num"), (elapsed % 6000 % 10) << 3, 0, 8, 9, 138, 210);
        }
    }

    private void drawProgress(Graphics graphics) {
        // Progress markers scale track position into 0..169 pixels of the top bar, relative to
        // each sprite's start x: 68 - i * 3 for runners and 53 for the player.
        int offset = (trackCount - 1) * 176;
        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("zuobiao"), 0, 0, 176, 19, 0, 0);
        for (int i = 0; i < runners.length; i++) {
            // At or beyond 118 pixels before the end (x 2522) a runner's marker is pinned to the
            // far right at 169.
            if (runners[i].x >= trackCount * 176 - 118) {
                ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("zuobiao"), 0, 19, 8, 10, 169, 3);
            } else {
                ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("zuobiao"), 0, 19, 8, 10, 169 * (runners[i].x - (68 - i * 3)) / offset, 3);
            }
        }
        // The player marker uses cell x 8 and row y 10, and it pins at x 2512, the same 128-pixel
        // margin that stops the timer.
        if (player.x >= trackCount * 176 - 128) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("zuobiao"), 8, 19, 8, 10, 169, 10);
        } else {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("zuobiao"), 8, 19, 8, 10, 169 * (player.x - 53) / offset, 10);
        }
    }

    /**
     * Draws the start-line pieces while they are still on screen and the finish-line pieces near
     * the end of the track, clipping their source width as they cross the left edge.
     */
    private void drawTrack(Graphics graphics) {
        if (scroll <= 62) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("line"), 0, 0, 59, 87, 62 - scroll, 95);
        } else if (scroll <= 121) {
            // Once scroll passes 62, the source x advances and the width shrinks, so the piece is
            // cropped at screen x 0 until it vanishes at scroll 121.
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("line"), -62 + scroll, 0, 121 - scroll, 87, 0, 95);
        }
        if (scroll <= 101) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("line"), 59, 0, 16, 61, 101 - scroll, 30);
        } else if (scroll <= 117) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("line"), -42 + scroll, 0, 117 - scroll, 61, 0, 30);
        }
        // The finish pieces only appear within the last 114 pixels of scroll: scroll >= 2464 - 176
        // + 62 = 2350.
        if (scroll < (trackCount - 1) * 176 - 176 + 62) {
            return;
        }
        // distance runs from 114 down to 0 as the camera reaches its clamp; the pieces slide left
        // as it falls.
        int distance = (trackCount - 1) * 176 - scroll;
        if (distance <= 55) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("line"), 0, 0, 59, 87, distance + 94, 95);
        } else {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("line"), 0, 0, 114 - distance, 87, distance + 94, 95);
        }
        if (distance <= 59) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("line"), 59, 0, 16, 61, distance + 133, 45);
        } else if (distance <= 75) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("line"), 59, 0, 75 - distance, 61, distance + 133, 45);
        }
    }

    private static void drawInfoBar(Graphics graphics) {
        graphics.drawImage(ResourceUtil.loadImage("infobg"), 0, 184, 20);
        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("caidan"), 0, 0, 23, 17, 5, 194);
    }

    /**
     * Tiles two 176-wide layers (a level-specific strip 92 high and a shared ground 116 high)
     * across the seam at x p, then overlays the crowd strip.
     */
    private void drawBackground(Graphics graphics) {
        boolean perfectTile = false;
        int tileOffset;
        if (scroll % 176 == 0) {
            perfectTile = true;
            tileOffset = scroll / 176;
        } else {
            tileOffset = scroll / 176 + 1;
        }
        // p is the screen x of the next tile boundary: for example scroll 100 gives tileOffset 1
        // and p 76, so source 100..175 fills x 0..75 and source 0..99 starts at x 76.
        int p = tileOffset * 176 - scroll;
        if (!perfectTile) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("gamebg" + (level + 2)), 176 - p, 0, p, 92, 0, 0);
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("gamebg1"), 176 - p, 0, p, 116, 0, 92);
        }
        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("gamebg" + (level + 2)), 0, 0, 176 - p, 92, p, 0);
        ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("gamebg1"), 0, 0, 176 - p, 116, p, 92);
        if (perfectTile) {
            // The crowd strip sits 19 pixels into each tile and alternates two 32-pixel-high
            // frames.
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("bgperson"), 0, frameCount % 2 << 5, 149, 32, 19, 59);
            return;
        }
        // If the seam leaves room, the strip is drawn whole in the right-hand tile (p <= 19) or
        // the left-hand tile (p > 157); otherwise it is split into two pieces around the seam.
        if (p <= 19) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("bgperson"), 0, frameCount % 2 << 5, 149, 32, 19 + p, 59);
        } else if (p > 157 && p <= 176) {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("bgperson"), 0, frameCount % 2 << 5, 149, 32, 19 + p - 176, 59);
        } else {
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("bgperson"), 149 - p + 10, frameCount % 2 << 5, p - 10, 32, 0, 59);
            ResourceUtil.drawRegion(graphics, ResourceUtil.loadImage("bgperson"), 0, frameCount % 2 << 5, 149 - p + 10, 32, 19 + p, 59);
        }
    }

    /**
     * Runners are drawn before the player, so the player always paints on top.
     */
    private void drawRunners(Graphics graphics) {
        for (int i = 0; i < runners.length; i++) {
            runners[i].drawIfVisible(graphics, scroll, 0, 176, 220);
        }
        player.paint(graphics, scroll);
    }

    private void drawPointer(Graphics graphics) {
        // The pointer changes offset once the player reaches its start-line x of 53; tick % 3 makes
        // it bob.
        if (player.x >= 53) {
            graphics.drawImage(ResourceUtil.loadImage("point2"), player.x + 16, player.y - 7 + tick % 3, 20);
        } else {
            graphics.drawImage(ResourceUtil.loadImage("point2"), player.x + 25, player.y + tick % 3, 20);
        }
    }

    /**
     * Draws the 51 x 51 black1 image at (sx, sy) and fills the four rectangles around it with the
     * current colour, which callers set to black, so only that square region shows.
     */
    private static void drawBlackMask(Graphics graphics, int sx, int sy) {
        graphics.drawImage(ResourceUtil.loadImage("black1"), sx, sy, 20);
        graphics.fillRect(0, 0, 176, sy);
        graphics.fillRect(0, sy + 51, 176, 220 - sy - 51);
        graphics.fillRect(0, sy, sx, 51);
        graphics.fillRect(sx + 51, sy, 176 - sx - 51, 51);
    }

    /**
     * Key -6 pauses from the countdown or race screen. During the race, -5 enables the player
     * first; after that each selector pass accepts one key.
     */
    public final void onKeyPressed(int keyCode) {
        switch (game.getScreen()) {
            case CyclerCanvas.SCREEN_COUNTDOWN: {
                if (keyCode == -6) {
                    keyTime = System.currentTimeMillis();
                    savedState = game.getScreen();
                    game.setScreen(CyclerCanvas.SCREEN_PAUSE_MENU);
                }
                break;
            }
            case CyclerCanvas.SCREEN_RACE: {
                if (keyCode == -6) {
                    keyTime = System.currentTimeMillis();
                    savedState = game.getScreen();
                    game.setScreen(CyclerCanvas.SCREEN_PAUSE_MENU);
                } else if (!player.enabled) {
                    if (keyCode == -5) {
                        player.enabled = true;
                    }
                } else if (!selector.locked && !selector.finished) {
                    selector.locked = true;
                    // Each code maps to exactly one lane (-1 to 3, -2 to 2, -3 to 0, -4 to 1); a
                    // matching key still has to fall inside the target window.
                    switch (keyCode) {
                        case -1: {
                            if (selector.lane != 3) {
                                selector.markFail();
                                CyclerSprite.slowDown();
                            } else {
                                checkSelection();
                            }
                            break;
                        }
                        case -2: {
                            if (selector.lane != 2) {
                                selector.markFail();
                                CyclerSprite.slowDown();
                            } else {
                                checkSelection();
                            }
                            break;
                        }
                        case -3: {
                            if (selector.lane != 0) {
                                selector.markFail();
                                CyclerSprite.slowDown();
                            } else {
                                checkSelection();
                            }
                            break;
                        }
                        case -4: {
                            if (selector.lane != 1) {
                                selector.markFail();
                                CyclerSprite.slowDown();
                            } else {
                                checkSelection();
                            }
                            break;
                        }
                        // Any other key during a pass counts as a miss and slows the player.
                        default: {
                            selector.markFail();
                            CyclerSprite.slowDown();
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Reached only when the pressed key matches the lane, so timing alone decides between speedUp
     * and slowDown.
     */
    private void checkSelection() {
        if (selector.isInTarget()) {
            selector.markSuccess();
            CyclerSprite.speedUp();
        } else {
            selector.markFail();
            CyclerSprite.slowDown();
        }
    }

    /**
     * Advances the current screen by one frame and performs its timed transitions; paint uses the
     * counters it leaves behind.
     */
    public final void update() {
        switch (game.getScreen()) {
            case CyclerCanvas.SCREEN_COUNTDOWN: {
                tick++;
                frameCount++;
                for (int i = 0; i < runners.length; i++) {
                    runners[i].update();
                }
                player.update();
                // Whole seconds since startTime; onEnter resets startTime so the countdown restarts
                // after a pause.
                elapsed = (short) ((System.currentTimeMillis() - startTime) / 1000L);
                // At 5 seconds the race starts: startTime restarts so the race timer begins from
                // 0, and every sprite switches to its run frames in mode 2.
                if (elapsed >= countdown) {
                    tick = 0;
                    startTime = System.currentTimeMillis();
                    for (int i = 0; i < runners.length; i++) {
                        runners[i].setFrameOrder(runners[i].runFrames);
                        runners[i].setMode(2);
                    }
                    player.setFrameOrder(player.runFrames);
                    player.setMode(2);
                    game.setScreen(CyclerCanvas.SCREEN_RACE);
                }
                break;
            }
            case CyclerCanvas.SCREEN_RACE: {
                // Player mode 3 means it has finished; the result screen shows from the next frame.
                if (player.mode == 3) {
                    game.setScreen(CyclerCanvas.SCREEN_RESULT);
                }
                // The rest of this case still runs on the frame the result screen is set, so the
                // sprites move one more step.
                frameCount++;
                if (selector.isVisible()) {
                    selector.update();
                } else {
                    // A new pass begins with a random lane once the previous selector has left the
                    // screen at x >= 196.
                    selector.start(ResourceUtil.randomInt(0, 3));
                }
                for (int i = 0; i < runners.length; i++) {
                    runners[i].update();
                }
                player.update();
                // The camera keeps the player at screen x 88 and is clamped at the final track
                // screen.
                if (player.x > 88) {
                    scroll = player.x - 88;
                }
                if (scroll > (trackCount - 1) * 176) {
                    scroll = (trackCount - 1) * 176;
                }
                // Runners in mode 3 have finished; the count feeds the player's finish check, with
                // a threshold of 3 on level 0 and 1 on other levels.
                int finishedRunners = 0;
                for (int i = 0; i < runners.length; i++) {
                    if (runners[i].getMode() == 3) {
                        finishedRunners++;
                    }
                }
                player.checkFinish(trackCount, level == 0 ? finishedRunners >= 3 : finishedRunners >= 1);
                for (int i = 0; i < runners.length; i++) {
                    runners[i].checkFinish(trackCount);
                }
                // A pass with no key press that slides beyond the window counts as a miss, once,
                // because finished is set.
                if (!selector.locked && !selector.finished && selector.isPastTarget()) {
                    selector.finished = true;
                    selector.markFail();
                    CyclerSprite.slowDown();
                }
                // The timer stops once the player is within 127 pixels of the track end, fixing the
                // recorded time.
                if (player.x < trackCount * 176 - 78 - 49) {
                    elapsed = (short) ((System.currentTimeMillis() - startTime) / 100L);
                    break;
                }
                break;
            }
            case CyclerCanvas.SCREEN_RESULT: {
                tick++;
                for (int i = 0; i < runners.length; i++) {
                    runners[i].update();
                }
                for (int i = 0; i < runners.length; i++) {
                    runners[i].checkFinish(trackCount);
                }
                // The result screen holds for 27 ticks, then returns to game select, restarting
                // the background tune if sound is on.
                if (tick % 27 == 0) {
                    tick = 0;
                    if (game.soundOn) {
                        game.sound.play("/bk.mid", 1);
                    }
                    game.setScreen(CyclerCanvas.SCREEN_GAME_SELECT);
                }
                break;
            }
            case CyclerCanvas.SCREEN_RACE_INTRO: {
                tick++;
                frameCount++;
                // Movement happens only on even ticks after 10 (12, 14, ...); odd ticks just
                // animate.
                if (tick > 10 && tick % 2 == 0) {
                    for (int i = 0; i < runners.length; i++) {
                        int random = ResourceUtil.randomInt(20, 30);
                        // Runners and the player advance in random 20 to 30 pixel steps and snap to
                        // their start positions, switching to the fall or cycle frames and mode 1.
                        if (runners[i].x + random >= 68 - i * 3) {
                            runners[i].setPosition(68 - i * 3, 49 + i * 14);
                            runners[i].setFrameOrder(runners[i].fallFrames);
                            runners[i].setMode(1);
                        } else {
                            runners[i].setPosition(runners[i].x + random, 49 + i * 14);
                            runners[i].advanceFrame();
                        }
                    }
                    int random = ResourceUtil.randomInt(20, 30);
                    if (player.x + random >= 53) {
                        player.setPosition(53, 119);
                        player.setFrameOrder(player.cycleOrder);
                        player.setMode(1);
                    } else {
                        player.setPosition(player.x + random, 119);
                        player.advanceFrame();
                    }
                }
                // The car intro switches to the countdown after tick 30, the longer plane intro
                // after tick 40.
                if (level < 2) {
                    if (tick > 30) {
                        tick = 0;
                        game.setScreen(CyclerCanvas.SCREEN_COUNTDOWN);
                    }
                } else if (tick > 40) {
                    tick = 0;
                    game.setScreen(CyclerCanvas.SCREEN_COUNTDOWN);
                }
            }
        }
    }

    /**
     * Called when a screen is entered; only the countdown and result screens do any work here.
     */
    public final void onEnter() {
        switch (game.getScreen()) {
            case CyclerCanvas.SCREEN_COUNTDOWN: {
                // Resetting here is what makes the countdown restart from 5 after returning from
                // pause.
                startTime = System.currentTimeMillis();
                break;
            }
            case CyclerCanvas.SCREEN_RACE: {
                break;
            }
            case CyclerCanvas.SCREEN_RESULT: {
                tick = 0;
                // Stores a won race's time if none is saved (0) or if it beats the stored one;
                // this reads the tenths value kept from screen 10.
                if (player.won && (game.scores[level] == 0
                        || (game.scores[level] != 0
                        && game.scores[level] > elapsed))) {
                    game.scores[level] = elapsed;
                }
                if (player.won) {
                    // A win unlocks the next level, capped at 3; levels already unlocked stay so.
                    if (game.unlockedCount < level + 1) game.unlockedCount = level + 1;
                    if (game.unlockedCount > 3) {
                        game.unlockedCount = 3;
                    }
                }
                // Scores and the unlock count are saved after every race, won or lost.
                game.saveScores();
                if (!game.soundOn) {
                    break;
                }
                if (player.won) {
                    game.sound.play("/win.mid", 1);
                } else {
                    game.sound.play("/fail.mid", 1);
                }
                break;
            }
        }
    }

    /**
     * Picks the win or fail tune from player.won, without checking game.soundOn itself.
     */
    protected final void playResultSound() {
        if (player.won) {
            game.sound.play("/win.mid", 1);
        } else {
            game.sound.play("/fail.mid", 1);
        }
    }
}
