package com.dravizo.cycler;

import javax.microedition.lcdui.Image;

/**
 * Splits one image into equal frames and plays them through a sequence of frame indices.
 */
public abstract class Swimmer extends Sprite {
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
	protected boolean finished;

	public Swimmer(Image image, int frameWidth, int frameHeight) {
		// Width and height of frame must be greater than zero and divide
		// evenly into image.
		if ((frameWidth < 1) || (frameHeight < 1)
				|| (image.getWidth() % frameWidth != 0)
				|| (image.getHeight() % frameHeight != 0))
			throw new IllegalArgumentException();

		int width = image.getWidth();
		int height = image.getHeight();
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;

		// Frames are numbered row by row, left to right, and sequence starts as 0..frameCount-1.
		frameCount = (width / frameWidth) * (height / frameHeight);
		// A 96 by 32 image with 32 by 32 frames gives 3 frames at x 0, 32 and 64, all at y 0.
		frameX = new int[frameCount];
		frameY = new int[frameCount];
		int i = 0;
		for (int y = 0; y < height; y += frameHeight) {
			for (int x = 0; x < width; x += frameWidth) {
				frameX[i] = x;
				frameY[i] = y;
				++i;
			}
		}
		// Starts on the full sheet in order, at entry 0.
		setSequence(null);
	}

	public abstract void reset();

	public abstract void update();

	/**
	 * Steps within the sequence and wraps to 0 after the last entry.
	 */
	public final void advanceFrame() {
		// A 4-entry sequence plays 0, 1, 2, 3, 0.
		int index = frameIndex + 1;
		if (index == sequence.length)
			index = 0;
		frameIndex = index;
	}

	/**
	 * Shows entry frame of the sequence.
	 */
	public final void setPose(int frame) {
		// frame is an entry of the sequence, not a frame of the sheet.
		if (frame < 0 || frame >= sequence.length)
			throw new IndexOutOfBoundsException();
		frameIndex = frame;
	}

	/**
	 * null restores the full sheet in order. Otherwise the array must be non-empty and hold only
	 * valid frame indices. It is copied, and playback restarts at entry 0.
	 */
	public final void setSequence(int[] sequence) {
		if (sequence == null) {
			this.sequence = new int[frameCount];
			for (int i = 0; i < frameCount; ++i)
				this.sequence[i] = i;
		} else {
			if (sequence.length < 1)
				throw new IllegalArgumentException();
			// Every entry is checked before anything changes, so a bad array leaves the old
			// sequence in place.
			for (int i = 0; i < sequence.length; ++i) {
				if (sequence[i] < 0 || sequence[i] >= frameCount)
					throw new ArrayIndexOutOfBoundsException();
			}
			// Copied, so later changes to the caller's array do not reach playback.
			this.sequence = new int[sequence.length];
			System.arraycopy(sequence, 0, this.sequence, 0, sequence.length);
		}
		frameIndex = 0;
	}

	public final void setState(int state) {
		this.state = state;
	}
}
