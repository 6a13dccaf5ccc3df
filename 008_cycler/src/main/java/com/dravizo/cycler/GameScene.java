/*
 * Runs one race for the owning GameScreen, whose state selects what update, render and onKey do:
 * 13 plays the intro, 9 the countdown, 10 the race and 11 the result. start resets the bike, five
 * rivals and the arrow prompt. enter records the start time for state 9 and saves the result for
 * state 11. During the race, each correct in-window arrow key raises the shared bike speed and
 * each wrong or late one lowers it, and the race ends once the bike lands at the finish. scroll,
 * frame, tick and elapsed are written by update and read by render.
 */
package com.dravizo.cycler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class GameScene {
    /**
     * Seconds of countdown before the race; render also uses it to pick the countdown digit.
     */
    private static int countdownSeconds = 5;
    /**
     * Track length in screens; with 240-pixel screens the track is 15 * 240 = 3600 pixels long.
     */
    private static int trackScreens = 15;
    private GameScreen game;
    private Bike bike;
    private Rival[] rivals;
    private GameConfig arrow;
    /**
     * Camera offset in pixels, from 0 up to (trackScreens - 1) screen widths.
     */
    private int scroll;
    private int level;
    /**
     * Per-state animation counter, used for the intro timeline, the mark display, the pointer bob
     * and the result screen. Several state transitions reset it.
     */
    private int frame;
    /**
     * Counts updates without being reset; its parity picks the background crowd frame.
     */
    private int tick;
    long startTime;
    /**
     * Whole seconds during the countdown, tenths of a second during the race.
     */
    private short elapsed;
    long pauseTime;
    /**
     * State to return to after onKey switches to the pause state 12.
     */
    public int savedState = 0;

    public GameScene(GameScreen game) {
        this.game = game;
        bike = new Bike(Sprites.load("person1"), 70, 82);
        rivals = new Rival[5];
        for (int i = 0; i < rivals.length; i++) {
            // Rivals use images person2 to person6, while the bike uses person1.
            rivals[i] = new Rival(Sprites.load("person" + (i + 2)), 70, 82);
        }
        arrow = new GameConfig();
    }

    public final void start(int level) {
        this.level = level;
        frame = 0;
        tick = 0;
        scroll = 0;
        elapsed = 0;
        bike.reset();
        for (int i = 0; i < rivals.length; i++) {
            rivals[i].reset();
            // Each rival starts off screen at x -70 in its own lane, 18 pixels apart: lane 0 is at
            // y 88 and lane 4 at y 160.
            rivals[i].setPosition(-70, 88 + (i) * 18);
        }
        arrow.reset();
    }

    public final void render(Graphics g) {
        switch (game.getState()) {
        case 9: // countdown
            drawBackground(g);
            drawRoad(g);
            drawInfo(g);
            drawTimer(g);
            drawRivals(g);
            drawPointer(g);
            // Digit cells are 9 pixels wide, so with 5 seconds and elapsed 2 the source x is 27,
            // the fourth cell.
            Sprites.draw(g, Sprites.load("num"), 9 * (countdownSeconds - elapsed), 0, 9, 13, 193, 171);
            drawProgress(g);
            break;
        case 10: // racing
            drawBackground(g);
            drawRoad(g);
            drawInfo(g);
            drawTimer(g);
            drawRivals(g);
            drawProgress(g);
            // show the selection mark for six frames
            if (!arrow.effectShown) {
                frame++;
                // The source column picks the mark: a hit uses 124 + 31 * choice, a miss on choice
                // 3 uses 279, and any other miss uses 248.
                if (arrow.success) {
                    Sprites.draw(g, Sprites.load("select"), 124 + 31 * arrow.choice, 0, arrow.markWidth, arrow.markHeight, arrow.getMarkX(), 276);
                } else if (arrow.choice == 3) {
                    Sprites.draw(g, Sprites.load("select"), 279, 0, arrow.markWidth, arrow.markHeight, arrow.getMarkX(), 276);
                } else {
                    Sprites.draw(g, Sprites.load("select"), 248, 0, arrow.markWidth, arrow.markHeight, arrow.getMarkX(), 276);
                }
                if (frame % 6 == 0) {
                    frame = 0;
                    arrow.effectShown = true;
                }
            }
            arrow.draw(g);
            break;
        case 11: // round over
            drawBackground(g);
            drawRoad(g);
            drawInfo(g);
            drawTimer(g);
            drawRivals(g);
            drawProgress(g);
            // won was set by bike.landOn, whose state 3 moved the race into this result state.
            if (bike.won) {
                g.drawImage(Sprites.load("win1"), 22, 52, 20);
            } else {
                g.drawImage(Sprites.load("fail"), 22, 52, 20);
                // The tear sprite is placed relative to the final screen, with its offset measured
                // from (trackScreens - 1) * 240.
                Sprites.draw(g, Sprites.load("yanlei"), 23 * (frame % 2), 0, 23, 8, bike.x - (trackScreens - 1) * 240 + 26, bike.y + 17);
            }
            break;
        case 13: // intro
            // Levels 0 and 1 open with a car passing over the start scene; higher levels open with
            // a plane over the sky.
            if (level < 2) {
                drawBackground(g);
                drawRoad(g);
                drawInfo(g);
                drawTimer(g);
                drawRivals(g);
                drawPointer(g);
                drawProgress(g);
                // The car moves 40 pixels per frame from x -187, so it is fully on screen from
                // frame 5 (x 13). Its two image rows alternate each frame.
                Sprites.draw(g, Sprites.load("car"), 0, 71 * (frame % 2), 187, 71, 40 * frame - 187, 145);
                g.setColor(0);
                if (frame % 3 == 0 && frame < 28) {
                    g.drawImage(Sprites.load("flash"), 0, 78, 20);
                }

                // Black bars letterbox the scene: 78 and 86 pixels high before frame 28, 39 pixels
                // at frames 28 and 29, and none after.
                if (frame == 28 || frame == 29) {
                    g.fillRect(0, 0, 240, 39);
                    g.fillRect(0, 281, 240, 39);
                } else if (frame < 28) {
                    g.fillRect(0, 0, 240, 78);
                    g.fillRect(0, 234, 240, 86);
                }
            } else if (frame < 18) {
                if (frame <= 15) {
                    g.drawImage(Sprites.load("sky1"), 0, 0, 20);
                } else if (frame == 16) {
                    g.drawImage(Sprites.load("sky2"), 0, 0, 20);
                } else if (frame == 17) {
                    g.drawImage(Sprites.load("sky3"), 0, 0, 20);
                }
                // The plane holds at x 68 for frames 4 to 11; otherwise it sits at 240 - 30 *
                // frame.
                if (frame >= 4 && frame <= 11) {
                    Sprites.draw(g, Sprites.load("plane"), 0, 113 * (frame % 2), 153, 113, 68, 61);
                } else {
                    Sprites.draw(g, Sprites.load("plane"), 0, 113 * (frame % 2), 153, 113, 240 - 30 * frame, 61);
                }
            } else {
                drawBackground(g);
                drawRoad(g);
                drawInfo(g);
                drawTimer(g);
                drawRivals(g);
                drawPointer(g);
                drawProgress(g);
                g.setColor(0);
                // Frames 18 to 22 are fully black. Later frames open a 79-pixel window at shifting
                // places, then show the black2, black3 and black4 images until frame 39.
                if (frame >= 18 && frame < 23) {
                    g.fillRect(0, 0, 240, 320);
                } else if (frame >= 23 && frame < 25) {
                    drawBlackout(g, 17, 208);
                } else if ((frame >= 25 && frame < 27) || (frame >= 29 && frame < 31)) {
                    drawBlackout(g, 89, 223);
                } else if (frame >= 27 && frame < 29) {
                    drawBlackout(g, 50, 170);
                } else if (frame >= 31 && frame < 33) {
                    drawBlackout(g, 70, 187);
                } else if (frame >= 33 && frame < 35) {
                    // Same surround as drawBlackout, but for a 149-pixel window at (32, 163).
                    g.drawImage(Sprites.load("black2"), 32, 163, 20);
                    g.fillRect(0, 0, Sprites.screenWidth, 163);
                    g.fillRect(0, 312, Sprites.screenWidth, Sprites.screenHeight - 163 - 149);
                    g.fillRect(0, 163, 32, 149);
                    g.fillRect(181, 163, Sprites.screenWidth - 32 - 149, 149);
                } else if (frame >= 35 && frame < 37) {
                    g.drawImage(Sprites.load("black3"), 0, 105, 20);
                    g.fillRect(0, 0, 240, 105);
                } else if (frame >= 37 && frame < 39) {
                    g.drawImage(Sprites.load("black4"), 0, 0, 20);
                }
            }
            break;
        }
    }

    private void drawTimer(Graphics g) {
        // elapsed is in tenths during the race, so elapsed / 10 is seconds. The five digits are
        // tens of minutes, minutes, tens of seconds, seconds and tenths. Example: 1234 gives 123
        // seconds and digits 0, 2, 0, 3, 4.
        Sprites.draw(g, Sprites.load("num"), elapsed / 10 / 600 * 9, 0, 9, 13, 122, 306);
        Sprites.draw(g, Sprites.load("num"), (elapsed / 10 / 60) % 10 * 9, 0, 9, 13, 132, 306);
        Sprites.draw(g, Sprites.load("num"), elapsed / 10 % 60 / 10 * 9, 0, 9, 13, 156, 306);
        Sprites.draw(g, Sprites.load("num"), elapsed / 10 % 600 % 10 * 9, 0, 9, 13, 166, 306);
        // During the countdown elapsed holds whole seconds below 10, so the upper digits compute
        // to 0 and the tenths digit is drawn as a fixed 0.
        if (game.getState() == 9) {
            Sprites.draw(g, Sprites.load("num"), 0, 0, 9, 13, 190, 306);
        } else {
            Sprites.draw(g, Sprites.load("num"), elapsed % 6000 % 10 * 9, 0, 9, 13, 190, 306);
        }
    }

    private void drawProgress(Graphics g) {
        int i;
        int v;
        int w;
        int j;
        j = 228;
        v = 26;
        // Pixel span from the start to the final scroll position; markers map that span onto 0 to
        // 228.
        w = (trackScreens - 1) * Sprites.screenWidth;
        Sprites.draw(g, Sprites.load("zuobiao"), 0, 0, 240, v, 0, 0);
        for (i = 0; i < rivals.length; i++) {
            // Rivals start 4 pixels further left per lane, so the offset 90 - 4 * i puts each at
            // marker 0 on its start line. Near the finish, markers are pinned at 228.
            if (rivals[i].x >= trackScreens * Sprites.screenWidth - 70 - 95) {
                Sprites.draw(g, Sprites.load("zuobiao"), 0, v, 11, 13, j, 4);
            } else {
                Sprites.draw(g, Sprites.load("zuobiao"), 0, v, 11, 13, 228 * ((rivals[i].x - (70 + 20 - i * 4))) / w, 4);
            }
        }
        if (bike.x >= trackScreens * Sprites.screenWidth - 175) {
            Sprites.draw(g, Sprites.load("zuobiao"), 11, v, 11, 13, j, 12);
        } else {
            // Multiplying before dividing keeps integer precision: bike.x 1750 gives 228 * 1680 /
            // 3360 = 114, the middle of the bar.
            Sprites.draw(g, Sprites.load("zuobiao"), 11, v, 11, 13, 228 * ((bike.x - 70)) / w, 12);
        }
    }

    private void drawRoad(Graphics g) {
        // The start-line artwork scrolls out to the left. At scroll 100, the wide piece shows
        // source x 25, 66 pixels wide, at screen x 0.
        if (scroll <= 75) {
            Sprites.draw(g, Sprites.load("line"), 0, 0, 91, 135, 75 - scroll, 145);
        } else if (scroll <= 166) {
            Sprites.draw(g, Sprites.load("line"), scroll - 75, 0, 166 - scroll, 135, 0, 145);
        }
        if (scroll <= 126) {
            Sprites.draw(g, Sprites.load("line"), 91, 0, 24, 94, 126 - scroll, 45);
        } else if (scroll <= 150) {
            Sprites.draw(g, Sprites.load("line"), 91 + (scroll - 126), 0, 150 - scroll, 94, 0, 45);
        }
        // The line graphic is drawn again only when the final screen is within 95 pixels of view.
        // For example, with 15 track screens this happens once scroll reaches 3455 - 240 = 3215.
        if (scroll < (trackScreens - 1) * Sprites.screenWidth - Sprites.screenWidth + 95) {
            return;
        }
        // line graphic again near the end of the track
        int i = (trackScreens - 1) * Sprites.screenWidth - scroll;
        if (i <= 74) {
            Sprites.draw(g, Sprites.load("line"), 0, 0, 91, 135, i + 75, 145);
        } else {
            Sprites.draw(g, Sprites.load("line"), 0, 0, 165 - i, 135, i + 75, 145);
        }
        if (i <= 90) {
            Sprites.draw(g, Sprites.load("line"), 91, 0, 24, 94, i + 126, 45);
        } else if (i <= 114) {
            Sprites.draw(g, Sprites.load("line"), 91, 0, 114 - i, 94, i + 126, 45);
        }
    }

    private static void drawInfo(Graphics g) {
        g.drawImage(Sprites.load("infobg"), 0, 271, 20);
        Sprites.draw(g, Sprites.load("caidan"), 0, 0, 32, 22, 6, 285);
    }

    private void drawBackground(Graphics g) {
        // x is where the next background tile starts on screen; on an exact tile boundary it is 0
        // and one whole tile is drawn.
        boolean wholeTile = scroll % Sprites.screenWidth == 0;
        int x;
        if (wholeTile) {
            x = scroll / Sprites.screenWidth * Sprites.screenWidth - scroll;
        } else {
            x = (scroll / Sprites.screenWidth + 1) * Sprites.screenWidth - scroll;
        }
        if (!wholeTile) {
            // Example: scroll 100 gives x 140, so the tile from source x 100 fills screen 0 to 140
            // and the next copy starts at 140.
            Sprites.draw(g, Sprites.load("gamebg" + (level + 2)), Sprites.screenWidth - x, 0, x, 141, 0, 0);
            Sprites.draw(g, Sprites.load("gamebg1"), Sprites.screenWidth - x, 0, x, 179, 0, 141);
        }
        Sprites.draw(g, Sprites.load("gamebg" + (level + 2)), 0, 0, Sprites.screenWidth - x, 141, x, 0);
        Sprites.draw(g, Sprites.load("gamebg1"), 0, 0, Sprites.screenWidth - x, 179, x, 141);
        // The crowd strip sits 22 pixels into each tile. The cases draw it from the next tile,
        // from the current one, or split across both when it straddles the left edge.
        if (wholeTile) {
            Sprites.draw(g, Sprites.load("bgperson"), 0, 43 * (tick % 2), 203, 43, 22, 97);
        } else if (x <= 22) {
            Sprites.draw(g, Sprites.load("bgperson"), 0, 43 * (tick % 2), 203, 43, x + 22, 97);
        } else if (x > Sprites.screenWidth - 22 && x <= Sprites.screenWidth) {
            Sprites.draw(g, Sprites.load("bgperson"), 0, 43 * (tick % 2), 203, 43, 22 - (Sprites.screenWidth - x), 97);
        } else {
            Sprites.draw(g, Sprites.load("bgperson"), 203 - x + 15, 43 * (tick % 2), x - 15, 43, 0, 97);
            Sprites.draw(g, Sprites.load("bgperson"), 0, 43 * (tick % 2), 203 - x + 15, 43, x + 22, 97);
        }
    }

    private void drawRivals(Graphics g) {
        // Rivals are drawn first so the bike is painted over them.
        for (int i = 0; i < rivals.length; i++) {
            rivals[i].render(g, scroll, 0, Sprites.screenWidth, Sprites.screenHeight);
        }
        bike.paint(g, scroll);
    }

    private void drawPointer(Graphics g) {
        // The pointer bobs by frame % 3 and uses a different offset until the bike reaches its
        // start line at x 70.
        if (bike.x >= 70) {
            g.drawImage(Sprites.load("point2"), bike.x + 28, bike.y - 7 + frame % 3, 20);
        } else {
            g.drawImage(Sprites.load("point2"), bike.x + 38, bike.y + frame % 3, 20);
        }
    }

    /**
     * Draws the 79-pixel black1 image at (x, y) and fills the four rectangles around it with the
     * current color, which callers set to 0.
     */
    private static void drawBlackout(Graphics g, int x, int y) {
        g.drawImage(Sprites.load("black1"), x, y, 20);
        g.fillRect(0, 0, Sprites.screenWidth, y);
        g.fillRect(0, y + 79, Sprites.screenWidth, Sprites.screenHeight - y - 79);
        g.fillRect(0, y, x, 79);
        g.fillRect(x + 79, y, Sprites.screenWidth - x - 79, 79);
    }

    /**
     * Most masks passed here have two bits set, so either of two key codes matches; for example
     * 1028 is 1024 plus 4.
     */
    private static boolean hasFlag(int keyCode, int flag) {
        if ((keyCode & flag) != 0) {
            return true;
        }
        return false;
    }

    public final void onKey(int keyCode) {
        switch (game.getState()) {
        case 9:
            if (hasFlag(keyCode, 32768)) {
                // Records when, and from which state, the pause began.
                pauseTime = System.currentTimeMillis();
                savedState = game.getState();
                game.setState(12);
                System.out.println("pause here");
            }
            break;

        case 10:
            if (hasFlag(keyCode, 32768)) {
                pauseTime = System.currentTimeMillis();
                savedState = game.getState();
                game.setState(12);
                return;
            }
            // While the bike is inactive, only mask 16416 is judged, and it reactivates the bike.
            if (!bike.active) {
                if (hasFlag(keyCode, 16416)) {
                    bike.active = true;
                }
                return;
            }
            if (arrow.answered || arrow.expired) {
                return;
            }
            // Only one key press is judged per mark. Later presses are ignored until the arrow
            // resets answered.
            arrow.answered = true;
            // Each mask maps to one choice: 1028 to 3, 2304 to 2, 4112 to 0 and 8256 to 1. The
            // checks run in this order, so a code matching several masks is judged by the first
            // match.
            if (hasFlag(keyCode, 1028)) {
                if (arrow.choice != 3) {
                    arrow.miss();
                    Bike.slowDown();
                } else {
                    handleAction();
                    return;
                }
                break;
            } else if (hasFlag(keyCode, 2304)) {
                if (arrow.choice != 2) {
                    arrow.miss();
                    Bike.slowDown();
                } else {
                    handleAction();
                    return;
                }
                break;
            } else if (hasFlag(keyCode, 4112)) {
                if (arrow.choice != 0) {
                    arrow.miss();
                    Bike.slowDown();
                } else {
                    handleAction();
                    return;
                }
                break;
            } else if (hasFlag(keyCode, 8256)) {
                if (arrow.choice != 1) {
                    arrow.miss();
                    Bike.slowDown();
                } else {
                    handleAction();
                    return;
                }
                break;
            }
            // A key matching no direction mask still counts as a miss, then falls through to the
            // empty default.
            arrow.miss();
            Bike.slowDown();
        default:
            break;
        }
    }

    private void handleAction() {
        // A correct key still counts as a miss if the arrow is not inside its hit window.
        if (arrow.canHit()) {
            arrow.hit();
            Bike.speedUp();
        } else {
            arrow.miss();
            Bike.slowDown();
        }
    }

    public final void update() {
        switch (game.getState()) {
            case 9:
                // Rivals and bike keep playing their start animations while the countdown runs.
                frame++;
                tick++;
                for (int i = 0; i < rivals.length; i++) {
                    rivals[i].update();
                }
                bike.update();
                // The countdown shows countdownSeconds minus elapsed seconds. At 5 seconds the race
                // starts and startTime is reset, so the race clock begins at zero.
                elapsed = (short) ((System.currentTimeMillis() - startTime) / 1000);
                if (elapsed >= countdownSeconds) {
                    frame = 0;
                    startTime = System.currentTimeMillis();
                    // Switching every racer to riding frames and state 2 starts them moving on the
                    // same update the race state begins.
                    for (int idx = 0; idx < rivals.length; idx++) {
                        rivals[idx].setFrames(rivals[idx].frames);
                        rivals[idx].setState(2);
                    }
                    bike.setFrames(bike.frames);
                    bike.setState(2);
                    game.setState(10);
                } 
                break;
                
            case 10:
                // This check runs before anything moves, so the result state follows one update
                // after the bike lands.
                if (bike.state == 3) {
                    game.setState(11);
                }
                ++tick;
                // A new mark with a random choice is set while the arrow is not visible; otherwise
                // the current mark advances.
                if (!arrow.isVisible()) {
                    arrow.setChoice(Sprites.random(0, 3));
                } else {
                    arrow.step();
                }
                for (int idx = 0; idx < rivals.length; idx++) {
                    rivals[idx].update();
                }
                bike.update();
                // The camera keeps the bike at the screen centre once it passes half a screen
                // width.
                if (bike.x > Sprites.screenWidth / 2) {
                    scroll = bike.x - Sprites.screenWidth / 2;
                }
                // Scroll never passes (trackScreens - 1) screen widths, so the last screen of track
                // stays fully on screen. With 15 screens of 240 pixels the cap is 3360.
                if (scroll > (trackScreens - 1) * Sprites.screenWidth) {
                    scroll = (trackScreens - 1) * Sprites.screenWidth;
                }
                int rivalsOnFinish = 0;
                for (int idx = 0; idx < rivals.length; idx++) {
                    if (rivals[idx].getState() == 3) {
                        ++rivalsOnFinish;
                    }
                }
                // On level 0 the bike loses only if three rivals have landed; on later levels any
                // landed rival beats it. The count is taken before the rivals' landOn calls run in
                // this update.
                boolean playerBeaten = level == 0 ? rivalsOnFinish >= 3 : rivalsOnFinish >= 1;
                bike.landOn(trackScreens, playerBeaten);
                
                for (int idx = 0; idx < rivals.length; idx++) {
                    rivals[idx].landOn(trackScreens);
                }
                // A mark that passes its slot without a key press is a miss, and expired makes
                // sure it is applied only once.
                if (!arrow.answered && !arrow.expired && arrow.isPastSlot()) {
                    arrow.expired = true;
                    arrow.miss();
                    Bike.slowDown();
                }
                // The clock stops once the bike passes the end minus 185 pixels (3415 with 15
                // screens), before the landing point at 3526.
                if (bike.x < trackScreens * Sprites.screenWidth - 115 - 70) {
                    elapsed = (short) ((System.currentTimeMillis() - startTime) / 100);
                }
                break;
                
            case 11:
                int i;
                frame++;
                for (i = 0; i < rivals.length; i++) {
                    rivals[i].update();
                }
                for (i = 0; i < rivals.length; i++) {
                    rivals[i].landOn(trackScreens);
                }
                // The result screen lasts 27 updates, then moves to state 16.
                if (frame % 27 == 0) {
                    frame = 0;
                    if (GameCanvas.soundOn) {
                        game.soundPlayer.play("/game.mid", 1);
                    }
                    game.setState(16);
                }
                break;
                
            case 13:
                ++frame;
                ++tick;
                // From frame 11 on, every second update moves each racer by Sprites.random(20, 29)
                // pixels toward its start line.
                if (frame > 10 && frame % 2 == 0) {
                    for (i = 0; i < rivals.length; i++) {
                        int walk = Sprites.random(20, 29);
                        // Reaching or passing its line snaps the rival onto x 90 - 4 * i in its
                        // lane and starts its start animation in state 1.
                        if (rivals[i].x + walk >= 90 - i * 4) {
                            rivals[i].setPosition(90 - i * 4, 88 + i * 18);
                            rivals[i].setFrames(rivals[i].startFrames);
                            rivals[i].setState(1);
                            continue;
                        }
                        rivals[i].setPosition(rivals[i].x + walk, 88 + i * 18);
                        rivals[i].nextFrame();
                    }
                    int walk = Sprites.random(20, 29);
                    if (bike.x + walk >= 70) {
                        bike.setPosition(70, 178);
                        bike.setFrames(bike.startFrames);
                        bike.setState(1);
                    } else {
                        bike.setPosition(bike.x + walk, 178);
                        bike.nextFrame();
                    }
                }
                // The intro ends once frame passes 30, or 40 for the plane intro.
                if (this.level < 2) {
                    if (frame > 30) {
                        frame = 0;
                        game.setState(9);
                    }
                } else if (frame > 40) {
                    frame = 0;
                    game.setState(9);
                }
            }
    }

    public final void enter() {
        int j;
        switch (game.getState()) {
            case 9:
                // The countdown, measured from startTime, has update reset startTime again when
                // the race begins.
                startTime = System.currentTimeMillis();
                break;
                
            case 10:
                break;
    
            case 11:
                frame = 0;
                // A won race's time is kept only when it beats the stored one. Zero means no time
                // has been recorded yet, so the first win is always stored.
                if (bike.won && (game.scores[level] == 0 || (game.scores[level] != 0 && game.scores[level] > elapsed))) {
                    game.scores[level] = elapsed;
                }
                // Beating level n unlocks level n + 1, capped at 3; the count is never lowered. A
                // loss leaves the unlocked count unchanged.
                if (bike.won) {
                    if (game.gameCount < level + 1) game.gameCount = level + 1;
                    if (game.gameCount > 3) {
                        game.gameCount = 3;
                    }
                }
                // One record in store "cycle" holds gameCount followed by every score as ints.
                // Record 1 is overwritten when the store has records; otherwise the record is
                // added.
                RecordStore rs = null;
                try {
                    rs = RecordStore.openRecordStore("cycle", true);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    dos.writeInt(game.gameCount);
                    for (j = 0; j < game.scores.length; j++) {
                        dos.writeInt(game.scores[j]);
                    }
                    byte[] data = bos.toByteArray();
                    if (rs.getNumRecords() != 0) {
                        rs.setRecord(1, data, 0, data.length);
                    } else {
                        rs.addRecord(data, 0, data.length);
                    }
                } catch (Exception e) {
                    // Any failure is only printed, and the finally block still closes the store.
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
                // The result tune plays after saving, and only when sound is on.
                if (GameCanvas.soundOn) {
                    if (bike.won) {
                        game.soundPlayer.play("/win.mid", 1);
                    } else {
                        game.soundPlayer.play("/fail.mid", 1);
                    }
                }
            break;
        }
    }
}
