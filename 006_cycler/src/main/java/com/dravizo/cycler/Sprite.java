package com.dravizo.cycler;

import javax.microedition.lcdui.Image;

/**
 * A position and one image split into equal frames, played through a sequence of frame indices.
 * x is in track coordinates.
 */
public class Sprite {
    int x;
    int y;
    boolean visible;
    Image image;
    int frameWidth;
    int frameHeight;
    private int frameCount;
    int[] frameX;
    int[] frameY;
    int frameIndex;
    int[] frameSequence;
    int frameTick;
    int state;
    boolean won;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        // Frames must divide the image evenly.
        if (frameWidth < 1 || frameHeight < 1 || image.getWidth() % frameWidth != 0
                || image.getHeight() % frameHeight != 0) {
            throw new IllegalArgumentException();
        }
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        int columns = image.getWidth() / frameWidth;
        frameCount = columns * (image.getHeight() / frameHeight);
        frameX = new int[frameCount];
        frameY = new int[frameCount];
        // Frames are numbered row by row, left to right.
        for (int i = 0; i < frameCount; i++) {
            // With a 140 px wide image and 70 by 82 frames, columns is 2, and frame 3 sits at (70,
            // 82).
            frameX[i] = i % columns * frameWidth;
            frameY[i] = i / columns * frameHeight;
        }
        // A new sprite plays every frame in order.
        setFrameSequence(null);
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

    public final void move(int xDelta, int yDelta) {
        this.x += xDelta;
        this.y += yDelta;
    }

    /** Steps within the sequence and wraps to its start after the last entry. */
    public final void nextFrame() {
        // The sequence must not be empty: taking % of 0 throws ArithmeticException.
        frameIndex = (frameIndex + 1) % frameSequence.length;
    }

    /** Always goes back to the first entry of the sequence. */
    public final void setFrame(int frame) {
        frameIndex = 0;
    }

    /**
     * null plays every frame in order. Otherwise the entries must be frame indices; the array is
     * copied and playback restarts at its first entry.
     */
    public final void setFrameSequence(int[] sequence) {
        if (sequence == null) {
            sequence = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                sequence[i] = i;
            }
        }
        for (int i = 0; i < sequence.length; i++) {
            // Every entry is checked before anything changes, so a bad sequence leaves the old one
            // playing.
            if (sequence[i] < 0 || sequence[i] >= frameCount) {
                throw new ArrayIndexOutOfBoundsException();
            }
        }
        frameSequence = new int[sequence.length];
        // The sequence is copied, so later changes to the caller's array do not reach playback.
        System.arraycopy(sequence, 0, frameSequence, 0, sequence.length);
        frameIndex = 0;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
