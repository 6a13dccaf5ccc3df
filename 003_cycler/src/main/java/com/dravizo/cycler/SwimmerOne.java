/*
 * Animates the computer-controlled swimmer through three states. State 0 is a timed dive off the
 * block, state 1 swims right by the shared static step each update, and state 2 holds at the wall
 * with a slow bob. GameScene calls update and then moveTo every frame; moveTo switches to state 2
 * at the wall and picks winner or loser from the other swimmer's flag. reset puts the swimmer back
 * on the block at (7, 122) in pose 0, and the constructor also runs it.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SwimmerOne extends Swimmer
{
	private int turnFrames[];
	private int finishFrames[];
	private int swimFrames[];
	/**
	 * Pixels per update in states 0 and 1. setLevel overwrites it, so 6 applies only before a
	 * level is chosen.
	 */
	static int step = 6;

    public SwimmerOne(final Image image, final int frameWidth, final int frameHeight) {
        
        super(image, 88, 67);
        this.reset();
    }
    
    /**
     * The sprite is drawn only when it overlaps the range scrollX to scrollX+viewWidth.
     */
    public final void paint(final Graphics graphics, final int scrollX, final int scrollY, final int viewWidth, final int viewHeight) {
        if (this.getVisible()) {
            int overlaps;
            // only draw when the sprite overlaps the visible range
            if (x + width + 43 <= scrollX || x >= scrollX + viewWidth) {
                overlaps = 0;
            }
            else {
                overlaps = 1;
            }
            if (overlaps != 0) {
                Resources.drawRegion(graphics, super.image, super.frameX[super.sequence[super.frameIndex]], super.frameY[super.sequence[super.frameIndex]], super.frameWidth, super.frameHeight, this.x - scrollX, this.y);
            }
        }
    }
    
    @Override
    public final void reset() {
        super.finished = false;
        super.tick = 0;
        super.state = 0;
        this.swimFrames = new int[] { 5, 6, 7, 8 };
        this.turnFrames = new int[] { 9, 10 };
        this.finishFrames = new int[] { 11 };
        this.setVisible(true);
        this.setSequence(null);
        this.setPose(0);
        this.setPosition(7, 122);
    }
    
    @Override
    public final void update() {
            switch (super.state) {
                case 0: {
                    // Dive timeline by tick: ticks 1 and 2 show pose 1, ticks 3 to 6 step through
                    // fixed poses and positions, and ticks 7 to 16 glide right by step. At tick 17
                    // the swimmer installs the 5 to 8 swim frames and moves to state 1.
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
                            this.setPosition(20, 118);
                            break;
                        }
                        case 1: {
                            this.setPose(2);
                            this.setPosition(52, 104);
                            break;
                        }
                        case 2: {
                            this.setPose(2);
                            this.setPosition(68, 112);
                            break;
                        }
                        case 3: {
                            this.setPose(3);
                            this.setPosition(103, 130);
                            break;
                        }
                        case 4: {
                            this.setPose(4);
                            this.setPosition(120, 131);
                            break;
                        }
                        case 15: {
                            this.setSequence(this.swimFrames);
                            this.setState(1);
                            break;
                        }
                        default: {
                            this.translate(SwimmerOne.step, 0);
                            return;
                        }
                    }
                    break;
                }
                case 1: {
                    super.advanceFrame();
                    this.translate(SwimmerOne.step, 0);
                    return;
                }
                case 2:{
                    super.tick++;
                    // Every fourth tick the sprite moves one pixel, up at ticks 4, 12 and 20 and
                    // down at 8 and 16, so it bobs between two heights while the frames advance;
                    // moveTo resets tick so the cycle starts cleanly.
                    if (super.tick % 4 == 0) {
                        if (super.tick % 8 == 0) {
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
     * finished is the other swimmer's flag. If the other is already done, this swimmer becomes the
     * loser showing frame 11; otherwise it becomes the winner showing frames 9 and 10. It is
     * parked 14 pixels short of the wall line and stops moving in state 2, so the check does not
     * fire again.
     */
    public final void moveTo(final int tiles, final boolean finished) {
        final int wallX = tiles * Resources.tileWidth - 50 - 48;
        if (this.x >= wallX) {
            super.tick = 0;
            this.setPosition(tiles * Resources.tileWidth - 50 - 62, 131);
            this.setState(2);
            if (finished) {
                super.finished = false;
                this.setSequence(this.finishFrames);
            }
            else {
                super.finished = true;
                this.setSequence(this.turnFrames);
            }
        }
    }
}
