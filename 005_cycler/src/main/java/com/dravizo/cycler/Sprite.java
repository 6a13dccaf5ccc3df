package com.dravizo.cycler;

import javax.microedition.lcdui.Image;

/**
 * Splits one image into equal frames and plays them through a sequence of frame indices.
 */
public abstract class Sprite extends Widget {
    Image image;
    int frameWidth;
    int frameHeight;
    private int frameCount;
    int[] frameXs;
    int[] frameYs;
    int frameIndex;
    int[] sequence;
    /**
     * tick, state and won belong to subclasses such as Runner. Sprite itself touches only state,
     * through getState and setState.
     */
    protected int tick;
    protected int state;
    protected boolean won;

    /**
     * Example: a 196 by 116 image with 49 by 58 frames has 4 columns and 2 rows, so 8 frames.
     * Frame 5 is at x 49, y 58.
     */
    public Sprite(Image image, int frameWidth, int frameHeight) {
        // Width and height of frame must be greater than zero and divide evenly into image.
        if ((frameWidth < 1) || (frameHeight < 1)
                || (image.getWidth() % frameWidth != 0)
                || (image.getHeight() % frameHeight != 0))
            throw new IllegalArgumentException();

        int width = image.getWidth();
        int height = image.getHeight();
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        frameCount = (width / frameWidth) * (height / frameHeight);
        frameXs = new int[frameCount];
        frameYs = new int[frameCount];
        frameIndex = 0;
        sequence = new int[frameCount];

        // Frames are numbered row by row, left to right, and sequence starts as 0..frameCount-1.
        int i = 0;
        for (int y = 0; y < height; y += frameHeight) {
            for (int x = 0; x < width; x += frameWidth) {
                frameXs[i] = x;
                frameYs[i] = y;
                sequence[i] = i;
                ++i;
            }
        }
    }

    /**
     * Steps within the sequence and wraps to 0 after the last entry.
     */
    public final void nextFrame() {
        int index = frameIndex + 1;
        // Example: with sequence {3, 4, 5, 6}, index 3 goes back to 0, which shows frame 3.
        if (index == sequence.length)
            index = 0;
        frameIndex = index;
    }

    /**
     * Always goes back to the first entry of the sequence.
     */
    public final void setFrameIndex(int frame) {
        if (0 >= sequence.length)
            throw new IndexOutOfBoundsException();
        frameIndex = 0;
    }

    /**
     * null restores the full sheet in order. Otherwise the array must be non-empty and hold only
     * valid frame indices. It is copied, and playback restarts at entry 0.
     */
    public final void setSequence(int[] sequence) {
        if (sequence == null) {
            frameIndex = 0;
            this.sequence = new int[frameCount];
            for (int i = 0; i < frameCount; ++i)
                this.sequence[i] = i;
        } else {
            if (sequence.length < 1)
                throw new IllegalArgumentException();
            // Every entry is checked before anything changes, so a bad array leaves the old
            // sequence and frameIndex in place.
            for (int i = 0; i < sequence.length; ++i) {
                if (sequence[i] < 0 || sequence[i] >= frameCount)
                    throw new ArrayIndexOutOfBoundsException();
            }
            this.sequence = new int[sequence.length];
            System.arraycopy(sequence, 0, this.sequence, 0, sequence.length);
            frameIndex = 0;
        }
    }

    public final int getState() {
        return state;
    }

    public final void setState(int state) {
        this.state = state;
    }
}
