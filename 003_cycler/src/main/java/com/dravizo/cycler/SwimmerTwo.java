/*
 * The player's swimmer has the same dive, swim and wall states as SwimmerOne, but 42 pixels lower,
 * with a faster bob and a speed the race changes. speedUp and slowDown are static so GameScene can
 * call them on a hit or miss. update does nothing while active is false. score is also static and
 * reset leaves it alone, so it keeps a running total across races.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SwimmerTwo extends Swimmer {
    private int[] turnFrames;
    private int[] finishFrames;
    private int[] swimFrames;
    /**
     * Pixels per update in states 0 and 1. reset sets it to 6 at each race start, so the initial 3
     * is replaced as soon as the constructor runs.
     */
    private static int speed = 3;
    /**
     * GameScene adds to this total on a win and reads it for award tiers and the score display.
     */
    static int score = 0;
    boolean active;
    
    public SwimmerTwo(final Image image, final int frameWidth, final int frameHeight) {
        super(image, 88, 67);
        this.reset();
    }
    
    /**
     * Unlike SwimmerOne, this is drawn with no visibility culling; scrollX is the scroll offset.
     */
    public final void paint(final Graphics graphics, final int scrollX) {
        if (this.getVisible())
        {
            Resources.drawRegion(graphics, super.image, super.frameX[super.sequence[super.frameIndex]], super.frameY[super.sequence[super.frameIndex]], super.frameWidth, super.frameHeight, this.x - scrollX, this.y);
        }
    }
    
    @Override
    public final void reset() {
        SwimmerTwo.speed = 6;
        super.tick = 0;
        super.state = 0;
        super.finished = false;
        this.active = true;
        this.swimFrames = new int[] { 5, 6, 7, 8 };
        this.turnFrames = new int[] { 9, 10 };
        this.finishFrames = new int[] { 11 };
        this.setVisible(true);
        this.setSequence(null);
        this.setPose(0);
        this.setPosition(7, 164);
    }
    
    @Override
    public final void update() {
        if (!this.active) {
            return;
        }
            switch (super.state) {
                case 0: {
                    // Same dive timeline as SwimmerOne, but the glide from tick 7 to 16 uses the
                    // current speed, so presses during the dive already change it.
                    super.tick++;
                    int diveStep;
                    if (super.tick < 3) {
                        diveStep = 0;
                    }
                    else {
                        diveStep = super.tick - 2;
                    }
                    switch (diveStep) {
                        case 0: {
                            this.setPose(1);
                            this.setPosition(20, 160);
                            break;
                        }
                        case 1: {
                            this.setPose(2);
                            this.setPosition(52, 146);
                            break;
                        }
                        case 2: {
                            this.setPose(2);
                            this.setPosition(68, 154);
                            break;
                        }
                        case 3: {
                            this.setPose(3);
                            this.setPosition(103, 172);
                            break;
                        }
                        case 4: {
                            this.setPose(4);
                            this.setPosition(120, 173);
                            break;
                        }
                        case 15: {
                            this.setSequence(this.swimFrames);
                            this.setState(1);
                            break;
                        }
                        default: {
                            this.translate(SwimmerTwo.speed, 0);
                            return;
                        }
                    }
                    break;
                }
                case 1: {
                    super.advanceFrame();
                    this.translate(SwimmerTwo.speed, 0);
                    return;
                }
                case 2: {
                    super.tick++;
                    // Bobs one pixel every third tick, up at ticks 3, 9 and 15 and down at 6 and
                    // 12, a faster cycle than SwimmerOne's.
                    if (super.tick % 3 == 0) {
                        if (super.tick % 6 == 0) {
                            this.setPosition(this.x, this.y + 1);
                        }
                        else {
                            this.setPosition(this.x, this.y - 1);
                        }
                        super.advanceFrame();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
    }
    
    /**
     * Same wall rule as SwimmerOne. The swimmer that arrives while the other's flag is clear
     * becomes the winner with frames 9 and 10, and the parking spot 14 pixels short of the wall
     * keeps the check from repeating.
     */
    public final void moveTo(final int tiles, final boolean finished) {
        final int wallX = tiles * Resources.tileWidth - 50 - 48;
        if (this.x >= wallX)
        {
            super.tick = 0;
            this.setPosition(tiles * Resources.tileWidth - 50 - 62, 173);
            this.setState(2);
            if (finished) {
                super.finished = false;
                this.setSequence(this.finishFrames);
                return;
            }
            super.finished = true;
            this.setSequence(this.turnFrames);
        }
    }
    
    /**
     * A miss costs one pixel per update, never below 2; from the starting 6, four misses reach 2
     * and a fifth changes nothing.
     */
    public static void slowDown() {
        SwimmerTwo.speed--;
        if (SwimmerTwo.speed < 2) {
            SwimmerTwo.speed = 2;
        }
    }
    
    /**
     * A hit adds one pixel per update, capped at 12; from 6, six hits reach the cap.
     */
    public static void speedUp() {
        SwimmerTwo.speed++;
        if (SwimmerTwo.speed > 12) {
            SwimmerTwo.speed = 12;
        }
    }
}
