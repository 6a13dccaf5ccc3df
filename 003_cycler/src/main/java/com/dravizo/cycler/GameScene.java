/*
 * Runs one race between SwimmerOne, which advances by a fixed per-level step, and SwimmerTwo,
 * whose speed rises or falls with the player's presses against the sliding Cursor. The MenuCanvas
 * listener holds the current screen number, and update, paint, onKey and start all branch on it: 9
 * is the countdown, 10 the race, 11 the result and 14 an award picture. setLevel must run before a
 * race because tiles sets the course length used by scrolling, progress and the wall. start does
 * the setup for entering screens 9 and 11.
 */
package com.dravizo.cycler;

import javax.microedition.lcdui.Graphics;

public final class GameScene
{
	private Cursor cursor;
	private MenuCanvas listener;
	/**
	 * Course length in units of Resources.tileWidth; only setLevel sets it.
	 */
	private int tiles;
	private int scrollX;
	/**
	 * Shared animation counter. It counts updates on screens 9 and 14 but paints on screens 10 and
	 * 11, and it is reset to 0 on entering each of these screens.
	 */
	private int frame;
	/**
	 * Whole countdown seconds on screen 9, and tenths of a second since the race start on screen
	 * 10; drawTime reads it in both.
	 */
	private short elapsed;
	private static int countdownSeconds = 5;

	private int tick;
	long startTime;
	/**
	 * 0 for none, or 1 to 3 for the score tier (200, 700 or 1700) crossed by the last win; it
	 * chooses screen 14's picture and whether screen 11 leads there.
	 */
	private int award;

	private SwimmerTwo swimmerTwo;
	private SwimmerOne swimmerOne;
	
	public int prevState = 0;
	long pressTime;

	public GameScene(MenuCanvas listener)
	{
		this.listener = listener;
		Resources.getImage("gamebg");
		Resources.getImage("bgperson");
		Resources.getImage("infobg");
		Resources.getImage("table");
		Resources.getImage("select");
		Resources.getImage("caidan");
		Resources.getImage("num");

		this.swimmerTwo = new SwimmerTwo(Resources.getImage("swim2"), 88, 67);
		this.swimmerOne = new SwimmerOne(Resources.getImage("swim1"), 88, 67);
		this.cursor = new Cursor();
	}

	private static boolean hasFlag(int key, int mask)
	{
		return (key & mask) != 0;
	}

	/**
	 * Runs only after the key matched the cursor's lane. An aligned press holds the cursor and
	 * raises SwimmerTwo's speed; an early or late press counts as a miss. Speed stays within 2 to
	 * 12.
	 */
	private void applyHit()
	{
		if(this.cursor.isAligned())
		{
			this.cursor.hold();
			SwimmerTwo.speedUp();
			return;
		} else
		{
			this.cursor.release();
			SwimmerTwo.slowDown();
			return;
		}
	}

	/**
	 * Only screens 9 and 10 react to keys.
	 */
	public final void onKey(int pressedKey) {
        switch (this.listener.getScreen()) {
            case 9: {
                // left soft key: remember the current screen and switch to screen 12
                if (hasFlag(pressedKey, 32768)) {
                    this.pressTime = System.currentTimeMillis();
                    this.prevState = this.listener.getScreen();
                    this.listener.setScreen(12);
                    return;
                }
                break;
            }
            case 10: {
                // left soft key: remember the current screen and switch to screen 12
                if (hasFlag(pressedKey, 32768)) {
                    this.pressTime = System.currentTimeMillis();

                    this.prevState = this.listener.getScreen();
                    this.listener.setScreen(12);
                    break;
                }

                // reset sets active, so during a race this branch handles every key that is not
                // the left soft key; the 16416 check below is reached only if active has been
                // cleared.
                if (swimmerTwo.active) {
                	
					// Only the first press while the cursor is on screen is judged. locked is set
					// before the key is examined, so later presses, and the miss check in update,
					// skip this pass until setLane clears it.
					if (!this.cursor.locked && !this.cursor.missed) {
						this.cursor.locked = true;
						// Each mask picks one lane: 1028 lane 3, 2304 lane 2, 4112 lane 0, 8256
						// lane 1. A key in the wrong lane is a miss without any alignment check,
						// and a key in none of the masks is also a miss.
						if (hasFlag(pressedKey, 1028)) {
							if (this.cursor.lane != 3)
							{
								this.cursor.release();
								SwimmerTwo.slowDown();
								break;
							}
							this.applyHit();
							return;
						}
						if (hasFlag(pressedKey, 2304)) {
							if (this.cursor.lane != 2)
							{
								this.cursor.release();
								SwimmerTwo.slowDown();
								break;
							}
							this.applyHit();
							return;
						}
						if (hasFlag(pressedKey, 4112)) {
							if (this.cursor.lane != 0)
							{
								this.cursor.release();
								SwimmerTwo.slowDown();
								break;
							}
							this.applyHit();
							return;
						}
						if (hasFlag(pressedKey, 8256)) {
							if (this.cursor.lane != 1)
							{
								this.cursor.release();
								SwimmerTwo.slowDown();
								break;
							}
							this.applyHit();
							return;
						}
						this.cursor.release();
						SwimmerTwo.slowDown();
                    }
					break;
                }
                if (hasFlag(pressedKey, 16416)) {
                    this.swimmerTwo.active = true;
                    break;
                }
                
                break;
            }
            default: {
                break;
            }
        }
    }

	public final void update()
	{
		switch(this.listener.getScreen())
		{
		case 9:
			this.frame++;
			// The countdown is in whole seconds; after countdownSeconds seconds the race starts and
			// startTime is reset so race time counts from zero.
			this.elapsed = (short)((System.currentTimeMillis() - this.startTime) / 1000L);
			if(this.elapsed >= countdownSeconds)
			{
				this.frame = 0;
				this.startTime = System.currentTimeMillis();
				this.swimmerOne.setState(0);
				this.swimmerTwo.setState(0);
				this.listener.setScreen(10);
			}
			break;

		case 10:
			this.tick++;
			// A new cursor appears in a random lane as soon as the previous one has slid off and
			// hidden itself.
			if(!this.cursor.getVisible())
				this.cursor.setLane(Resources.random(0, 3));
			    else
				this.cursor.update();

			this.swimmerOne.update();
			this.swimmerTwo.update();
			// The camera keeps SwimmerTwo tileWidth/2 from the left edge once it gets that far,
			// and stops at (tiles-1)*tileWidth.
			if(this.swimmerTwo.x > Resources.tileWidth / 2)
				this.scrollX = this.swimmerTwo.x - Resources.tileWidth / 2;
			if(this.scrollX > (this.tiles - 1) * Resources.tileWidth)
				this.scrollX = (this.tiles - 1) * Resources.tileWidth;
			// Each swimmer tests the wall against the other's finished flag. SwimmerTwo is checked
			// first, so if both arrive on the same frame SwimmerTwo is marked the winner.
			this.swimmerTwo.moveTo(this.tiles, this.swimmerOne.finished);
			this.swimmerOne.moveTo(this.tiles, this.swimmerTwo.finished);
			// The race ends only when SwimmerTwo reaches the wall. If SwimmerOne got there first,
			// SwimmerTwo keeps swimming and then enters state 2 as the loser.
			if(this.swimmerTwo.state == 2)
				if(this.swimmerTwo.finished)
				{
					// A win adds twice the course length and saves the new total. For example, 50
					// tiles add 100, so a score of 150 becomes 250 and award becomes 1.
					int previousScore = SwimmerTwo.score;
                    MenuCanvas.saveInt(SwimmerTwo.score += this.tiles << 1);
					if(previousScore < 200 && SwimmerTwo.score >= 200)
						this.award = 1;
					else
					if(previousScore < 700 && SwimmerTwo.score >= 700)
						this.award = 2;
					else
					if(previousScore < 1700 && SwimmerTwo.score >= 1700)
						this.award = 3;
					this.listener.setScreen(11);
				} else
				{
					this.listener.setScreen(11);
				}
			// A cursor that slides past its window without being judged counts as one miss; missed
			// stops the check from repeating on later frames.
			if(!this.cursor.locked && !this.cursor.missed && this.cursor.isPastTarget())
			{
				this.cursor.missed = true;
				this.cursor.release();
				SwimmerTwo.slowDown();
			}
			// Race time is kept in tenths of a second from the startTime set when the countdown
			// ended.
			if(this.listener.getScreen() == 9)
				this.elapsed = 0;
			else
				this.elapsed = (short)((System.currentTimeMillis() - this.startTime) / 100L);
			break;

		case 11:
			// A swimmer still racing here reaches the wall and is marked the loser, because the
			// other's flag is already set.
			this.swimmerOne.update();
			this.swimmerTwo.update();
			this.swimmerTwo.moveTo(this.tiles, this.swimmerOne.finished);
			this.swimmerOne.moveTo(this.tiles, this.swimmerTwo.finished);
			break;

		case 14:
			this.frame++;
			// Shows the award picture for 21 updates after frame was reset on leaving screen 11;
			// the top tier leads to screen 3, the others to screen 8.
			if(this.frame > 20)
				if(this.award == 3)
					this.listener.setScreen(3);
				else
					this.listener.setScreen(8);
			break;
		}
	}

	public final void paint(Graphics graphics)
	{
		switch(this.listener.getScreen())
		{
		case 9:
			this.drawBackground(graphics);
			this.drawHud(graphics);
			this.drawTrack(graphics);
			this.swimmerOne.paint(graphics, this.scrollX, 0, Resources.tileWidth, Resources.tileHeight);
			this.swimmerTwo.paint(graphics, this.scrollX);
			this.drawProgress(graphics);
			this.drawTime(graphics);
			this.cursor.paint(graphics);
			// Digit index is the remaining seconds and goes negative if elapsed overshoots
			// countdownSeconds.
			Resources.drawRegion(graphics, Resources.getImage("num"), (countdownSeconds - this.elapsed) * 9, 0, 9, 13, 125, 135);
			// The point2 marker steps through y 226, 230 and 234, changing every second frame.
			graphics.drawImage(Resources.getImage("point2"), 17, 226 + 4 * ((this.frame % 6) / 2), 20);
			break;

		case 10:
			this.drawBackground(graphics);
			this.drawHud(graphics);
			this.drawTrack(graphics);
			this.swimmerOne.paint(graphics, this.scrollX, 0, Resources.tileWidth, Resources.tileHeight);
			this.swimmerTwo.paint(graphics, this.scrollX);
			this.drawProgress(graphics);
			this.drawTime(graphics);
			// After a judged press, idle is false and a feedback cell from select is drawn at the
			// lane's fixed spot for six paints. It uses column 4+lane for a hit; for a miss it
			// uses column 9 in lane 3 and column 8 in the other lanes.
			if(!this.cursor.idle)
			{
				this.frame++;
				if(this.cursor.held)
					Resources.drawRegion(graphics, Resources.getImage("select"), 31 * (4 + this.cursor.lane), 0, this.cursor.width, this.cursor.height, this.cursor.getLanePosition(), 276);
				else
				if(this.cursor.lane == 3)
					Resources.drawRegion(graphics, Resources.getImage("select"), 31 * 9, 0, this.cursor.width, this.cursor.height, this.cursor.getLanePosition(), 276);
				else
					Resources.drawRegion(graphics, Resources.getImage("select"), 31 * 8, 0, this.cursor.width, this.cursor.height, this.cursor.getLanePosition(), 276);
				if(this.frame % 6 == 0)
				{
					this.frame = 0;
					this.cursor.idle = true;
				}
			}
			this.cursor.paint(graphics);
			break;

		case 11:
			this.drawBackground(graphics);
			this.drawHud(graphics);
			this.drawTrack(graphics);
			this.swimmerOne.paint(graphics, this.scrollX, 0, Resources.tileWidth, Resources.tileHeight);
			this.swimmerTwo.paint(graphics, this.scrollX);
			this.drawProgress(graphics);
			this.drawTime(graphics);
			this.frame++;
			// A win draws the win image and a nine-step win2 animation that advances one step per
			// paint; a loss draws the fail image. Both show the score panel.
			if(this.swimmerTwo.finished)
			{
				graphics.drawImage(Resources.getImage("win"), 22,  52, 20);
				this.drawWin(graphics);
                // The win animation cycles through 9 frames; drawWinFrame's row selects the row and
                // column offset and column the cell and height.
                switch (this.frame % 9) {
                    case 0: {
                        Resources.drawRegion(graphics, Resources.getImage("win2"), 0, 0, 37, 38, 80, 95);
                        break;
                    }
                    case 1: {
                        drawWinFrame(graphics, 0, 0);
                        break;
                    }
                    case 2: {
                        drawWinFrame(graphics, 0, 1);
                        Resources.drawRegion(graphics, Resources.getImage("win2"), 0, 38, 37, 38, 113, 95);
                        break;
                    }
                    case 3: {
                        drawWinFrame(graphics, 0, 2);
                        drawWinFrame(graphics, 1, 0);
                        break;
                    }
                    case 4: {
                        drawWinFrame(graphics, 0, 3);
                        drawWinFrame(graphics, 1, 1);
                        break;
                    }
                    case 5: {
                        drawWinFrame(graphics, 0, 4);
                        drawWinFrame(graphics, 1, 2);
                        break;
                    }
                    case 6: {
                        drawWinFrame(graphics, 0, 2);
                        drawWinFrame(graphics, 1, 3);
                        break;
                    }
                    case 7: {
                        drawWinFrame(graphics, 1, 4);
                        break;
                    }
                    case 8: {
                        drawWinFrame(graphics, 1, 4);
                        break;
                    }
                }
			} else {
				graphics.drawImage(Resources.getImage("fail"), 22,  52, 20);
                drawWin(graphics);
			}
			// After 27 paints, three cycles of the win animation, the scene goes to screen 14 if
			// the race crossed a tier, otherwise to screen 8.
			if(this.frame % 27 == 0)
			{
				this.frame = 0;
				if(this.award == 0)
					this.listener.setScreen(8);
				else
					this.listener.setScreen(14);
			}
			this.cursor.paint(graphics);
			break;

		case 14:
			switch(this.award)
			{
			case 1:
				graphics.drawImage(Resources.getImage("juqing1"), 0, 0, 20);
				break;

			case 2:
				graphics.drawImage(Resources.getImage("juqing2"), 0, 0, 20);
				break;

			case 3:
				graphics.drawImage(Resources.getImage("juqing3"), 0, 0, 20);
				break;
			}
			break;
		}
	}

	/**
	 * Shows the score within its tier and one award icon per tier reached: 200 to 699 shows the
	 * first icon, 700 to 1699 the first two, and 1700 and above all three.
	 */
	private void drawWin(Graphics graphics)
	{
		graphics.drawImage(Resources.getImage("awardbg"), 22, 123, 20);
		drawScore(graphics, "num", 9, 13, 135, 171);

		if(SwimmerTwo.score >= 200 && SwimmerTwo.score < 700)
			Resources.drawRegion(graphics, Resources.getImage("award"), 0, 0, 44, 59, 52, 205);
		else
		if(SwimmerTwo.score >= 700 && SwimmerTwo.score < 1700)
		{
			Resources.drawRegion(graphics, Resources.getImage("award"), 0, 0, 44, 59, 52, 205);
			Resources.drawRegion(graphics, Resources.getImage("award"), 44, 0, 44, 59, 103, 205);
		} else
		if(SwimmerTwo.score >= 1700)
		{
			Resources.drawRegion(graphics, Resources.getImage("award"), 0, 0, 44, 59, 52, 205);
			Resources.drawRegion(graphics, Resources.getImage("award"), 44, 0, 44, 59, 103, 205);
			Resources.drawRegion(graphics, Resources.getImage("award"), 88, 0, 44, 59, 157, 205);
		}
	}

	/**
	 * Shows only the part of the score above the last tier threshold; for 950 that is 250, drawn
	 * as 2 and 5 followed by the third digit. A zero tens digit is drawn only after a hundreds
	 * digit, so 105 shows 1 and 0 but 5 shows just the third digit.
	 */
	private static void drawScore(Graphics graphics, String name, int digitWidth, int digitHeight, int x, int y)
	{
		int i = 0;
		if(SwimmerTwo.score < 200)
			i = SwimmerTwo.score;
		else
		if(SwimmerTwo.score >= 200 && SwimmerTwo.score < 700)
			i = SwimmerTwo.score - 200;
		else
		if(SwimmerTwo.score >= 700 && SwimmerTwo.score < 1700)
			i = SwimmerTwo.score - 700;
		else
			i = SwimmerTwo.score - 1700;
		
		if(i / 100 != 0)
		{
			Resources.drawRegion(graphics, Resources.getImage(name), (i / 100 % 10) * 9, 0, 9, 13, x, y);
		}
		
		if((i % 100) / 10 != 0)
		{
			Resources.drawRegion(graphics, Resources.getImage(name), ((i % 100) / 10) * 9, 0, 9, 13, x+9, y);
		}else if(i / 100 != 0)
			Resources.drawRegion(graphics, Resources.getImage(name), 0, 0, 9, 13, x+9, y);
		
		// the ones digit is always drawn as zero
		Resources.drawRegion(graphics, Resources.getImage(name), 0, 0, 9, 13, x+18, y);
	}

	/**
	 * Cuts the 37x38 cell at (column, row) of win2. Each row shifts the spot 33 pixels right and
	 * each column raises it 18 pixels, so row 1 column 2 is source (74, 38) drawn at (113, 41).
	 */
	private static void drawWinFrame(Graphics graphics, int row, int column)
	{
		Resources.drawRegion(graphics, Resources.getImage("win2"), column * 37, row * 38, 37, 38, 80 + row * 33, 77 - column * 18);
	}

	/**
	 * Draws the 50-pixel ends of the table image. The start side is drawn while scrollX is at most
	 * 50, trimmed by the scroll: scrollX 20 shows source 20 to 50 at x 0. The finish side is drawn
	 * once scrollX is within 50 of its maximum, where j is the scroll still left: j 30 shows 20
	 * pixels at x 220. The two checks are independent.
	 */
	private void drawTrack(Graphics graphics)
	{

		if(this.scrollX <= 50)
			Resources.drawRegion(graphics, Resources.getImage("table"), this.scrollX, 0, 50 - this.scrollX, 115, 0, 152);
			if (this.scrollX >= Resources.tileWidth*(this.tiles-1)-50)
		{
			int j = Resources.tileWidth*(this.tiles-1) - this.scrollX;
			Resources.drawRegion(graphics, Resources.getImage("table"), 50, 0, 50 - j, 115, 190 + j, 153);
		} 
	}

	private void drawHud(Graphics graphics)
	{
		graphics.drawImage(Resources.getImage("infobg"), 0, 271, 20);
		Resources.drawRegion(graphics, Resources.getImage("caidan"), 0, 0, 32, 22, 6, 285);
		drawScore(graphics, "num", 9, 13, 45, 306);
	}

	/**
	 * Tiles the 240-pixel gamebg across the view, with j as the distance from the left edge to the
	 * next tile boundary. For example, scrollX 300 gives j 180, which draws source 60 to 240 at x
	 * 0 and then source 0 to 60 at x 180. When scrollX is a multiple of 240, j is 0 and one full
	 * copy is drawn.
	 */
	private void drawBackground(Graphics graphics)
	{
		boolean flag = this.scrollX % 240 == 0;
		int i = 0;
		if(flag)
			i = this.scrollX / 240;
		else
			i = this.scrollX / 240 + 1;
		
		int j = i * 240 - this.scrollX;
		if(!flag)
			Resources.drawRegion(graphics, Resources.getImage("gamebg"), 240 - j, 0, j, 320, 0, 0);
		Resources.drawRegion(graphics, Resources.getImage("gamebg"), 0, 0, 240 - j, 320, j, 0);
		// The 160-pixel bgperson sits at x 66 in each tile, and its two frames alternate with
		// tick. If j is at most 14, only the next tile's copy at 66+j is in view. Above 174, the
		// current tile's copy at 66+j-240 is whole. In between, the current copy is cut to its
		// right j-14 pixels at x 0, and the next copy is cut at the screen edge.
		if(flag)
		{
			Resources.drawRegion(graphics, Resources.getImage("bgperson"), (this.tick % 2) * 160, 0, 160, 68, 66, 41);
		} else
		if(j <= 14)
		{
			Resources.drawRegion(graphics, Resources.getImage("bgperson"), (this.tick % 2) * 160, 0, 160, 68, 66 + j, 41);
		} else
		if(j > 174 && j <= 240)
		{
			Resources.drawRegion(graphics, Resources.getImage("bgperson"), (this.tick % 2) * 160, 0, 160, 68, 66 + j - 240, 41);
		} else
		{
			Resources.drawRegion(graphics, Resources.getImage("bgperson"), (this.tick % 2) * 160 + 160 - j + 14, 0, j - 14, 68, 0, 41);
			Resources.drawRegion(graphics, Resources.getImage("bgperson"), (this.tick % 2) * 160, 0, 160 - j + 14, 68, 66 + j, 41);
		}
	}

	/**
	 * Screen 9 clears the race state and restarts the countdown clock. Screen 11 saves the score
	 * again and, if sound is on, plays the win or fail tune.
	 */
	public final void start() {
        switch (this.listener.getScreen()) {
            case 9: {
                this.startTime = System.currentTimeMillis();
                this.scrollX = 0;
                this.frame = 0;
                this.tick = 0;
                this.award = 0;
                this.elapsed = 0;
                this.startTime = System.currentTimeMillis();
                this.swimmerTwo.reset();
                this.swimmerOne.reset();
                this.cursor.reset();
                break;
            }
            case 11: {
                this.frame = 0;
                MenuCanvas.saveInt(SwimmerTwo.score);
                if (!GameScreen.soundOn) {
                    return;
                }
                if (this.swimmerTwo.finished) {
                    this.listener.helper.play("/win.mid", 1);
                    break;
                }
                this.listener.helper.play("/fail.mid", 1);
                break;
            }
            default: {
                break;
            }
        }
    }
	
	/**
	 * Shows elapsed as mm:ss.t, so 1234 tenths gives 0, 2, 0, 3, 4 for 02:03.4. On screen 9
	 * elapsed holds whole seconds, so the last digit is drawn as 0.
	 */
	private void drawTime(Graphics graphics)
	{
		Resources.drawRegion(graphics, Resources.getImage("num"), (this.elapsed / 10 / 600) * 9, 0, 9, 13, 122, 306);
		Resources.drawRegion(graphics, Resources.getImage("num"), (this.elapsed / 10 / 60 % 10) * 9, 0, 9, 13, 132, 306);
		Resources.drawRegion(graphics, Resources.getImage("num"), (this.elapsed / 10 % 60 / 10) * 9, 0, 9, 13, 156, 306);
		Resources.drawRegion(graphics, Resources.getImage("num"), (this.elapsed / 10 % 600 % 10) * 9, 0, 9, 13, 166, 306);
		if(this.listener.getScreen() == 9)
			Resources.drawRegion(graphics, Resources.getImage("num"), 0, 0, 9, 13, 190, 306);
		else
			Resources.drawRegion(graphics, Resources.getImage("num"), (this.elapsed % 6000 % 10) * 9, 0, 9, 13, 190, 306);
	}

	/**
	 * Maps each swimmer's x onto a 220-pixel bar. i is the distance from the start x of 7 to the
	 * wall at tiles*tileWidth-98, so a swimmer on the block is drawn at 5 and one at the wall at
	 * 225.
	 */
	private void drawProgress(Graphics graphics)
	{
		int i = this.tiles * Resources.tileWidth - 45 - 60;
		Resources.drawRegion(graphics, Resources.getImage("zuobiao"), 0, 0, 240, 26, 0, 0);
        Resources.drawRegion(graphics, Resources.getImage("zuobiao"), 0, 26, 11, 13, 5 + 220 * (swimmerOne.x - 7) / i, 4);
        Resources.drawRegion(graphics, Resources.getImage("zuobiao"), 11, 26, 11, 13, 5 + 220 * (swimmerTwo.x - 7) / i, 12);
	}

	/**
	 * Longer courses go with a faster opponent: level 1 is 50 tiles at step 9, level 2 is 25 at
	 * step 8, and level 3 is 15 at step 7. Other values keep the previous settings.
	 */
	public final void setLevel(int level)
	{
		switch(level)
		{
		case 1:
			this.tiles = 50;
			SwimmerOne.step = 9;
			break;

		case 2:
			this.tiles = 25;
			SwimmerOne.step = 8;
			break;

		case 3:
			this.tiles = 15;
			SwimmerOne.step = 7;
			break;

		default:
			break;
		}
	}

}
