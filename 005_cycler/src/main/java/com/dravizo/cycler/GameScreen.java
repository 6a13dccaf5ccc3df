/*
 * Runs one race level on a 176 by 208 screen: an intro scene, a countdown, the race and the
 * result, picked by the engine's screen numbers 13, 9, 10 and 11. The engine drives it through
 * update to advance state, paint to draw it, onKey for input and recordResult, and all four switch
 * on engine.getScreen(). During the race a Gear icon slides along the bottom bar. Pressing the key
 * that matches its index while it is in its zone raises the shared Rider speed, and a wrong key, a
 * press outside the zone or letting it pass lowers it. scroll, frame and elapsed are shared by
 * paint and update, and paint itself advances frame on screen 10.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

public class GameScreen
{
    private CyclerCanvas engine;
    private Rider player;
    private Runner[] rivals;
    private Gear selector;
    
    /**
     * Camera offset in pixels along the track; the race keeps the player at screen x 88, and
     * scroll is clamped to 176 * (trackLength - 1), which is 2464 with 15 screens.
     */
    private int scroll;
    private int level;
    /**
     * Track length in 176-pixel screens; Rider.checkFinish puts the finish at trackLength * 176 -
     * 49, which is 2591.
     */
    private static int trackLength = 15;
    /**
     * startTime is the base for elapsed; pausedAt and resumeScreen are recorded when key -6
     * switches to screen 12.
     */
    long startTime,
            pausedAt;
    public int resumeScreen = 0;
    /**
     * frame drives per-screen animation timing; paint reads it and, on screen 10, also advances
     * it.
     */
    private int frame,
            counter;
    /**
     * Holds whole seconds since startTime on screen 9 and tenths of a second on screen 10;
     * drawTimer and the saved best time read the tenths.
     */
    private short elapsed;
    /**
     * Countdown length in seconds before screen 9 hands over to the race.
     */
    private static int countdown = 5;

    public GameScreen(CyclerCanvas eng)
    {
        engine = eng;
        GameUtil.loadImage("gamebg1");
        GameUtil.loadImage("infobg");
        GameUtil.loadImage("select");
        GameUtil.loadImage("flash");
        GameUtil.loadImage("line");
        GameUtil.loadImage("");
        GameUtil.loadImage("fail");
        // Every actor frame is 49 by 58; the player uses person1 and the five rivals use person2
        // to person6.
        player = new Rider(GameUtil.loadImage("person1"), 49, 58);
        rivals = new Runner[5];
        for (int i = 0; i < rivals.length; i++)
        {
            rivals[i] = new Runner(GameUtil.loadImage("person" + (i + 2)), 49, 58);
        }
        selector = new Gear();
    }

    /**
     * Prepares a level before the intro: it clears the counters and scroll, resets all actors and
     * lines the rivals up off screen at x -49, one lane each at y 45, 59, 73, 87 and 101. The
     * player's lane y 115 is set by Rider.reset.
     */
    public final void startLevel(int levelIndex)
    {
        level = levelIndex;
        frame = 0;
        counter = 0;
        scroll = 0;
        elapsed = 0;
        player.reset();
        for (int i = 0; i < rivals.length; i++)
        {
            rivals[i].reset();
            rivals[i].setPosition(-49, 45 + i * 14);
        }
        selector.reset();
    }

    /**
     * Most screens draw back to front: background, track lines, bottom bar, timer, actors, then
     * per-screen overlays, so later calls cover earlier ones.
     */
    public final void paint(Graphics g)
    {
        switch (engine.getScreen())
        {
            case 9:
                this.drawBackground(g);
                this.drawTrack(g);
                drawHud(g);
                this.drawTimer(g);
                this.drawActors(g);
                this.drawPointer(g);
                // Each digit in num is 8 pixels wide, so the source x is the digit times 8: with
                // elapsed 2, the remaining 3 is taken from x 24.
                GameUtil.drawRegion(g, GameUtil.loadImage("num"), (countdown - elapsed) << 3, 0, 8, 9, 144, 98);
                this.drawProgress(g);
                break;
            case 10:
                this.drawBackground(g);
                this.drawTrack(g);
                drawHud(g);
                this.drawTimer(g);
                this.drawActors(g);
                this.drawProgress(g);
                // While a hit or miss is shown, the result icon is drawn at the gear's target
                // slot. paint counts its own frames and sets moving back after 6 paints, which
                // ends the display.
                if (!selector.moving)
                {
                    frame++;
                    if (selector.hit)
                    {
                        // Hit icons sit at 96 + 24 * index in select; miss icons use x 216 for
                        // index 3 and x 192 for the others.
                        GameUtil.drawRegion(g, GameUtil.loadImage("select"), 96 + 24 * selector.index, 0, selector.width, selector.height, selector.getTargetX(), 176);
                    }
                    else if (selector.index == 3)
                    {
                        GameUtil.drawRegion(g, GameUtil.loadImage("select"), 216, 0, selector.width, selector.height, selector.getTargetX(), 176);
                    }
                    else
                    {
                        GameUtil.drawRegion(g, GameUtil.loadImage("select"), 192, 0, selector.width, selector.height, selector.getTargetX(), 176);
                    }
                    if (frame % 6 == 0)
                    {
                        frame = 0;
                        selector.moving = true;
                    }
                }
                selector.draw(g);
                break;
            case 11:
                this.drawBackground(g);
                this.drawTrack(g);
                drawHud(g);
                this.drawTimer(g);
                this.drawActors(g);
                this.drawProgress(g);
                if (player.won)
                {
                    g.drawImage(GameUtil.loadImage("win1"), 18, 29, 20);
                    // A nine-step win animation placing cells of win2 through drawWin; frame keeps
                    // rising in update until it is reset after 27 ticks, so the animation plays
                    // three times.
                    switch (frame % 9)
                    {
                        case 0:
                            GameUtil.drawRegion(g, GameUtil.loadImage("win2"), 0, 0, 37, 38, 50, 95);
                            break;
                        case 1:
                            drawWin(g, 0, 0);
                            break;
                        case 2:
                            drawWin(g, 0, 1);
                            GameUtil.drawRegion(g, GameUtil.loadImage("win2"), 0, 38, 37, 38, 83, 95);
                            break;
                        case 3:
                            drawWin(g, 0, 2);
                            drawWin(g, 1, 0);
                            break;
                        case 4:
                            drawWin(g, 0, 3);
                            drawWin(g, 1, 1);
                            break;
                        case 5:
                            drawWin(g, 0, 4);
                            drawWin(g, 1, 2);
                            break;
                        case 6:
                            drawWin(g, 0, 5);
                            drawWin(g, 1, 3);
                            break;
                        case 7:
                            drawWin(g, 1, 4);
                            break;
                        case 8:
                            drawWin(g, 1, 5);
                            break;
                    }
                }
                else
                {
                    g.drawImage(GameUtil.loadImage("fail"), 18, 29, 20);
                    // At the finish scroll is clamped at 176 * (trackLength - 1), so this is the
                    // player's screen x plus 15; frame % 2 alternates between two 19-pixel cells.
                    GameUtil.drawRegion(g, GameUtil.loadImage(""), frame % 2 * 19, 0, 19, 8, player.x - (trackLength - 1) * 176 + 15, player.y + 11);
                }
                break;
            case 13:
                // Levels 0 and 1 show a walk-in with letterbox bars. Higher levels show a plane
                // flyby for frames 0 to 17, followed by a blackout sequence over the race scene.
                if (level < 2)
                {
                    this.drawBackground(g);
                    this.drawTrack(g);
                    drawHud(g);
                    this.drawTimer(g);
                    this.drawActors(g);
                    this.drawPointer(g);
                    
                    this.drawProgress(g);
                    // Slides a 121-pixel strip in from the left, 30 pixels per frame, alternating
                    // between two 46-pixel rows.
                    GameUtil.drawRegion(g, GameUtil.loadImage(""), 0, frame % 2 * 46, 121, 46, -121 + 30 * frame, 97);
                    g.setColor(0);
                    if (frame % 3 == 0 && frame < 28)
                    {
                        g.drawImage(GameUtil.loadImage("flash"), 0, 46, 20);
                    }
                    // Frames 28 and 29 narrow the bars to 23 and 24 pixels just before update ends
                    // the intro after frame 30.
                    if (frame == 28 || frame == 29)
                    {
                        g.fillRect(0, 0, 176, 23);
                        g.fillRect(0, 184, 176, 24);
                    }
                    else if (frame < 28)
                    {
                        g.fillRect(0, 0, 176, 46);
                        g.fillRect(0, 161, 176, 47);
                    }
                }
                else if (frame < 18)
                {
                    if (frame <= 15)
                    {
                        g.drawImage(GameUtil.loadImage(""), 0, 0, 20);
                    }
                    else if (frame == 16)
                    {
                        g.drawImage(GameUtil.loadImage(""), 0, 0, 20);
                    }
                    else if (frame == 17)
                    {
                        g.drawImage(GameUtil.loadImage(""), 0, 0, 20);
                    }
                    // The plane holds at x 49 for frames 4 to 11; otherwise it sits at 176 - 15 *
                    // frame, moving left 15 pixels per frame.
                    if (frame >= 4 && frame <= 11)
                    {
                        GameUtil.drawRegion(g, GameUtil.loadImage("plane"), 0, frame % 2 * 74, 99, 74, 49, 36);
                    }
                    else
                    {
                        GameUtil.drawRegion(g, GameUtil.loadImage("plane"), 0, frame % 2 * 74, 99, 74, 176 - 15 * frame, 36);
                    }
                }
                else 
                {
                    this.drawBackground(g);
                    this.drawTrack(g);
                    drawHud(g);
                    this.drawTimer(g);
                    this.drawActors(g);
                    this.drawPointer(g);
                    this.drawProgress(g);
                    g.setColor(0);
                    // From frame 18 the race scene is drawn under a black cover whose opening
                    // steps through drawBlackout positions until frame 39; update ends the intro
                    // after frame 40.
                    if (frame >= 18 && frame < 23)
                    {
                        g.fillRect(0, 0, 176, 208);
                    }
                    else if (frame >= 23 && frame < 25)
                    {
                        drawBlackout(g, 20, 137);
                    }
                    else if (frame >= 25 && frame < 27 || frame >= 29 && frame < 31)
                    {
                        drawBlackout(g, 67, 143);
                    }
                    else if (frame >= 27 && frame < 29)
                    {
                        drawBlackout(g, 41, 108);
                    }
                    else if (frame >= 31 && frame < 33)
                    {
                        drawBlackout(g, 49, 119);
                    }
                    else if (frame >= 33 && frame < 35)
                    {
                        g.drawImage(GameUtil.loadImage("black2"), 25, 93, 20);
                        g.fillRect(0, 0, 176, 93);
                        g.fillRect(0, 190, 176, 18);
                        g.fillRect(0, 93, 25, 97);
                        g.fillRect(122, 93, 54, 97);
                    }
                    else if (frame >= 35 && frame < 37)
                    {
                        g.drawImage(GameUtil.loadImage("black3"), 0, 52, 20);
                        g.fillRect(0, 0, 176, 52);
                    }
                    else if (frame >= 37 && frame < 39)
                    {
                        g.drawImage(GameUtil.loadImage("black4"), 0, 0, 20);
                    }
                }
                break;
        }
    }

    /**
     * Copies the 37 by 38 cell (row, column) of win2 to x 50 + 33 * row, y 77 - 18 * column, so
     * row 1, column 5 lands at (83, -13).
     */
    private static void drawWin(Graphics g, int row, int column)
    {
        GameUtil.drawRegion(g, GameUtil.loadImage("win2"), column * 37, row * 38, 37, 38, 50 + row * 33, 77 - column * 18);
    }

    /**
     * Shows elapsed, in tenths, as MM:SS.t from 8-pixel digits. For 1234 tenths, the 123 seconds
     * give digits 0, 2, 0, 3 and the tenths digit is 4. On screen 9 elapsed holds whole seconds,
     * so the tenths place is drawn as 0.
     */
    private void drawTimer(Graphics g)
    {
        GameUtil.drawRegion(g, GameUtil.loadImage("num"), 8 * (elapsed / 10 / 600), 0, 8, 9, 90, 198);
        GameUtil.drawRegion(g, GameUtil.loadImage("num"), 8 * (elapsed / 10 / 60 % 10), 0, 8, 9, 98, 198);
        GameUtil.drawRegion(g, GameUtil.loadImage("num"), 8 * (elapsed / 10 % 60 / 10), 0, 8, 9, 113, 198);
        GameUtil.drawRegion(g, GameUtil.loadImage("num"), (8 * (elapsed / 10 % 600 % 10)), 0, 8, 9, 121, 198);
        if(engine.getScreen() == 9)
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("num"), 0, 0, 8, 9, 138, 198);
        }
        else
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("num"), (8 * (elapsed % 6000 % 10)), 0, 8, 9, 138, 198);
        }
    }

    /**
     * Maps track x onto a 169-pixel bar at the top, dividing by max, which is 2464. Each rival is
     * measured from its start x 68 - 3 * i and the player from start x 53. A player at x 1285 sits
     * at 169 * 1232 / 2464 = 84. Rivals at 2522 or more and the player at 2512 or more are pinned
     * at 169.
     */
    private void drawProgress(Graphics g)
    {
        int max = 176 * (trackLength - 1);
        GameUtil.drawRegion(g, GameUtil.loadImage(""), 0, 0, 176, 19, 0, 0);
        for (int i = 0; i < rivals.length; i++)
        {
            if (rivals[i].x >= 176 * trackLength - 118)
            {
                GameUtil.drawRegion(g, GameUtil.loadImage(""), 0, 19, 8, 10, 169, 3);
                continue;
            }
            GameUtil.drawRegion(g, GameUtil.loadImage(""), 0, 19, 8, 10, 169 * (rivals[i].x - (68 - i * 3)) / max, 3);
        }
        if (player.x >= 176 * trackLength - 128)
        {
            GameUtil.drawRegion(g, GameUtil.loadImage(""), 8, 19, 8, 10, 169, 10);
        }
        else
        {
            GameUtil.drawRegion(g, GameUtil.loadImage(""), 8, 19, 8, 10, 169 * (player.x - 53) / max, 10);
        }
    }

    /**
     * Draws the start line while scroll is small and the finish line once scroll reaches 2350.
     * Near the left edge it clips the line sprite instead of drawing it off screen.
     */
    private void drawTrack(Graphics g)
    {
        if (scroll <= 62)
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("line"), 0, 0, 59, 87, 62 - scroll, 95);
        }
        else if (scroll <= 121)
        {
            // At scroll 100, source x 38 with width 21 is drawn at screen x 0.
            GameUtil.drawRegion(g, GameUtil.loadImage("line"), -62 + scroll, 0, 121 - scroll, 87, 0, 95);
        }
        if (scroll <= 101)
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("line"), 59, 0, 16, 61, 101 - scroll, 30);
        }
        else if (scroll <= 117)
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("line"), -42 + scroll, 0, 117 - scroll, 61, 0, 30);
        }
        if (scroll < 176 * (trackLength - 1) - 176 + 62)
        {
            return;
        }
        // rest runs from 114 down to 0 as scroll nears its clamp of 2464; at rest 64, the left 50
        // pixels of the sprite are drawn at x 158.
        int rest = (trackLength - 1) * 176 - scroll;
        if (rest <= 55)
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("line"), 0, 0, 59, 87, rest + 94, 95);
        }
        else
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("line"), 0, 0, 114 - rest, 87, rest + 94, 95);
        }
        if (rest <= 59)
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("line"), 59, 0, 16, 61, rest + 133, 45);
        }
        else if (rest <= 75)
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("line"), 59, 0, 75 - rest, 61, rest + 133, 45);
        }
    }

    private static void drawHud(Graphics g)
    {
        g.drawImage(GameUtil.loadImage("infobg"), 0, 172, 20);
        GameUtil.drawRegion(g, GameUtil.loadImage("caidan"), 0, 0, 23, 17, 5, 182);
    }

    /**
     * Tiles the background every 176 pixels: the top 92 rows come from gamebg(2 + level) and the
     * bottom 116 from gamebg1. sliceX is the distance to the next tile boundary. At scroll 200 it
     * is 152, so source 24 to 176 fills x 0 to 152 and source 0 to 24 follows. When scroll is a
     * multiple of 176, sliceX is 0 and one copy covers the screen.
     */
    private void drawBackground(Graphics g)
    {
        int srcY = 0;
        boolean aligned = this.scroll % 176 == 0;
        int sliceX = (aligned ? scroll / 176 : 1 + scroll / 176) * 176 - scroll;
        if (!aligned)
        {
            GameUtil.drawRegion(g, GameUtil.loadImage("gamebg" + (2 + level)), 176 - sliceX, srcY, sliceX, 92, 0, 0);
            GameUtil.drawRegion(g, GameUtil.loadImage("gamebg1"), 176 - sliceX, srcY, sliceX, 116, 0, 92);
        }
        GameUtil.drawRegion(g, GameUtil.loadImage("gamebg" + (2 + level)), 0, srcY, 176 - sliceX, 92, sliceX, 0);
        GameUtil.drawRegion(g, GameUtil.loadImage("gamebg1"), 0, srcY, 176 - sliceX, 116, sliceX, 92);
    }

    /**
     * Rivals are drawn first and the player last, so the player appears over them.
     */
    private void drawActors(Graphics g)
    {
        int vw = 176;
        int vh = 208;
        for (int i = 0; i < rivals.length; i++)
        {
            rivals[i].draw(g, scroll, 0, vw, vh);
        }
        player.draw(g, scroll);
    }

    private void drawPointer(Graphics g)
    {
        // The offset depends on whether the player has reached start x 53; frame % 3 bobs the
        // pointer by up to 2 pixels.
        int offsetX = player.x >= 53 ? 16 : 25;
        int offsetY = player.x >= 53 ? -7 : 0;
        g.drawImage(GameUtil.loadImage("point2"), player.x + offsetX, player.y + offsetY + frame % 3, 20);
    }

    /**
     * Draws the 51 by 51 black1 image at (x, y) and fills the rest of the 176 by 208 screen black
     * above, below, left and right of it.
     */
    private static void drawBlackout(Graphics g, int x, int y)
    {
        g.drawImage(GameUtil.loadImage("black1"), x, y, 20);
        g.fillRect(0, 0, 176, y);
        g.fillRect(0, y + 51, 176, 208 - y - 51);
        g.fillRect(0, y, x, 51);
        g.fillRect(x + 51, y, 176 - x - 51, 51);
    }

    /**
     * On screens 9 and 10, key -6 pauses to screen 12. During the race, only the first key pressed
     * for each gear is judged once the player is active. Keys -3, -4, -2 and -1 choose index 0 to
     * 3: a non-matching key misses at once, and a matching key is judged by the gear's position.
     */
    public final void onKey(int key)
    {
        int lane;
        switch (engine.getScreen())
        {
            case 9:
                if (key == -6)
                {
                    pausedAt = System.currentTimeMillis();
                    resumeScreen = engine.getScreen();
                    engine.setScreen(12);
                }
                break;
            case 10:
                if (key == -6)
                {
                    this.pausedAt = System.currentTimeMillis();
                    this.resumeScreen = engine.getScreen();
                    engine.setScreen(12);
                    return;
                }
                // While the player is inactive, key -5 is the only key handled, and all it does is
                // activate the player.
                if (!player.active)
                {
                    if (key == -5)
                    {
                        player.active = true;
                    }
                    return;
                }
                // pending blocks further presses for this gear after one key, and locked does so
                // after an automatic miss; start clears both for the next gear.
                if (selector.pending || selector.locked)
                {
                    return;
                }
                selector.pending = true;
                // any other key never matches a selector index
                lane = -1;
                switch (key)
                {
                    case -1:
                        lane = 3;
                        break;
                    case -2:
                        lane = 2;
                        break;
                    case -3:
                        lane = 0;
                        break;
                    case -4:
                        lane = 1;
                        break;
                }
                if(selector.index != lane)
                {
                    selector.markMiss();
                    Rider.decreaseSpeed();
                }
                else
                {
                    checkSelection();
                }
                break;
        }
    }

    /**
     * A matching key inside the zone, which is 10 pixels either side of the target, is a hit and
     * raises the shared Rider speed by 1, up to 12. Otherwise it is a miss and lowers the speed by
     * 1, down to 2.
     */
    private void checkSelection()
    {
        if (selector.isInZone())
        {
            selector.markHit();
            Rider.increaseSpeed();
        }
        else
        {
            selector.markMiss();
            Rider.decreaseSpeed();
        }
    }

    /**
     * Advances one tick of the current screen and moves on to the next screen when its timer or
     * condition is met.
     */
    public final void update()
    {
        switch (engine.getScreen())
        {
            case 9:
                frame++;
                counter++;
                for (int i = 0; i < rivals.length; i++)
                {
                    rivals[i].update();
                }
                player.update();
                // Whole seconds on this screen; paint shows countdown - elapsed as the countdown
                // digit.
                elapsed = (short)((System.currentTimeMillis() - startTime) / 1000);
                if (elapsed >= countdown)
                {
                    frame = 0;
                    // Restarting the clock here makes elapsed on screen 10 count race time from 0.
                    startTime = System.currentTimeMillis();
                    for (int i = 0; i < rivals.length; i++)
                    {
                        rivals[i].setSequence(rivals[i].rideFrames);
                        rivals[i].setState(2);
                    }
                    player.setSequence(player.rideFrames);
                    player.setState(2);
                    engine.setScreen(10);
                }
                break;
            case 10:
                // State 3 is set by Rider.checkFinish; the rest of this tick still runs before
                // screen 11 takes over.
                if (player.state == 3)
                {
                    engine.setScreen(11);
                }
                counter++;
                // A new gear with a random index starts as soon as the previous one has slid off
                // and hidden itself.
                if (!selector.isVisible())
                {
                    selector.start(GameUtil.randomInt(0, 3));
                }
                else
                {
                    selector.slide();
                }
                for (int i = 0; i < rivals.length; i++)
                {
                    rivals[i].update();
                }
                player.update();
                // Keeps the player at screen x 88 once past it; scroll is never lowered here.
                if (player.x > 88)
                {
                    scroll = player.x - 88;
                }
                if (scroll > 176 * (trackLength - 1))
                {
                    scroll = 176 * (trackLength - 1);
                }

                // frontNum counts rivals already in state 3. At level 0 the player loses with
                // three or more rivals ahead, and at higher levels with any one ahead. The player
                // is checked before the rivals, so a rival crossing in the same tick does not
                // count.
                int frontNum = 0;
                for (int i = 0; i < rivals.length; i++)
                {
                    if (rivals[i].getState() == 3)
                    {
                        frontNum++;
                    }
                }
                
                player.checkFinish(trackLength, (level == 0 ? frontNum >= 3 : frontNum >= 1));
                   for (int i = 0; i < rivals.length; i++)
                {
                    rivals[i].checkFinish(trackLength);
                }
                
                //Selector passed
                if(!selector.pending && !selector.locked && selector.hasPassed())
                {
                    // A gear that moves past its zone with no key pressed counts as one miss;
                    // locked stops the miss repeating on later ticks.
                    selector.locked = true;
                    selector.markMiss();
                    Rider.decreaseSpeed();
                }
                
                // The clock stops updating once the player reaches x 2513, so elapsed keeps the
                // finish time for drawTimer and recordResult.
                if (player.x >= trackLength * 176 - 78 - 49)
                {
                    
                }
                else
                {
                    elapsed = (short)((System.currentTimeMillis() - startTime) / 100);
                }
                break;
            case 11:
                // Rivals keep riding to the line while the result shows. After 27 ticks the
                // background music restarts if music is on, and the screen moves to 16.
                frame++;
                for (int i = 0; i < rivals.length; i++)
                {
                    rivals[i].update();
                }
                for (int i = 0; i < rivals.length; i++)
                {
                    rivals[i].checkFinish(trackLength);
                }
                if (frame % 27 == 0)
                {
                    frame = 0;
                    if (engine.musicOn)
                    {
                        engine.sound.stop();
                        engine.sound.play("/bk.mid", 1);
                    }
                    engine.setScreen(16);
                }
                break;
            case 13:
                frame++;
                counter++;
                // From frame 12, on every other tick, each actor walks 20 to 30 pixels right until
                // it reaches its start x: 68 - 3 * i for rivals and 53 for the player. There it is
                // snapped into place and switched to the walk animation in state 1.
                if (frame > 10 && frame % 2 == 0)
                {
                    int d;
                    for (int i = 0; i < rivals.length; i++)
                    {
                        d = GameUtil.randomInt(20, 30);
                        if (rivals[i].x + d >= 68 - i * 3)
                        {
                            rivals[i].setPosition(68 - i * 3, 45 + i * 14);
                            rivals[i].setSequence(rivals[i].walkFrames);
                            rivals[i].setState(1);
                        }
                        else
                        {
                            rivals[i].setPosition(rivals[i].x + d, 45 + i * 14);
                            rivals[i].nextFrame();
                        }
                    }
                    d = GameUtil.randomInt(20, 30);
                    if (player.x + d >= 53)
                    {
                        player.setPosition(53, 115);
                        player.setSequence(player.walkFrames);
                        player.setState(1);
                    }
                    else
                    {
                        player.setPosition(player.x + d, 115);
                        player.nextFrame();
                    }
                }
                // The intro lasts 30 ticks on levels 0 and 1 and 40 on higher levels, matching the
                // timelines in paint.
                if (level < 2)
                {
                    if (frame > 30)
                    {
                        frame = 0;
                        engine.setScreen(9);
                    }
                }
                else if (frame > 40)
                {
                    frame = 0;
                    engine.setScreen(9);
                }
                break;
        }
    }
    
    /**
     * On screen 9 this starts the countdown clock. On screen 11 it saves the best time and, on a
     * win, unlocks level + 1, capped at 3. It then saves the record and plays win or fail music if
     * music is on.
     */
    public final void recordResult()
    {
        switch (engine.getScreen())
        {
            case 9:
                startTime = System.currentTimeMillis();
                break;
            case 10:

                break;
            case 11:
                
                
                frame = 0;
                // A stored 0 means no time yet; otherwise the lower time in tenths is kept, so a
                // stored 1500 is replaced by 1234 but not by 1600.
                if (player.won && ((engine.scores[level] == 0) || (engine.scores[level] != 0 && engine.scores[level] > elapsed)))
                {
                    engine.scores[level] = elapsed;
                }
                
                if (player.won)
                {
                    if (engine.unlockedLevels < level + 1) engine.unlockedLevels = level + 1;
                    if(engine.unlockedLevels >= 4)
                    {
                        engine.unlockedLevels = 3;
                    }
                }
                
                engine.saveRecord();
                
                if (!engine.musicOn)
                {
                    return;
                }
                
                if (player.won)
                {
                    playResultMusic();
                }
                else
                {
                    engine.sound.stop();
                    engine.sound.play("/fail.mid", 1);
                }
                break;
        }
    }
    
    /**
     * Stops the current tune and plays win.mid or fail.mid once, using the same player.won test as
     * recordResult.
     */
    protected final void playResultMusic()
    {
        if (player.won)
        {
            engine.sound.stop();
            engine.sound.play("/win.mid", 1);
        }
        else
        {
            engine.sound.stop();
            engine.sound.play("/fail.mid", 1);
        }
    }
}
