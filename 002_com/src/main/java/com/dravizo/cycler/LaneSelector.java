/*
 * Moves a selector sprite right by a fixed step on each update and tests its x against four fixed
 * lane targets. setLane shows it at the start point with that lane's frame, update advances it,
 * isAtLane and isPastLane judge its timing against the lane's target, and press and release record
 * input; reset hides it again at the same start point.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

public class LaneSelector extends Sprite {
	int lane;
	/**
	 * Static, so every selector advances by the same amount; update also uses it for the hide
	 * margin.
	 */
	static int step = 10;
	private int tolerance = 10;
	boolean missed;
	boolean locked;

	boolean pressed;
	boolean idle;

	public final void reset() {
		missed = false;
		locked = false;
		pressed = false;
		idle = true;
		width = 24;
		height = 16;
		setVisible(false);
		setPosition(70, 195);
	}

	public final void setLane(int lane) {
		this.lane = lane;
		missed = false;
		locked = false;
		pressed = false;
		idle = true;
		width = 31;
		height = 22;
		setVisible(true);
		setPosition(70, 195);
	}

	public final void draw(Graphics g) {
		if (visible) {
			// Each lane's frame is a 31-pixel column of the "select" image, so lane 2 reads from
			// source x 62.
			Utils.drawClipped(g, Utils.loadImage("select"), 31 * lane, 0, width, height, x, y);
		}
	}

	public final void update() {
		// Hides once x reaches screenWidth + 2 * step (340 on a 320-wide screen), yet still moves
		// each call.
		if (x >= Utils.screenWidth + 2 * step) {
			setVisible(false);
		}
		move(step, 0);
	}

	public final boolean isAtLane() {
		int i = 0;
		switch (lane) {
		case 1:
			i = 190;
			break;
		case 2:
			i = 211;
			break;
		case 3:
			i = 232;
			break;
		default: // case 0:
			i = 169;
			break;
		}
		// The target is the lane base plus 10; with tolerance 10, lane 1 (target 200) matches for
		// x from 190 to 210 inclusive, and at 210 isPastLane is true as well.
		i += 10;
		if (x >= i - tolerance && x <= i + tolerance) {
			return true;
		}
		return false;
	}

	public final boolean isPastLane() {
		int i = 0;
		switch (lane) {
		case 1:
			i = 190;
			break;
		case 2:
			i = 211;
			break;
		case 3:
			i = 232;
			break;
		default: // case 0:
			i = 169;
			break;
		}
		i += 10;
		if (x >= i + tolerance) {
			return true;
		}
		return false;
	}

	public final int laneX() {
		return 169 + 21 * lane;
	}

	public final void press() {
		pressed = true;
		idle = false;
	}

	/**
	 * After release neither pressed nor idle is true, which sets a released selector apart from an
	 * untouched one.
	 */
	public final void release() {
		pressed = false;
		idle = false;
	}
}
