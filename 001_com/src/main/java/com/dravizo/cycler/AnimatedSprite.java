package com.dravizo.cycler;

import javax.microedition.lcdui.Image;

/**
 * Splits one image into equal frames and plays them through a sequence of frame indices.
 */
public abstract class AnimatedSprite extends Sprite {
	Image image;
	int frameWidth;
	int frameHeight;
	private int frameCount;
	int[] frameX;
	int[] frameY;
	int frameIndex;
	int[] sequence;
	protected int tick;
	protected int state;
	protected boolean won;

	public AnimatedSprite(Image image, int frameWidth, int frameHeight) {
		// Width and height of sprite must not be negative.
		if ((frameWidth < 0) || (frameHeight < 0))
			throw new IllegalArgumentException();

		// Width and height of frame must be greater than zero and divide
		// evenly into image.
		if ((frameWidth < 1) || (frameHeight < 1)
				|| (image.getWidth() % frameWidth != 0)
				|| (image.getHeight() % frameHeight != 0))
			throw new IllegalArgumentException();

		initFrames(image, frameWidth, frameHeight);
	}

	private void initFrames(Image image, int frameWidth, int frameHeight) {
		// Build up the imageSource and sequence arrays.
		int width = image.getWidth();
		int height = image.getHeight();

		// Example: a 220x148 sheet with 55x74 frames gives 4 columns and 2 rows, so 8 frames.
		int columns = width / frameWidth;
		int rows = height / frameHeight;
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;

		// Set up the frame table.
		frameCount = columns * rows;
		frameX = new int[frameCount];
		frameY = new int[frameCount];
		frameIndex = 0;

		// Set up the straight sequence.
		sequence = new int[frameCount];

		// Walk through all of the frames and plug in the appropriate x and
		// y values for each frame.
		int i = 0;

		// Frames are numbered row by row, left to right, and sequence starts as 0..frameCount-1.
		for (int y = 0; y < height; y += frameHeight) {
			for (int x = 0; x < width; x += frameWidth) {
				frameX[i] = x;
				frameY[i] = y;

				sequence[i] = i;

				++i;
			} // end for x
		} // end for y
	} // initFrames

	/**
	 * Steps within the sequence and wraps to 0 after the last entry, so update code that wants to
	 * stop must check for the last index itself.
	 */
	public final void advanceFrame() {
		int index = frameIndex + 1;

		// Wrap the frame index back to the beginning of the animation sequence
		// when necessary.
		if (index == sequence.length)
			index = 0;
		frameIndex = index;
	} // advanceFrame

	/**
	 * Always goes back to the first entry of the sequence.
	 */
	public final void rewind(int frame) {
		if (0 >= sequence.length)
			throw new IndexOutOfBoundsException();
		frameIndex = 0;
	} // rewind

	/**
	 * null restores the full sheet in order. Otherwise the array must be non-empty and hold only
	 * valid frame indices. It is copied, so later changes by the caller have no effect, and
	 * playback restarts at entry 0.
	 */
	public final void setSequence(int[] sequence) {
		if (sequence == null) {
			frameIndex = 0;
			this.sequence = new int[frameCount];

			for (int i = 0; i < frameCount; ++i)
				this.sequence[i] = i;
		} else // the supplied sequence should be valid
		{
			// There must be at least one frame in the sequence.
			if (sequence.length < 1)
				throw new IllegalArgumentException();

			// Walk through the array and make sure all of the elements are
			// within range.
			for (int i = 0; i < sequence.length; ++i) {
				if (sequence[i] < 0 || sequence[i] >= frameCount)
					throw new ArrayIndexOutOfBoundsException();
			}

			// Array is tested. Set the sequence.
			this.sequence = new int[sequence.length];
			System.arraycopy(sequence, 0, this.sequence, 0, sequence.length);

			frameIndex = 0;
		}
	}

	/**
	 * Returns the current state of the sprite.
	 * 
	 * @return An integer representing the state.
	 */
	public final int getState() {
		return state;
	}

	/**
	 * Sets the sprite to the specified state.
	 * 
	 * @param state
	 *            An integer representing the desired state.
	 */
	public final void setState(int state) {
		this.state = state;
	}
} // AnimatedSprite
