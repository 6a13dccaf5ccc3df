/*
 * Runs one race of a side-scrolling game as a small state machine keyed on the GameScreen's
 * current screen number. Screen 13 rolls the riders in to the start line, screen 9 counts down,
 * screen 10 is the race, screen 11 shows the result, and a key press can switch to screen 12. The
 * public methods startLevel, update, paint, enterState and onKeyPressed all read that screen
 * number. They share the tick counters, the camera offset and the elapsed time, whose unit is
 * seconds in the countdown and tenths of a second in the race. During the race a Settings prompt
 * asks for one of four directions: a right answer in time raises the static Player2 speed, and any
 * other answer lowers it.
 */
package com.dravizo.cycler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class GameEngine {
    /**
     * Holds the screen that was showing when a pause key moved the game to screen 12; screens 9
     * and 10 both store it here together with pauseTime.
     */
    public int pausedState = 0;// Состояние приостановки
    private GameScreen context; // Игровой экран
    /**
     * Length of the start countdown in seconds. The digit drawn is countdown minus elapsed, so 5
     * shows the digits 5 down to 1 while elapsed runs from 0 to 4.
     */
    private static int countdown = 5;// Отсчёт перед стартом, в секундах
    /**
     * Track length in screen widths. The camera clamp, the finish, the progress bar and the
     * finish-line drawing are all measured from trackLength times the screen width.
     */
    private static int trackLength = 15;// Длина трассы в экранах
    private Player2 player; // Игрок
    /**
     * Reset when the countdown ends, so during the race elapsed counts from the start signal and
     * not from the countdown.
     */
    long startTime;//Начало отсчёта времени
    long pauseTime;//Начало паузы
    private Opponent[] opponents; // Соперники
    /**
     * Camera offset in track pixels: every rider and background layer is drawn at its track x
     * minus cameraX.
     */
    private int cameraX; //Координата x отображения
    private int level;// Текущий уровень
    private Settings prompt; //Подсказка нажатия
    /**
     * Frame counter reused by each screen. It counts intro and countdown frames, the length of the
     * highlight flash in the race, and the delay before leaving the result screen.
     */
    private int tick;
    /**
     * Whole seconds during the countdown and tenths of a second during the race; enterState saves
     * the race value as the level score.
     */
    private short elapsed;
    /**
     * Kept apart from tick, so resetting tick does not restart the crowd's two-frame cycle.
     */
    private int animTick;

    public GameEngine(GameScreen gameScreen) {
        context = gameScreen;
        // The player uses image person1 and the five opponents use person2 to person6, all with 70
        // by 82 frames.
        player = new Player2(Gfx.getImage("person1"), 70, 82);
        opponents = new Opponent[5];
        for (int i = 0; i < opponents.length; i++) {
            opponents[i] = new Opponent(Gfx.getImage("person" + (i + 2)), 70, 82);
        }
        prompt = new Settings();
    }


    /**
     * Resets everything a race changes so a level can be replayed, and Player2.reset also sets the
     * static speed back to 6. Opponents are placed off screen at x -70 in lanes 28 px apart: y
     * 248, 276, and so on up to 360.
     */
    public final void startLevel(int level) {
        this.level = level;
        tick = 0;
        animTick = 0;
        cameraX = 0;
        elapsed = 0;
        player.reset();
        for (int i = 0; i < opponents.length; i++) {
            opponents[i].reset();
            opponents[i].setPosition(-70, 248 + i * 28);
        }
        prompt.reset();
    }

    /**
     * Draws only screens 9, 10, 11 and 13. Layers go back to front: background, lines, info bar,
     * timer, riders, then each screen's overlays.
     */
    public final void paint(Graphics graphics) {
        switch (context.getScreen()) {
            case 9: {
                drawBackground(graphics);
                drawLines(graphics);
                drawInfoBar(graphics);
                drawTimer(graphics);
                drawSprites(graphics);
                drawPointer(graphics);
                // The digit is picked by its x offset in the num strip at 9 px per glyph. With
                // elapsed 2 the offset is (5 - 2) * 9 = 27, which is the glyph for 3.
                Gfx.drawRegion(graphics, Gfx.getImage("num"), (countdown - elapsed) * 9, 0, 9, 13, 193, 171);
                drawProgress(graphics);
                break;
            }
            case 10: {
                drawBackground(graphics);
                drawLines(graphics);
                drawInfoBar(graphics);
                drawTimer(graphics);
                drawSprites(graphics);
                drawProgress(graphics);
                // Подсветка нажатой кнопки
                if (!prompt.flashDone) {
                    // The highlight counts paint calls, not updates. It ends when tick reaches a
                    // multiple of 6, so it shows for 6 frames from tick 0.
                    tick++;
                    // A correct answer picks the highlight by direction, at 31 px per direction
                    // from x 124. A wrong one uses x 279 for direction 3 and x 248 for the other
                    // directions.
                    if (prompt.correct) {
                        Gfx.drawRegion(graphics, Gfx.getImage("select"), 124 + 31 * prompt.direction, 0,
                                prompt.width, prompt.height, prompt.getSlotX(), 596);
                    } else if (prompt.direction == 3) {
                        Gfx.drawRegion(graphics, Gfx.getImage("select"), 279, 0,
                                prompt.width, prompt.height, prompt.getSlotX(), 596);
                    } else {
                        Gfx.drawRegion(graphics, Gfx.getImage("select"), 248, 0,
                                prompt.width, prompt.height, prompt.getSlotX(), 596);
                    }
                    if (tick % 6 == 0) {
                        tick = 0;
                        prompt.flashDone = true;
                    }
                }
                prompt.draw(graphics);
                break;
            }
            case 11: {
                drawBackground(graphics);
                drawLines(graphics);
                drawInfoBar(graphics);
                drawTimer(graphics);
                drawSprites(graphics);
                drawProgress(graphics);
                if (player.won) {
                    graphics.drawImage(Gfx.getImage("win1"), 82, 152, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(Gfx.getImage("fail"), 82, 152, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 13: {
                drawBackground(graphics);
                drawLines(graphics);
                drawInfoBar(graphics);
                drawTimer(graphics);
                drawSprites(graphics);
                drawPointer(graphics);
                drawProgress(graphics);
                // The car moves 40 px per tick, starting fully off the left edge: x is -187 at
                // tick 0 and 213 at tick 10. Its two 71 px rows alternate on odd and even ticks.
                Gfx.drawRegion(graphics, Gfx.getImage("car"), 0, tick % 2 * 71, 187, 71, tick * 40 - 187, 345);
                graphics.setColor(0);
                // Before tick 28, the flash shows on every third tick and black bars cover 78 px
                // at the top and 86 px at the bottom. On ticks 28 and 29 both bars shrink to 39
                // px, and after that no bars are drawn.
                if (tick % 3 == 0 && tick < 28) {
                    graphics.drawImage(Gfx.getImage("flash"), 0, 78, Graphics.TOP | Graphics.LEFT);
                }
                if ((tick == 28) || (tick == 29)) {
                    graphics.fillRect(0, 0, Gfx.screenWidth, 39);
                    graphics.fillRect(0, Gfx.screenHeight - 39, Gfx.screenWidth, 39);
                } else if (tick < 28) {
                    graphics.fillRect(0, 0, Gfx.screenWidth, 78);
                    graphics.fillRect(0, Gfx.screenHeight - 86, Gfx.screenWidth, 86);
                }
                break;
            }
        }
    }

    // Таймер заезда
    private void drawTimer(Graphics graphics) {
        // Splits elapsed, in tenths of a second, into minute, second and tenth digits. For elapsed
        // 754 the time is 75 seconds, giving minute digits 0 and 1, second digits 1 and 5, and a
        // last digit of 754 % 10 = 4.
        int y = Gfx.screenHeight - 12;
        Gfx.drawRegion(graphics, Gfx.getImage("num"), (elapsed / 10) / 600 * 9, 0, 9, 13, 213, y);
        Gfx.drawRegion(graphics, Gfx.getImage("num"), ((elapsed / 10) / 60) % 10 * 9, 0, 9, 13, 223, y);
        Gfx.drawRegion(graphics, Gfx.getImage("num"), ((elapsed / 10) % 60) / 10 * 9, 0, 9, 13, 247, y);
        Gfx.drawRegion(graphics, Gfx.getImage("num"), (((elapsed / 10) % 600) % 10) * 9, 0, 9, 13, 257, y);
        // During the countdown elapsed holds seconds rather than tenths, so the last digit is
        // fixed at 0.
        if (context.getScreen() == 9) {
            Gfx.drawRegion(graphics, Gfx.getImage("num"), 0, 0, 9, 13, 281, y);
        } else {
            Gfx.drawRegion(graphics, Gfx.getImage("num"), (elapsed % 6000) % 10 * 9, 0, 9, 13, 281, y);
        }
    }

    // Полоса прогресса гонщиков
    private void drawProgress(Graphics graphics) {
        // Divisor that maps a rider's distance from its start x onto the bar width minus 20. With
        // a 360 px screen it is 14 * 360 - 20 = 5020, so a player at x 2580 is drawn at 340 * 2510
        // / 5020 = 170.
        int x = (trackLength - 1) * Gfx.screenWidth - 20;
        Gfx.drawRegion(graphics, Gfx.getImage("zuobiao"), 0, 0, Gfx.screenWidth, 26, 0, 10);
        for (int i = 0; i < opponents.length; i++) {
            Opponent enemy = opponents[i];
            // Opponents are measured from their start x of 90 - i * 4 and the player from 70. Near
            // the finish each marker is pinned at screenWidth - 20 instead.
            if (enemy.x >= trackLength * Gfx.screenWidth - 165) {
                Gfx.drawRegion(graphics, Gfx.getImage("zuobiao"), 0, 26, 11, 13, Gfx.screenWidth - 15 - 5, 14);
            } else {
                Gfx.drawRegion(graphics, Gfx.getImage("zuobiao"), 0, 26, 11, 13,
                        (Gfx.screenWidth - 20) * (enemy.x - (90 - i * 4)) / x, 14);
            }
        }
        if (player.x >= trackLength * Gfx.screenWidth - 175) {
            Gfx.drawRegion(graphics, Gfx.getImage("zuobiao"), 11, 26, 11, 13, Gfx.screenWidth - 15 - 5, 22);
        } else {
            Gfx.drawRegion(graphics, Gfx.getImage("zuobiao"), 11, 26, 11, 13,
                    (Gfx.screenWidth - 20) * (player.x - 70) / x, 22);
        }
    }

    // Линии старта и финиша
    private void drawLines(Graphics graphics) {
        // The two start-line parts sit at track x 75 and 126. Once the camera passes a part's left
        // edge, a cropped region of it is drawn at x 0, and the part is skipped after it has
        // scrolled fully off.
        if (cameraX <= 75) {
            Gfx.drawRegion(graphics, Gfx.getImage("line"), 0, 0, 99, 350, 75 - cameraX, 265);
        } else if (cameraX <= 166) {
            Gfx.drawRegion(graphics, Gfx.getImage("line"), -67 + cameraX, 0, 166 - cameraX, 350, 0, 265);
        }
        if (cameraX <= 126) {
            Gfx.drawRegion(graphics, Gfx.getImage("line"), 99, 0, 24, 94, 126 - cameraX, 200);
        } else if (cameraX <= 150) {
            Gfx.drawRegion(graphics, Gfx.getImage("line"), -27 + cameraX, 0, 150 - cameraX, 94, 0, 200);
        }
        // The finish graphics appear once the camera is within screenWidth - 95 px of its clamp.
        // rightBgStart is the distance left to the clamp and shrinks to 0. With a 360 px screen it
        // starts at 265, the width bound used below.
        if (cameraX >= (trackLength - 1) * Gfx.screenWidth - Gfx.screenWidth + 95) {
            int rightBgStart = (trackLength - 1) * Gfx.screenWidth - cameraX;
            if (rightBgStart <= 74) {
                Gfx.drawRegion(graphics, Gfx.getImage("line"), 0, 0, 99, 350,
                        Gfx.screenWidth - 99 - 66 + rightBgStart, 265);
            } else {
                Gfx.drawRegion(graphics, Gfx.getImage("line"), 0, 0, 265 - rightBgStart, 350,
                        Gfx.screenWidth - 99 - 66 + rightBgStart, 265);
            }
            if (rightBgStart <= 90) {
                Gfx.drawRegion(graphics, Gfx.getImage("line"), 99, 0, 24, 94,
                        Gfx.screenWidth - 114 + rightBgStart, 200);
            } else if (rightBgStart <= 265) {
                Gfx.drawRegion(graphics, Gfx.getImage("line"), 99, 0, 265 - rightBgStart, 94,
                        Gfx.screenWidth - 114 + rightBgStart, 200);
            }
        }
    }

    // Нижняя информационная панель
    private static void drawInfoBar(Graphics graphics) {
        // Anchored to the bottom-left corner, so the bar stays at the bottom for any screen
        // height.
        graphics.drawImage(Gfx.getImage("infobg"), 0, Gfx.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        Gfx.drawRegion(graphics, Gfx.getImage("caidan"), 0, 0, 32, 22, 40, Gfx.screenHeight - 34);
    }

    // Прокручиваемый фон и зрители
    private void drawBackground(Graphics graphics) {
        // Rounds cameraX / screenWidth up, so lastBgStart is the screen x where the next
        // background copy begins, from 0 to screenWidth - 1. With width 360 and cameraX 500:
        // screenIndex is 2 and lastBgStart is 220. Source x 140 to 360 then fills screen x 0 to
        // 220, and source x 0 to 140 fills the rest.
        int screenIndex = cameraX % Gfx.screenWidth != 0 ?
                cameraX / Gfx.screenWidth + 1 :
                cameraX / Gfx.screenWidth;
        int lastBgStart = screenIndex * Gfx.screenWidth - cameraX;

        // When cameraX is an exact multiple of the width, lastBgStart is 0 and the single full
        // draw below covers the screen.
        if (cameraX % Gfx.screenWidth != 0) {
            // The upper 265 px come from the level's own image, gamebg(level + 2); the lower 375
            // px come from gamebg1 on every level.
            Gfx.drawRegion(graphics, Gfx.getImage("gamebg" + (level + 2)), Gfx.screenWidth - lastBgStart, 0,
                    lastBgStart, 265, 0, 0);
            Gfx.drawRegion(graphics, Gfx.getImage("gamebg1"), Gfx.screenWidth - lastBgStart, 0,
                    lastBgStart, 375, 0, 265);
        }
        Gfx.drawRegion(graphics, Gfx.getImage("gamebg" + (level + 2)), 0, 0, Gfx.screenWidth - lastBgStart, 265,
                lastBgStart, 0);
        Gfx.drawRegion(graphics, Gfx.getImage("gamebg1"), 0, 0, Gfx.screenWidth - lastBgStart, 375, lastBgStart, 265);
        // Two copies of the 203 px crowd strip are drawn 360 px apart (203 + 40 + 117). The first
        // copy is skipped once it has left the screen, and animTick parity picks one of two 43 px
        // rows.
        int endBgStart = 0;
        endBgStart -= cameraX % Gfx.screenWidth;
        if (endBgStart > -203) {
            Gfx.drawRegion(graphics, Gfx.getImage("bgperson"), 0, 43 * (animTick % 2), 203, 43, endBgStart, 230);
        }
        Gfx.drawRegion(graphics, Gfx.getImage("bgperson"), 0, 43 * (animTick % 2), 203, 43,
                endBgStart + 203 + 40 + 117, 230);
    }

    /**
     * Opponents are drawn first, so the player appears on top.
     */
    private void drawSprites(Graphics graphics) {
        for (int i = 0; i < opponents.length; i++) {
            opponents[i].draw(graphics, cameraX, 0, Gfx.screenWidth, Gfx.screenHeight);
        }
        player.draw(graphics, cameraX);
    }

    // Указатель над игроком
    private void drawPointer(Graphics graphics) {
        // The pointer bobs by tick % 3 px. Before the player reaches its start x of 70, the
        // pointer sits 10 px further right and 7 px lower.
        if (player.x >= 70) {
            graphics.drawImage(Gfx.getImage("point2"), player.x + 28, player.y - 7 + tick % 3,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(Gfx.getImage("point2"), player.x + 38, player.y + tick % 3,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * True if any bit of mask is set. Each direction mask below has two bits, such as 1028 = 1024
     * + 4, so two keys give the same direction.
     */
    private static boolean isFlagSet(int keyPressed, int mask) {
        return ((keyPressed & mask) != 0);
    }


    /**
     * Only screens 9 and 10 react to keys.
     */
    public final void onKeyPressed(int keyPressed) {
        switch (context.getScreen()) {
            case 9: {
                if (isFlagSet(keyPressed, 32768)) {
                    pauseTime = System.currentTimeMillis();
                    pausedState = context.getScreen();
                    context.setScreen(12);
                    System.out.println("pause here");
                }
                break;
            }
            case 10: {
                if (isFlagSet(keyPressed, 32768)) {
                    pauseTime = System.currentTimeMillis();
                    pausedState = context.getScreen();
                    context.setScreen(12);
                    return;
                }
                // Player2.update does nothing while active is false. A key in mask 16416 then only
                // reactivates the player and does not count as an answer.
                if (!player.active) {
                    if (isFlagSet(keyPressed, 16416)) {
                        player.active = true;
                    }
                    return;
                }
                // Allows one answer per prompt: answered is set before the key is checked, so any
                // further press is ignored until the next prompt.
                if (prompt.answered || prompt.timedOut) {
                    return;
                }
                prompt.answered = true;
                // The masks map, in order, to directions 3, 2, 0 and 1. A matching key must still
                // pass the timing check, and any other key counts as wrong.
                if (isFlagSet(keyPressed, 1028)) {
                    if (prompt.direction == 3) {
                        checkAnswer();
                    } else {
                        prompt.fail();
                        Player2.slowDown();
                    }
                } else if (isFlagSet(keyPressed, 2304)) {
                    if (prompt.direction == 2) {
                        checkAnswer();
                    } else {
                        prompt.fail();
                        Player2.slowDown();
                    }
                } else if (isFlagSet(keyPressed, 4112)) {
                    if (prompt.direction == 0) {
                        checkAnswer();
                    } else {
                        prompt.fail();
                        Player2.slowDown();
                    }
                } else if (isFlagSet(keyPressed, 8256)) {
                    if (prompt.direction == 1) {
                        checkAnswer();
                    } else {
                        prompt.fail();
                        Player2.slowDown();
                    }
                } else {
                    prompt.fail();
                    Player2.slowDown();
                }
                break;
            }
        }
    }

    // Верное направление: ускорение, если нажато вовремя
    private void checkAnswer() {
        // A right direction outside isInTime fails just like a wrong one. speedUp and slowDown
        // change a static Player2 speed that stays between 4 and 12.
        if (prompt.isInTime()) {
            prompt.succeed();
            Player2.speedUp();
            return;
        }
        prompt.fail();
        Player2.slowDown();
    }

    /**
     * Acts only on screens 9 and 11: it starts the countdown clock, or records and saves the race
     * result.
     */
    public final void enterState() {
        switch (context.getScreen()) {
            case 9: {
                // The countdown in update measures whole seconds from this moment.
                startTime = System.currentTimeMillis();
                break;
            }
            case 11: {
                // Cleared so the result screen waits a full 27 ticks in update.
                tick = 0;
                // The best time is the lowest nonzero one of a won race; 0 means no record yet.
                if (player.won && (context.scores[level] == 0 || ((context.scores[level] != 0) && (context.scores[level] > elapsed)))) {
                    context.scores[level] = elapsed;
                }
                if (player.won) {
                    // A replayed earlier level never lowers the unlocked count.
                    if (context.unlockedLevels < level + 1) {
                        context.unlockedLevels = level + 1;
                    }
                    // Unlocking stops at 3 levels.
                    if (context.unlockedLevels > 3) {
                        context.unlockedLevels = 3;
                    }
                }
                {
                    // Saves progress as one record: the unlocked level count, then one int per
                    // level score in tenths of a second. An existing record 1 is overwritten;
                    // otherwise the record is added.
                    RecordStore rs = null;
                    try {
                        rs = RecordStore.openRecordStore("cycle", true);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        dos.writeInt(context.unlockedLevels);
                        for (int v = 0; v < context.scores.length; v++) {
                            dos.writeInt(context.scores[v]);
                        }
                        byte[] data = baos.toByteArray();
                        if (rs.getNumRecords() != 0) {
                            rs.setRecord(1, data, 0, data.length);
                        } else {
                            rs.addRecord(data, 0, data.length);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closed in finally so the store is released even when a write fails;
                        // failures are only printed, and the in-memory values stay updated.
                        if (rs != null) {
                            try {
                                rs.closeRecordStore();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // With sound off no result tune plays, but the scores have already been saved.
                if (!BaseScreen.soundEnabled) {
                    break;
                }
                if (player.won) {
                    context.soundManager.play("/win.mid", 1);
                } else {
                    context.soundManager.play("/fail.mid", 1);
                }
                break;
            }
        }
    }

    /**
     * Advances one frame of whichever of screens 9, 10, 11 or 13 is current.
     */
    public void update() {
        switch (context.getScreen()) {
            case 9: {
                tick++;
                animTick++;
                for (int i = 0; i < opponents.length; i++) {
                    opponents[i].update();
                }
                player.update();
                elapsed = (short) ((System.currentTimeMillis() - startTime) / 1000);
                // When the countdown ends, startTime restarts so the race clock begins at 0. Every
                // rider switches to running frames and state 2, and the race screen starts.
                if (elapsed >= countdown) {
                    tick = 0;
                    startTime = System.currentTimeMillis();
                    for (int i = 0; i < opponents.length; i++) {
                        opponents[i].setFrameSequence(opponents[i].runFrames);
                        opponents[i].setState(2);
                    }
                    player.setFrameSequence(player.runFrames);
                    player.setState(2);
                    context.setScreen(10);
                }
                break;
            }
            case 10: {
                // The rest of this update still runs after the switch to screen 11.
                if (player.state == 3) {
                    context.setScreen(11);
                }
                animTick++;
                // As soon as the previous prompt is no longer active, a new one is shown with a
                // direction from Gfx.random(0, 3).
                if (!prompt.isActive()) {
                    prompt.show(Gfx.random(0, 3));
                } else {
                    prompt.update();
                }
                for (int i = 0; i < opponents.length; i++) {
                    opponents[i].update();
                }
                player.update();
                // Keeps the player at mid-screen once it is past half a screen width, and never
                // scrolls beyond the start of the last screen.
                if (player.x > Gfx.screenWidth / 2) {
                    cameraX = player.x - Gfx.screenWidth / 2;
                }
                if (cameraX > (trackLength - 1) * Gfx.screenWidth) {
                    cameraX = (trackLength - 1) * Gfx.screenWidth;
                }
                // Число финишировавших соперников
                int finished = 0;
                for (int i = 0; i < opponents.length; i++) {
                    if (opponents[i].getState() == 3) {
                        finished++;
                    }
                }
                player.checkFinish(trackLength, level == 0 ? (finished >= 3) : (finished >= 1));
                for (int i = 0; i < opponents.length; i++) {
                    opponents[i].checkFinish(trackLength);
                }
                // An unanswered prompt fails once when it expires. timedOut blocks both a repeat
                // here and a late key press.
                if (!prompt.answered && !prompt.timedOut && prompt.isExpired()) {
                    prompt.timedOut = true;
                    prompt.fail();
                    Player2.slowDown();
                }
                // Race time stops once the player passes trackLength * screenWidth - 185, so the
                // saved time is fixed from that point on.
                if (player.x < trackLength * Gfx.screenWidth - 115 - 70) {
                    elapsed = (short) ((System.currentTimeMillis() - startTime) / 100);
                }
                break;
            }
            case 11: {
                // Opponents keep riding and finishing while the result shows. After 27 ticks the
                // background tune starts if sound is on, and the game moves to screen 16.
                tick++;
                for (int i = 0; i < opponents.length; i++) {
                    opponents[i].update();
                }
                for (int i = 0; i < opponents.length; i++) {
                    opponents[i].checkFinish(trackLength);
                }
                if (tick % 27 == 0) {
                    tick = 0;
                    if (BaseScreen.soundEnabled) {
                        context.soundManager.play("/bk.mid", 1);
                    }
                    context.setScreen(16);
                }
                break;
            }
            case 13: {
                tick++;
                animTick++;
                // After 10 ticks, on every even tick each rider moves forward by Gfx.random(20,
                // 29) px from x -70. On reaching its start x it is snapped there with start frames
                // and state 1: opponents at 90 - i * 4, the player at 70.
                if (tick > 10) {
                    if (tick % 2 == 0) {
                        for (int i = 0; i < opponents.length; i++) {
                            Opponent enemy = opponents[i];
                            int v = Gfx.random(20, 29);
                            if (enemy.x + v >= 90 - i * 4) {
                                enemy.setPosition(90 - i * 4, 248 + i * 28);
                                enemy.setFrameSequence(enemy.startFrames);
                                enemy.setState(1);
                            } else {
                                enemy.setPosition(enemy.x + v, 248 + i * 28);
                                enemy.nextFrame();
                            }
                        }
                        int v1 = Gfx.random(20, 29);
                        if (player.x + v1 >= 70) {
                            player.setPosition(70, 317 + 71);
                            player.setFrameSequence(player.startFrames);
                            player.setState(1);
                        } else {
                            player.setPosition(player.x + v1, 317 + 71);
                            player.nextFrame();
                        }
                    }
                }
                // The intro lasts 30 ticks on levels 0 and 1 and 40 ticks from level 2 on; the
                // countdown then begins.
                if (level < 2) {
                    if (tick > 30) {
                        tick = 0;
                        context.setScreen(9);
                    }
                } else {
                    if (tick > 40) {
                        tick = 0;
                        context.setScreen(9);
                    }
                }
                break;
            }
        }
    }
}
