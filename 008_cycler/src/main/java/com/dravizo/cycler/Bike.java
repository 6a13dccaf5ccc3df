/*
 * Player bike sprite, driven by a small state value. In state 1, update plays the start animation
 * once; in state 2, it advances frames and moves right by the shared speed; otherwise it does
 * nothing. landOn snaps the bike to a finish position and puts it in state 3 with win or lose
 * frames, and later calls return early. speed is static, so reset, slowDown and speedUp affect
 * every Bike, and the last two clamp it to 4 to 12.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bike extends Sprite {
    int[] frames = {
        3, 4, 5, 6
    };
    private int[] winFrames = {
        7, 8
    };
    private int[] loseFrames = {
        9
    };
    int[] startFrames = new int[] { 0, 1, 2 };
    private static int speed = 5;
    boolean active = true;

    public Bike(Image img, int w, int h) {
        // The w and h arguments are ignored, and the frame size is always 70 by 82.
        super(img, 70, 82);
        reset();
    }

    public final void reset() {
        speed = 6;
        counter = 0;
        state = 0;
        won = false;
        setVisible(true);
        setFrames(frames);
        setFrame(0);
        setPosition(-70, 178);
    }

    public final void update() {
        if (!active) {
            return;
        }

        switch (state) {
            case 1:
                // Holding on the last start frame makes the animation play once. Since a frame
                // advances every third update, three start frames reach the last index after six
                // updates.
                if (index == seq.length - 1) {
                    return;
                }
                counter++;
                if (counter % 3 == 0) {
                    nextFrame();
                }
                return;
            case 2:
                nextFrame();
                moveBy(speed, 0);
                return;
        }
    }

    /**
     * When lost is true the bike lands as a loser, with loseFrames and won false. Otherwise it
     * lands as a winner with winFrames.
     */
    public final void landOn(int trackScreens, boolean lost) {
        if (getState() == 3) {
            return;
        }
        // The landing is applied only once the bike has reached the track's end minus 74
        // pixels. Before that the call does nothing.
        if (x < trackScreens * Sprites.screenWidth - 70 - 4) {
            return;
        }
        counter = 0;
        // Example: with 15 screens of 240 pixels and speed 6, the bike is placed at 3600 - 74 + 6
        // = 3532.
        int finishX = trackScreens * Sprites.screenWidth - 70 - 4 + speed;
        setPosition(finishX, y);
        setState(3);
        if (lost) {
            won = false;
            setFrames(loseFrames);
        } else {
            won = true;
            setFrames(winFrames);
        }
    }

    public final void paint(Graphics g, int xoffset) {
        if (!isVisible()) {
            return;
        }
        Sprites.draw(g, image, frameX[seq[index]], frameY[seq[index]], width, height, x - xoffset, y);
    }

    public static void slowDown() {
        speed--;
        if (speed < 4) {
            speed = 4;
        }
    }

    public static void speedUp() {
        speed++;
        if (speed > 12) {
            speed = 12;
        }
    }
}
