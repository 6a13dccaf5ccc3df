package com.dravizo.cycler;

import javax.microedition.lcdui.Image;

/**
 * Provides a means of displaying sprite animations by cycling through
 * consecutive frames on an image atlas.
 */
public abstract class FrameSprite extends Position {

    /* --------------------------------------------------------------------
     * Sprite atlas and associated data.
     * ------------------------------------------------------------------*/

    /**
     * Image sprite atlas.
     */
    Image image;

    /**
     * Width of a single frame (cell) of a sprite.
     */
    int cellWidth;

    /**
     * Height of a single frame (cell) of a sprite.
     */
    int cellHeight;

    /**
     * Number of frames in the atlas.
     */
    private int frameCount;

    /* --------------------------------------------------------------------
     * Atlas reference coordinates.
     * ------------------------------------------------------------------*/

    /**
     * Array of x-coordinates for the upper-left corner of every
     * frame in the atlas.
     */
    int[] frameX = null;

    /**
     * Array of y-coordinates for the upper-left corner of every
     * frame in the atlas.
     */
    int[] frameY = null;

    /* --------------------------------------------------------------------
     * Sprite frame data.
     * ------------------------------------------------------------------*/

    /**
     * Index of the current frame.
     */
    int frameIndex;

    /**
     * Order in which frames should be animated.
     */
    int[] frameOrder;

    /**
     * Common tick variable for regulating animation time.
     */
    protected int tick;

    /**
     * Animation mode.
     */
    protected int mode;

    protected boolean won;

    /**
     * Initializes a new sprite object with the given Image containing the given
     * number of (equally-sized) frames.
     *
     * @param  image source image for the sprite
     * @param  width constant frame width of the given image
     * @param  height constant frame height of the given image
     */
    public FrameSprite(Image image, int width, int height) {
        // verify frame parameters
        // fail if frames are of size zero, there are no frames, or the layout
        // of the image does not match the desired cell width/height
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException();
        }
        if (width < 1 || height < 1
                || image.getWidth() % width != 0
                || image.getHeight() % height != 0) {
            throw new IllegalArgumentException();
        }

        // calculate reference coordinates
        layout(image, width, height);
    }

    /**
     * Lays out a constant-size image as a sprite atlas for animation.
     */
    private void layout(Image image, int width, int height) {
        // calculate number of rows/columns for sprite atlas
        int w = image.getWidth();
        int h = image.getHeight();
        int cols = w / width;
        int rows = h / height;

        this.image = image;
        cellWidth = width;
        cellHeight = height;

        //  resize/reset internal frame data
        frameCount = cols * rows;
        frameX = new int[frameCount];
        frameY = new int[frameCount];
        frameIndex = 0;
        this.frameOrder = new int[frameCount];

        // calculate x/y coordinates for every cell (in row-major order),
        // populate default frame order
        int index = 0;
        for (int y = 0; y < h; y += height) {
            for (int x = 0; x < w; x += width) {
                frameX[index] = x;
                frameY[index] = y;
                frameOrder[index] = index;
                ++index;
            }
        }
    }

    /**
     * Updates internal state variables of this sprite associated with the
     * current animation.
     */
    public final void advanceFrame() {
        // increment cursor position, looping back to zero
        frameIndex = (frameIndex + 1) % frameOrder.length;
    }

    /**
     * Restarts the current animation at its first frame.
     *
     * @param  frame not used; the animation always restarts at frame zero
     */
    public final void resetFrame(int frame) {
        if (0 >= frameOrder.length) {
            throw new IndexOutOfBoundsException();
        }
        frameIndex = 0;
    }

    /**
     * Sets the order of the animation to correspond to the values
     * in <code>order</code>. Each value is a frame position that will
     * be shown in numerical order (a cursor will move from 0 to
     * <code>order.length - 1</code> and back until otherwise changed). A
     * <code>null</code> value will force sequential ordering from zero to
     * one less than the number of frames.
     *
     * @param  order new order to set, or <code>null</code>
     */
    public final void setFrameOrder(int[] order) {
        // null forces sequential playback
        if (order == null) {
            frameIndex = 0;
            frameOrder = new int[frameCount];
            for (int i = 0; i < frameCount; ++i) {
                frameOrder[i] = i;
            }
            return;
        }

        // an empty order is not allowed
        if (order.length < 1) {
            throw new IllegalArgumentException();
        }

        // check every array element for bounds
        for (int i = 0; i < order.length; ++i) {
            if (order[i] < 0
                    || order[i] >= frameCount) {
                throw new ArrayIndexOutOfBoundsException();
            }
        }

        // copy the validated order
        frameOrder = new int[order.length];
        System.arraycopy(order, 0, frameOrder, 0, order.length);
        frameIndex = 0;
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int m) {
        mode = m;
    }
}
