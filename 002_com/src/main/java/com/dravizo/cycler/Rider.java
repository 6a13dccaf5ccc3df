/*
 * Animates a rider whose behaviour depends on its state: state 1 plays the sequence once and holds
 * the last frame, state 2 loops frames while moving right by a random amount fixed at each reset,
 * and checkFinish parks it at the track end in state 3. drawAt culls it against a horizontal view
 * and draws it shifted by the view's x.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Rider extends AnimatedSprite {
	private int randomOffset;
	int[] frameIndices = { 3, 4, 5, 6};
	int[] cycle;

	public Rider(Image image, int width, int height) {
		super(image, 70, 82);
		int[] fall = { 7, 8 };
		int[] hit = { 9 };
		cycle = new int[] { 0, 1, 2 };
		randomOffset = 5;
		reset();
	}

	public final void drawAt(Graphics g, int viewX, int viewY, int viewWidth, int viewHeight) {
		if (!isVisible()) {
			return;
		}
		// The rider counts as in view until its right edge is more than 43 pixels left of the
		// view.
		boolean inView = x + width + 43 > viewX && x < viewX + viewWidth;
		if (!inView) {
			return;
		}
		Utils.drawClipped(g, image, frameX[sequence[frameIndex]], frameY[sequence[frameIndex]], frameWidth, frameHeight,
				x - viewX, y);
	}

	public final void reset() {
		finished = false;
		tick = 0;
		state = 0;
		setVisible(true);
		setSequence(frameIndices);
		setFrame(0);
		// Drawn again on each reset, 6 to 10 inclusive; used both as the state-2 speed and as the
		// finish offset.
		randomOffset = Utils.randomInt(6, 10);
	}

	public final void update() {
		switch (state) {
		case 1:
			if (frameIndex != sequence.length - 1) {
				tick++;
				// One frame per three ticks; the frameIndex check stops advancing at the last
				// frame.
				if (tick % 3 == 0) {
					nextFrame();
				}
			}
			return;
		case 2:
			nextFrame();
			move(randomOffset, 0);
			return;
		}
	}

	public final void checkFinish(int trackScreens) {
		if (getState() == 3) {
			return;
		}
		// The rider snaps once x reaches trackScreens * screenWidth - 74 (1 screen of 320 gives 246),
		// plus its offset. State 3 makes later calls do nothing.
		if (x >= trackScreens * Utils.screenWidth - 74) {
			tick = 0;
			setPosition(trackScreens * Utils.screenWidth - 74 + randomOffset, y);
			setState(3);
			setSequence(null);
		}
	}
}
