/*
 * Runs one race between the player and five rival riders as a state machine keyed on the owning
 * screen's state: riders roll up to the start line (13), a countdown runs (9), the race is played
 * (10), and the result is shown and saved (11). update advances the riders, the camera offset
 * scrollX and the clock for the current state, render draws the matching layers with world
 * positions shifted by scrollX, and handleKey turns lane-zone presses into speed changes for the
 * player. startLevel must run before a race to reset positions and counters. enter stamps
 * startTime for the countdown and, on a result, records the best time and unlock. The frame and
 * tick counters are shared by update and render for animation and timing.
 */
package com.dravizo.cycler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class RaceScene {
    /**
     * Owning screen: its state picks every switch branch here, and it also holds scores, gameCount
     * and the sound player used on the result.
     */
    private GameScreen game;
    /**
     * Camera offset in world pixels, from 0 up to (trackScreens-1)*screenWidth; world-positioned
     * sprites are drawn at x - scrollX.
     */
    private int scrollX;
    /**
     * Time the clock counts from; set when the countdown begins and again when the race starts.
     */
    long startTime;
    long pauseTime;
    /**
     * Holds whole seconds during the countdown but tenths of a second during the race, so one
     * field feeds both the countdown digit and the race timer.
     */
    private short elapsed;
    private Player player;
    private Rider[] rivals;
    private LaneSelector hud;
    /**
     * Difficulty set in startLevel; it selects the upper background gamebg(level+2), how many
     * finished rivals cause a loss, the intro length and the best-time slot.
     */
    private int level;
    /**
     * Animation counter that several states reset; it times the intro, the lane highlight flash
     * and the result screen.
     */
    private int frame;
    private int tick;
    /**
     * State the game was in when the pause key was pressed, 9 or 10.
     */
    public int pausedState = 0;
    private static int countdownSeconds = 5;
    /**
     * Course length in screen widths; the finish line, the camera limit and the progress bar all
     * derive from it.
     */
    private static int trackScreens = 15;

    public RaceScene(GameScreen gc) {
        this.game = gc;
        // Player and rivals share a 70x82 frame size; rivals use the images person2 to person6.
        this.player = new Player(Utils.loadImage( "person1"), 70, 82);
        this.rivals = new Rider[5];
        for (int i = 0; i < this.rivals.length; i++)
            this.rivals[i] = new Rider(Utils.loadImage( (new StringBuffer())
                .append("person").append(i + 2).toString()), 70, 82);

        this.hud = new LaneSelector();
    }

    /**
     * Rivals are parked off screen at x -70 in rows y 15, 33, 51, 69 and 87, and player.reset puts
     * the player at (-70, 108) with the initial speed.
     */
    public final void startLevel(int difficulty) {
        level = difficulty;
        frame = 0;
        tick = 0;
        scrollX = 0;
        elapsed = 0;
        player.reset();
        for (int i = 0; i < rivals.length; i++) {
            rivals[i].reset();
            rivals[i].setPosition(-70, 15 + i * 18);
        }

        hud.reset();
    }

    public final void render(Graphics g) {

        // Each case draws back to front, background, road marks, info bar, timer and riders first,
        // so overlays drawn later cover them.
        switch (game.getState()) {
            case 9: // countdown before the start
                drawBackground( g );
                drawRoad( g );
                drawInfoBar( g );
                drawTimer( g );
                drawRivals( g );
                drawPointer( g );

                // Countdown digit: countdownSeconds - elapsed shows 5 down to 1, with each glyph 9 px
                // wide in the "num" strip.
                Utils.drawClipped( g, Utils.loadImage( "num" ), (countdownSeconds - elapsed)*9, 0, 9, 13, 219, 141 );
                drawProgress( g );

                break;

            case 10: // race
                drawBackground( g );
                drawRoad( g );
                drawInfoBar( g );
                drawTimer( g );
                drawRivals( g );
                drawProgress( g );

                // While hud.idle is false, a highlight is drawn over the lane at laneX() for six
                // render calls; then idle is set and frame restarts at 0.
                if( !hud.idle ) {
                    frame += 1;
                    if( hud.pressed ) {
                        // A pressed zone uses the cell at 124 + 31*lane, so lane 0 takes source x
                        // 124 and lane 3 takes 217; otherwise lane 3 uses the cell at 279 and
                        // lanes 0 to 2 share the one at 248.
                        Utils.drawClipped( g, Utils.loadImage( "select" ), 124 + 31*hud.lane, 0, hud.width, hud.height, hud.laneX(), 196 );
                    } else {
                        if( hud.lane == 3 )
                            Utils.drawClipped( g, Utils.loadImage( "select" ), 279, 0, hud.width, hud.height, hud.laneX(), 196 );
                        else
                            Utils.drawClipped( g, Utils.loadImage( "select" ), 248, 0, hud.width, hud.height, hud.laneX(), 196 );
                    }

                    if( frame % 6 == 0 ) {
                        frame = 0;
                        hud.idle = true;
                    }
                }
                hud.draw( g );
                break;

            case 11: // race result
                drawBackground( g );
                drawRoad( g );
                drawInfoBar( g );
                drawTimer( g );
                drawRivals( g );
                drawProgress( g );

                // player.finished is set only when Player.checkFinish ends the race as a win.
                if( player.finished ) {
                    g.drawImage( Utils.loadImage( "win1" ), 62, 52, Graphics.TOP | Graphics.LEFT );
                } else {
                    g.drawImage( Utils.loadImage( "fail" ), 62, 52, Graphics.TOP | Graphics.LEFT );
                    // On a loss a two-frame 23x8 overlay alternates on frame parity; its x
                    // converts the player's world x to screen x with the camera at its clamp of
                    // (trackScreens-1)*screenWidth, which update holds near the finish.
                    Utils.drawClipped( g, Utils.loadImage( "yanlei" ), frame % 2 * 23, 0, 23, 8,
                        player.x - (trackScreens - 1)*Utils.screenWidth + 26, player.y + 17 );
                }
                break;

            case 13: // riders coming to the start line
                drawBackground( g );
                drawRoad( g );
                drawInfoBar( g );
                drawTimer( g );
                drawRivals( g );
                drawPointer( g );
                drawProgress( g );

                // A 187x71 sprite with two frames stacked vertically slides in from x -187 at 40
                // px per frame, so frame 10 puts it at x 213.
                Utils.drawClipped( g, Utils.loadImage("car"), 0, frame % 2*71, 187, 71, -187 + 40*frame, 105 );
                g.setColor(0x000000);
                // A flash image shows on every third frame before frame 28.
                if( frame % 3 == 0 && frame < 28 ) {
                    Image lizuo1 = Utils.loadImage( "flash" );
                    g.drawImage(lizuo1, 0, 78, Graphics.TOP | Graphics.LEFT);
                }
                // Black bars frame the intro: 78 px on top and 86 px from y 180 until frame 28,
                // thinner 39 px bars at top and bottom on frames 28 and 29, and none after.
                if( frame == 28 || frame == 29 ) {
                    g.fillRect(0, 0, 320, 39);
                    g.fillRect(0, Utils.screenHeight - 39, 320, 39);
                } else if( frame < 28 ) {
                    g.fillRect(0, 0, 320, 78);
                    g.fillRect(0, 180, 320, 86);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws elapsed as mm:ss.t with 9 px digits from the "num" strip; in the race elapsed is in
     * tenths, so 1234 gives min1 0, min 2, secTens 0, secOnes 3 and tenths 4, that is 02:03.4.
     */
    private void drawTimer(Graphics g) {
        final int timerY = 225;
        Image num = Utils.loadImage( "num" );

        final int min1 = (elapsed / 10 / 600);
        Utils.drawClipped( g, num, min1*9, 0, 9, 13, 169, timerY);

        final int min = (elapsed /10 / 60 % 10);
        Utils.drawClipped( g, num, min*9, 0, 9, 13, 179, timerY);

        final int secTens = (elapsed /10 % 60 /10);
        Utils.drawClipped( g, num, secTens*9, 0, 9, 13, 205, timerY );
        // The % 600 leaves the last digit unchanged, so this is the ones digit of the whole
        // seconds.
        final int secOnes = (elapsed /10 % 600 %10);
        Utils.drawClipped( g, num, secOnes*9, 0, 9, 13, 215, timerY);

        // In the countdown elapsed holds seconds below 5, so the digits above are all 0 and the
        // tenths digit is drawn as 0 too.
        if( game.getState() == 9 ) {
            Utils.drawClipped( g, num, 0, 0, 9, 13, 238, timerY);
        } else {
            final int tenths = (elapsed % 6000 % 10);
            Utils.drawClipped( g, num, tenths*9, 0, 9, 13, 238, timerY);
        }
    }

    /**
     * Maps each x onto a 228 px bar across the full course of (trackScreens-1)*screenWidth. Riders
     * near the end are pinned to 228.
     */
    private void drawProgress(Graphics g) {
        // Rivals are measured from their start marks at 90 - i*4 and the player from 70, so every
        // marker begins at 0; if screenWidth is 320, totalDistance is 4480 and a player at x 2310
        // lands at 228*2240/4480 = 114, mid-bar.
        final int totalDistance = (trackScreens - 1)* Utils.screenWidth;

        Image map = Utils.loadImage( "zuobiao" );
        Utils.drawClipped( g, map, 0, 0, 320, 26, 0, 0 );

        for (int i = 0; i < rivals.length; i++) {
            // Rival markers use the cell at (0,26) on the row at y 4, the player's marker the cell
            // at (11,26) on the row at y 12.
            if( rivals[i].x >= trackScreens*Utils.screenWidth - 165 ) {
                Utils.drawClipped( g, map, 0, 26, 11, 13, 228, 4 );
            } else {
                Utils.drawClipped( g, map, 0, 26, 11, 13,
                    228*(rivals[i].x - (90 - i*4))/totalDistance, 4 );
            }
        }

        if( player.x >= trackScreens*Utils.screenWidth - 175 ) {
            Utils.drawClipped( g, map, 11, 26, 11, 13, 228, 12 );
        } else {
            Utils.drawClipped( g, map, 11, 26, 11, 13,
                228*(player.x - 70)/totalDistance, 12 );
        }
    }

    private void drawRoad(Graphics g) {

        // Start-line pieces sit at world x 75 (91x135 at y 82) and 126 (24x62 at y 22); at the
        // left edge the source is cropped rather than drawn at negative x, e.g. scrollX 100 copies
        // source from x 25 with width 66 to x 0.
        if( scrollX <= 75 ) {
            Utils.drawClipped( g, Utils.loadImage( "line" ), 0, 0, 91, 135, 75 - scrollX, 82 );
        } else if( scrollX <= 166 ) {
            Utils.drawClipped( g, Utils.loadImage( "line" ), -75 + scrollX, 0, 166 - scrollX, 135, 0, 82 );
        }
        if( scrollX <= 126 ) {
            Utils.drawClipped( g, Utils.loadImage( "line" ), 91, 0, 24, 62, 126 - scrollX, 22 );
        } else if( scrollX <= 150 ) {
            Utils.drawClipped( g, Utils.loadImage( "line" ), -35 + scrollX, 0, 150 - scrollX, 94, 0, 22 );
        }

        // The finish markings are drawn only once the camera is within screenWidth - 95 of its
        // limit.
        if( scrollX < (trackScreens - 1)*Utils.screenWidth - Utils.screenWidth + 95 )
            return;

        // lastLane is how far the camera still is from its limit; at the limit the pieces sit at x
        // 155 and 206, and farther away they shift right and are cropped so their right edge stays
        // at x 320.
        final int lastLane = (trackScreens - 1)* Utils.screenWidth - scrollX;
        if( lastLane <= 74 ) {
            Utils.drawClipped( g, Utils.loadImage( "line" ), 0, 0, 91, 135, (lastLane + 155), 82 );
        } else {
            Utils.drawClipped( g, Utils.loadImage( "line" ), 0, 0, 91 - (lastLane - 74), 135, (lastLane + 155), 82 );
        }
        if( lastLane <= 90 ) {
            Utils.drawClipped( g, Utils.loadImage( "line" ), 91, 0, 24, 62, 206 + lastLane, 22 );
        } else if( lastLane <= 114 ) {
            Utils.drawClipped( g, Utils.loadImage( "line" ), 91, 0, 24 - (lastLane - 90), 62, 206 + lastLane, 22 );
        }
    }

    /**
     * Bottom panel at y 191 with the 32x22 menu button cell at (6, 205).
     */
    private static void drawInfoBar(Graphics g) {
        int panelY = 191;
        Image info = Utils.loadImage( "infobg" );
        g.drawImage(info, 0, panelY, Graphics.TOP | Graphics.LEFT);

        Image btn = Utils.loadImage( "caidan" );
        Utils.drawClipped( g, btn, 0, 0, 32, 22, 6, panelY + 14 );
    }

    /**
     * The background repeats every screenWidth: the tile from scrollX % screenWidth to its end
     * fills the left and the tile's start fills the rest; with screenWidth 320 and scrollX 500,
     * source x 180 to 320 goes to screen x 0 and source 0 to 180 to screen x 140.
     */
    private void drawBackground(Graphics g) {

        int mapY = 0;
        int bandWidth = 0;
        int usedWidth = 0;
        boolean aligned = scrollX % Utils.screenWidth == 0;
        // When scrollX is a multiple of screenWidth, usedWidth is 0 and only the full-width draws
        // below run.
        int tileIndex = aligned ? scrollX / Utils.screenWidth : scrollX / Utils.screenWidth + 1;
        boolean fullTile = aligned;

        // width of the part of the current tile still visible on the left
        usedWidth = tileIndex * Utils.screenWidth - scrollX;

        if( !fullTile ) {
            Image bg1 = Utils.loadImage( ("gamebg" + (level+2)) );
            bandWidth = usedWidth;
            int srcX = Utils.screenWidth - bandWidth;
            Utils.drawClipped( g, bg1, srcX, 0, bandWidth, 76, 0, mapY );

            Image bg12 = Utils.loadImage( "gamebg1" );
            Utils.drawClipped( g, bg12, srcX, 0, bandWidth, 164, 0, mapY + 76 );
        }
        Image bg2 = Utils.loadImage( ("gamebg" + (level+2)) );
        int heightPart1 = 76 + 36;
        Utils.drawClipped( g, bg2, 0, 0, Utils.screenWidth - usedWidth, heightPart1, usedWidth, mapY );

        Image bg22 = Utils.loadImage( "gamebg1" );
        Utils.drawClipped( g, bg22, 0, 0, Utils.screenWidth - usedWidth, heightPart1 + 52, usedWidth, mapY + 76 );

        int personWidth = 203;
        // Two copies of a 203x43 background rider strip, 320 px apart, scroll with the tile and
        // swap frames on tick parity; the first is skipped once fully past the left edge.
        int riderX = -(scrollX % Utils.screenWidth);
        if( riderX > -personWidth ) {
            Image rider = Utils.loadImage( "bgperson" );
            Utils.drawClipped( g, rider, 0, (tick % 2)*43, personWidth, 43, riderX, 30 );
        }
        Image rider2 = Utils.loadImage( "bgperson" );
        Utils.drawClipped( g, rider2, 0, (tick % 2)*43, personWidth, 43, riderX + 117 + personWidth, 30 );
    }

    /**
     * The player is drawn after the rivals so it stays on top.
     */
    private void drawRivals(Graphics g) {
        for (int i = 0; i < rivals.length; i++)
            rivals[i].drawAt(g, scrollX, 0, Utils.screenWidth, Utils.screenHeight);

        player.draw(g, scrollX);
    }

    /**
     * The marker bobs by frame % 3 px; once the player has reached the start line at x 70 it sits
     * 28 px right and 7 px up from the player, before that 38 px right. The anchor 20 is
     * Graphics.TOP | Graphics.LEFT.
     */
    private void drawPointer(Graphics g) {
        int markerX = 0;
        boolean atStart = player.x >= 70;
        if(atStart) {
            Image indicator = Utils.loadImage( "point2" );
            int baseY = player.y - 7;
            int yOffset = frame % 3;
            markerX = player.x + 28;
            g.drawImage(indicator, markerX, baseY + yOffset, 20);
        } else {
            Image indicator = Utils.loadImage( "point2" );
            final int buffer = 38;
            int baseY = player.y;
            int yOffset = frame % 3;
            markerX = player.x + buffer;
            g.drawImage(indicator, markerX, baseY + yOffset, 20);
        }
    }

    /**
     * True if any bit of check is set in input, so one mask accepts several key codes.
     */
    private static boolean hasFlag(int input, int check) {
        return (input & check) != 0 ? true : false;
    }

    /**
     * Only states 9 and 10 react; the 0x8000 bit pauses by saving the time and the current state
     * and switching to state 12.
     */
    public final void handleKey(int input) {
        final int currentState = game.getState();

        switch (currentState) {
            case 9:
                if (hasFlag(input, 0x8000))
                {
                    pauseTime = System.currentTimeMillis();
                    pausedState = game.getState();
                    game.setState(12);
                    System.out.println( "pause here" );
                }
                break;

            case 10:
                if (hasFlag(input, 0x8000))
                {
                    pauseTime = System.currentTimeMillis();
                    pausedState = game.getState();
                    game.setState(12);
                    break;
                }

                // While the player is inactive, only a key in 0x4020 has any effect, and it only
                // reactivates the player.
                if (!player.active) {
                    if (hasFlag(input, 0x4020)) {
                        player.active = true;
                    }
                    break;
                }

                // One input is judged per lane zone: locked is set before the key is checked, and
                // a zone already counted as missed ignores keys.
                if (hud.locked || hud.missed)
                {
                    break;
                }

                hud.locked = true;
                // Each mask belongs to one lane (0x0404 to 3, 0x0900 to 2, 0x1010 to 0, 0x2040 to
                // 1); the right mask must still land in time in advanceLane, while a wrong mask or
                // other key slows the player. If input carries bits of several masks, the first
                // matching branch wins.
                if (hasFlag(input, 0x0404))
                {
                    if( hud.lane == 3 )
                    {
                        advanceLane();
                    } else {
                        hud.release();
                        Player.speedDown();
                    }
                } else if (hasFlag(input, 0x0900))
                {
                    if( hud.lane == 2 )
                    {
                        advanceLane();
                    } else {
                        hud.release();
                        Player.speedDown();
                    }
                } else if (hasFlag(input, 0x1010))
                {
                    if( hud.lane == 0 )
                    {
                        advanceLane();
                    } else {
                        hud.release();
                        Player.speedDown();
                    }
                } else if (hasFlag(input, 0x2040))
                {
                    if( hud.lane == 1 )
                    {
                        advanceLane();
                    } else {
                        hud.release();
                        Player.speedDown();
                    }
                } else {
                    hud.release();
                    Player.speedDown();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Judges timing with hud.isAtLane: a hit marks the zone pressed and raises speed, otherwise
     * the zone is released and speed drops; Player clamps speed to 4 through 12.
     */
    private void advanceLane() {
        if (hud.isAtLane()) {
            hud.press();
            Player.speedUp();
        } else {
            hud.release();
            Player.speedDown();
        }
    }

    public final void update() {
        final int currentState = game.getState();

        switch (currentState) {
            case 9: // countdown before the start
                frame += 1;
                tick += 1;
                for (int i = 0; i < rivals.length; i++)
                    rivals[i].update();

                player.update();

                // During the countdown, elapsed counts whole seconds. After countdownSeconds (5) seconds
                // the race starts and the clock restarts at zero.
                elapsed = (short)((System.currentTimeMillis() - startTime)/1000);
                if (elapsed >= countdownSeconds) {
                    frame = 0;
                    startTime = System.currentTimeMillis();
                    // Riders switch to their riding frames and state 2; Player state 2 moves
                    // forward by its speed on every update.
                    for (int i = 0; i < rivals.length; i++) {
                        rivals[i].setFrames(rivals[i].frameIndices);
                        rivals[i].setState(2);
                    }

                    player.setFrames(player.rideFrames);
                    player.setState(2);
                    game.setState(10);
                }
                break;

            case 10: // race
                // This is tested before this update's checkFinish, so the result state starts one
                // update after the player is marked done.
                if (player.state == 3)
                    game.setState(11);

                tick += 1;

                // Once the selector has gone, a new zone is placed in a random lane.
                if (!hud.isVisible()) {
                    hud.setLane(Utils.randomInt(0, 3));
                } else {
                    hud.update();
                }

                for (int i = 0; i < rivals.length; i++)
                    rivals[i].update();

                player.update();

                // The camera keeps the player mid-screen once past it and stops at
                // (trackScreens-1)*screenWidth so the finish stays in view; it is never moved back
                // here.
                if (player.x > Utils.screenWidth / 2)
                    scrollX = player.x - Utils.screenWidth / 2;

                if (scrollX > (trackScreens - 1)* Utils.screenWidth)
                    scrollX = (trackScreens - 1)* Utils.screenWidth;

                int finishedCount = 0;
                for (int i = 0; i < rivals.length; i++) {
                    if (rivals[i].getState() == 3)
                        finishedCount += 1;
                }

                // The flag means the race is lost: on level 0 only if three rivals are already in,
                // on other levels if any one is; with two rivals in on level 0 the player still
                // wins on reaching the line.
                boolean canExit = (level == 0) ? (finishedCount >= 3) : (finishedCount >= 1);
                player.checkFinish(trackScreens, canExit);
                for (int i = 0; i < rivals.length; i++)
                    rivals[i].checkFinish(trackScreens);

                // If the zone passes with no key pressed, that counts as a miss once, and missed
                // blocks any repeat.
                if (!hud.locked && !hud.missed && hud.isPastLane()) {
                    hud.missed = true;
                    hud.release();
                    Player.speedDown();
                }

                // The clock, now in tenths, stops once the player is within 185 px of
                // trackScreens*screenWidth, so the shown time freezes near the line.
                if (player.x < trackScreens * Utils.screenWidth - 115 - 70) {
                    elapsed = (short)((System.currentTimeMillis() - startTime)/100);
                }
                break;

            case 11: // race result
                // enter's state 11 branch resets frame, so the result stays for 27 updates before
                // switching to state 16, with background music restarted if sound is on.
                frame += 1;
                for (int i = 0; i < rivals.length; i++)
                    rivals[i].update();

                for (int i = 0; i < rivals.length; i++)
                    rivals[i].checkFinish(trackScreens);

                if (frame % 27 == 0) {
                    frame = 0;

                    if (Screen.soundEnabled) {
                        game.soundPlayer.stop();
                        game.soundPlayer.play("/bk.mid", 1);
                    }
                    game.setState(16);
                }
                break;

            case 13: // riders coming to the start line
                frame += 1;
                tick += 1;

                // For the first 10 frames only the vehicle moves; after that, on even frames,
                // every rider advances by a random step and snaps to its mark once it would reach
                // it.
                if (frame > 10 && frame % 2 == 0) {
                    for (int i = 0; i < rivals.length; i++) {
                        int travelDistance = Utils.randomInt(20, 29);
                        // Rival i's mark is x 90 - i*4, a staggered line at 90, 86, 82, 78 and 74;
                        // reaching it switches the rival to its cycle frames and state 1.
                        if (rivals[i].x + travelDistance >= 90 - i * 4) {
                            rivals[i].setPosition(90 - i * 4, 15 + i * 18);
                            rivals[i].setFrames(rivals[i].cycle);
                            rivals[i].setState(1);
                        } else {
                            rivals[i].setPosition(rivals[i].x + travelDistance, 15 + i * 18);
                            rivals[i].advanceFrame();
                        }
                    }

                    int playerTravel = Utils.randomInt(20, 29);
                    // The player's mark is x 70; on reaching it y moves from 108 to 103 and state
                    // 1 plays startFrames once, one frame every third update.
                    if (player.x + playerTravel >= 70) {
                        player.setPosition(70, 103);
                        player.setFrames(player.startFrames);
                        player.setState(1);
                    } else {
                        player.setPosition(player.x + playerTravel, 108);
                        player.advanceFrame();
                    }
                }

                // Levels 0 and 1 leave the intro after 30 frames, higher levels after 40, and the
                // countdown then starts.
                if (level < 2) {
                    if (frame > 30) {
                        frame = 0;
                        game.setState(9);
                    }
                } else {
                    if (frame > 40) {
                        frame = 0;
                        game.setState(9);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Does the setup for the state the game is in; state 9 stamps the time the countdown seconds
     * are measured from.
     */
    public final void enter() {
        final int currentState = game.getState();

        switch (currentState) {
            case 9:
                startTime = System.currentTimeMillis();
                break;

            case 10:
                break;

            case 11:
                GameScreen gc;
                frame = 0;
                gc = this.game;

                // Keeps the lowest nonzero time of a finished race, in tenths, for each level. A
                // value of 0 means no time yet.
                if( player.finished && (gc.scores[level] == 0 || (gc.scores[level] != 0 && gc.scores[level] > elapsed)) )
                    gc.scores[level] = elapsed;

                if( player.finished )
                {
                    // A win unlocks the next level, up to a cap of 3; a replay never locks one again.
                    if( gc.gameCount < level + 1 )
                        gc.gameCount = level + 1;

                    if( gc.gameCount > 3 )
                        gc.gameCount = 3;
                }

                gc = this.game;
                {
                    // Saves progress to the record store "cycle" as one record, gameCount followed
                    // by one int per level score; record 1 is overwritten if the store has any
                    // record, otherwise the record is added. Failures are printed and the store is
                    // still closed in finally.
                    RecordStore s = null;
                    try {
                        s = RecordStore.openRecordStore( "cycle", true );
                        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                        DataOutputStream dStream = new DataOutputStream( bStream );
                        dStream.writeInt(gc.gameCount);
                        for(int p = 0; p < gc.scores.length; p++) {
                            dStream.writeInt(gc.scores[p]);
                        }

                        byte[] record = bStream.toByteArray();

                        if (s.getNumRecords() != 0)
                            s.setRecord(1, record, 0,record.length);
                        else
                            s.addRecord(record, 0, record.length);
                    } catch( Exception e ) {
                        e.printStackTrace();
                    } finally {
                        if( s != null ) {
                            try {
                                s.closeRecordStore();
                            } catch( Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Without sound the method returns here, which ends the case as break would.
                if (!Screen.soundEnabled)
                {
                    return;
                }

                // A win plays the win tune and a loss the fail tune, each stopping whatever was
                // playing first.
                if (player.finished)
                {
                    game.soundPlayer.stop();
                    game.soundPlayer.play("/win.mid", 1);
                    break;
                }

                game.soundPlayer.stop();
                game.soundPlayer.play("/fail.mid", 1);

                break;

            default:
                break;
        }
    }
}
