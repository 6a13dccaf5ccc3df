package com.dravizo.cycler;

import javax.microedition.lcdui.Image;

/**
 * A sheet cut row by row into equal frames, played through a sequence of frame indices.
 */
public class Sprite {
    Image image;
    int[] frameX;
    int[] frameY;
    int[] seq;
    int index;
    int width;
    int height;
    int x;
    int y;
    /**
     * Kept for subclasses; Sprite itself only stores counter, state and won.
     */
    int counter;
    int state;
    boolean won;
    private boolean visible;

    /**
     * Example: a 120x40 sheet of 40x20 frames gives 6 frames, 0 to 2 on the top row and 3 to 5
     * below.
     */
    public Sprite(Image image, int frameWidth, int frameHeight) {
        // Frames must be at least 1x1 and divide the sheet evenly.
        if (frameWidth < 1 || frameHeight < 1 || image.getWidth() % frameWidth != 0
                || image.getHeight() % frameHeight != 0) {
            throw new IllegalArgumentException();
        }
        this.image = image;
        width = frameWidth;
        height = frameHeight;
        int count = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
        frameX = new int[count];
        frameY = new int[count];
        int i = 0;
        for (int fy = 0; fy < image.getHeight(); fy += frameHeight) {
            for (int fx = 0; fx < image.getWidth(); fx += frameWidth) {
                frameX[i] = fx;
                frameY[i] = fy;
                i++;
            }
        }
        // Starts on the whole sheet in order, at entry 0.
        setFrames(null);
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * Copies the sequence and restarts it; null plays every frame of the sheet in order.
     */
    public final void setFrames(int[] frames) {
        if (frames == null) {
            frames = new int[frameX.length];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = i;
            }
        }
        // Copied, so later changes to the caller's array leave the animation as it is; entries are
        // not checked against the frame count.
        seq = new int[frames.length];
        System.arraycopy(frames, 0, seq, 0, frames.length);
        index = 0;
    }

    /** Goes back to the first entry of the sequence. */
    public final void setFrame(int frame) {
        index = 0;
    }

    /** Steps through the sequence and wraps to its start after the last entry. */
    public final void nextFrame() {
        index++;
        if (index == seq.length) {
            index = 0;
        }
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
