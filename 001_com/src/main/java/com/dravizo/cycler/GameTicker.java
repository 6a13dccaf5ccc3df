/*
 * Runs the race screen, keyed on the state number GameScreen holds: 13 is the intro, 9 the
 * countdown, 10 the race and 11 the result. update advances the current state one tick and moves
 * 13 to 9, 9 to 10, 10 to 11 and 11 to 16. paint draws that state, and handleKey reacts only in 9
 * and 10, where one key moves to state 12. enterState runs on entering a state and, for 11, stores
 * the best time and unlocked level. frame, animTick, elapsed and scrollX are shared by all of
 * these, and reset must run before each race.
 */
package com.dravizo.cycler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameTicker
{
  /**
   * Seconds of countdown in state 9; static, so a raise made in paint carries over to later races.
   */
  private static int countdownSeconds = 3;

  /**
   * Track length in screen widths; the scroll stops one screen before the end.
   */
  private static int trackScreens = 20;

  private GameScreen game;

  /**
   * Horizontal camera offset in pixels, given to sprite drawing and limited to (trackScreens - 1)
   * * screenWidth.
   */
  private int scrollX;

  long startTime;

  long pauseTime;

  /**
   * Whole seconds during the countdown and tenths of a second during the race; drawTimer splits it
   * into digits and enterState stores it as the score. As a short it holds up to 32767.
   */
  private short elapsed;

  private CyclistSprite player;

  private RivalSprite[] rivals;

  private Selector selector;

  private int level;

  /**
   * Per-state tick counter, zeroed on state changes; in state 10 paint advances it for the arrow
   * flash.
   */
  private int frame;

  /**
   * Counts ticks in states 13, 9 and 10; its parity picks the crowd frame.
   */
  private int animTick;

  /**
   * The state number that was current when the key of mask 32768 switched the game to state 12.
   */
  public int savedState = 0;

  /**
   * True when any bit of mask is set in keys, so one mask can match several keys.
   */
  private static boolean hasKey(int keys, int mask)
  {
    return (keys & mask) != 0;
  }

  public GameTicker(GameScreen screen)
  {
    this.game = screen;

    // Each runner sheet is cut into 55 by 74 frames; the rivals use person2 to person4.
    this.player = new CyclistSprite(Util.loadImage("person1"), 55, 74);

    this.rivals = new RivalSprite[3];
    for (int i = 0; i < this.rivals.length; i++)
      this.rivals[i] = new RivalSprite(Util.loadImage("person" + (i + 2)), 55, 74);
    
    this.selector = new Selector();
  }

  /**
   * Puts every runner and the selector back to the start and selects the level, which picks the
   * gamebg image and the rules in update and enterState. Rivals go to x 69 at y 189, 221 and 253.
   */
  public final void reset(int levelIndex)
  {
    this.level = levelIndex;
    this.frame = 0;
    this.animTick = 0;
    this.scrollX = 0;
    this.elapsed = 0;

    this.player.reset();
    for (int i = 0; i < this.rivals.length; i++)
    {
      this.rivals[i].reset();
      this.rivals[i].setPosition(69, 189 + i * 32);
    }

    this.selector.reset();
  }

  public final void paint(Graphics graphics)
  {
    switch (this.game.getState())
    {
    case 9:
      drawBackground(graphics);

      drawRoad(graphics);

      drawInfo(graphics);

      drawTimer(graphics);

      drawRivals(graphics);

      drawPlayerMarker(graphics);
      
      // countdownSeconds is static, so raising it here persists across races; it keeps
      // countdownSeconds - elapsed from going negative.
      if (countdownSeconds < this.elapsed)
        countdownSeconds = this.elapsed;
      // Shift binds looser than minus: x = (countdownSeconds - elapsed) * 16 - 16. With
      // countdownSeconds 3, elapsed 0, 1, 2, 3 gives 32, 16, 0, -16.
      Util.drawSprite(graphics, Util.loadImage("redly"), (countdownSeconds - this.elapsed << 4) - 16, 100, 16, 22, 193, 171);

      drawProgress(graphics);

      break;
    case 10:
      drawBackground(graphics);

      drawRoad(graphics);

      drawInfo(graphics);

      drawTimer(graphics);

      drawRivals(graphics);

      drawProgress(graphics);
      
      // Once the selector leaves idle, a flash is drawn for six paints; at the sixth, frame is
      // zeroed and the selector goes idle. With wasHit set the image comes from x 124 + 31 * type,
      // so types 0 to 3 read 124, 155, 186 and 217; otherwise type 3 reads 279 and the rest 248.
      if (!this.selector.isIdle)
      {
        this.frame += 1;

        if (this.selector.wasHit)
        {
          Util.drawSprite(graphics, Util.loadImage("select"), 124 + 31 * this.selector.type, 0, this.selector.width, this.selector.height, this.selector.getLaneX(), 276);
        }
        else
          if (this.selector.type == 3)
            Util.drawSprite(graphics, Util.loadImage("select"), 279, 0, this.selector.width, this.selector.height, this.selector.getLaneX(), 276);
          else
            Util.drawSprite(graphics, Util.loadImage("select"), 248, 0, this.selector.width, this.selector.height, this.selector.getLaneX(), 276);
        
        if (this.frame % 6 == 0)
        {
          this.frame = 0;

          this.selector.isIdle = true;
        }
      }

      this.selector.draw(graphics);

      break;
    case 11:
      drawBackground(graphics);

      drawRoad(graphics);

      drawInfo(graphics);

      drawTimer(graphics);

      drawRivals(graphics);

      drawProgress(graphics);
      
      Image image = null;
      // win1 holds two stacked frames and frame / 4 % 2 swaps them every four ticks; the win2
      // pieces then rise in two columns over the nine-tick cycle of frame % 9.
      if (this.player.won)
      {
        image = Util.loadImage("win1");
        Util.drawSprite(graphics, image, 0, image.getHeight() / 2 * (this.frame / 4 % 2), image.getWidth(), image.getHeight() / 2, 32, 52);

        switch (this.frame % 9)
        {
        case 0:
          Util.drawSprite(graphics, Util.loadImage("win2"), 0, 0, 37, 38, 80, 95);

          break;
        case 1:
          drawWin(graphics, 0, 0);

          break;
        case 2:
          drawWin(graphics, 0, 1);

          Util.drawSprite(graphics, Util.loadImage("win2"), 0, 38, 37, 38, 113, 95);

          break;
        case 3:
          drawWin(graphics, 0, 2);

          drawWin(graphics, 1, 0);

          break;
        case 4:
          drawWin(graphics, 0, 3);

          drawWin(graphics, 1, 1);

          break;
        case 5:
          drawWin(graphics, 0, 4);

          drawWin(graphics, 1, 2);

          break;
        case 6:
          drawWin(graphics, 0, 5);

          drawWin(graphics, 1, 3);

          break;
        case 7:
          drawWin(graphics, 1, 4);

          break;
        case 8:
          drawWin(graphics, 1, 5);
        }
      }
      else
      {
        image = Util.loadImage("fail");
        // fail holds five stacked frames: frames 0 to 3 are shown in turn, then the fifth, at
        // height / 5 * 4, stays, centred across the screen.
        if (this.frame < 4)
        {
          Util.drawSprite(graphics, image, 0, image.getHeight() / 5 * this.frame, image.getWidth(), image.getHeight() / 5, Util.screenWidth - image.getWidth() >> 1, 100);
        }
        else
        {
          Util.drawSprite(graphics, image, 0, image.getHeight() / 5 << 2, image.getWidth(), image.getHeight() / 5, Util.screenWidth - image.getWidth() >> 1, 100);
        }

      }

      break;
    case 13:
      drawBackground(graphics);
      drawRoad(graphics);
      drawInfo(graphics);
      drawTimer(graphics);
      drawRivals(graphics);
      drawPlayerMarker(graphics);
      drawProgress(graphics);

      Image countdownImage = Util.loadImage("redly");
      Util.drawSprite(graphics, countdownImage, 0, 0, 130, 86, 105, 125);
      graphics.setColor(0);
      // The flash shows on every third frame up to 27. Black bands cover y 0 to 78 and 234 to 320
      // through frame 27, narrow to 39 pixels each at frames 28 and 29, and are gone after that.
      if ((this.frame % 3 == 0) && (this.frame < 28))
      {
        graphics.drawImage(Util.loadImage("flash"), 0, 78, 20);
      }
      if ((this.frame == 28) || (this.frame == 29))
      {
        graphics.fillRect(0, 0, 240, 39);
        graphics.fillRect(0, 281, 240, 39);
      }
      else if (this.frame < 28)
      {
        graphics.fillRect(0, 0, 240, 78);
        graphics.fillRect(0, 234, 240, 86);
      }
      break;
    }
  }

  /**
   * Draws one 37 by 38 piece of win2: row picks the source row and screen column, step the source
   * column and height, capped at 4. For row 1, step 3 the source is (111, 38) and it lands at
   * (113, 23).
   */
  private static void drawWin(Graphics graphics, int row, int step)
  {
    if (step > 4)
      step = 4;

    Util.drawSprite(graphics, Util.loadImage("win2"), step * 37, row * 38, 37, 38, 80 + row * 33, 77 - step * 18);
  }

  /**
   * Draws four 9-pixel digits from the num strip, source x = digit * 9, as tens of minutes,
   * minutes, tens of seconds and seconds of elapsed / 10, then a tenths digit. For elapsed 1234,
   * 123 seconds give 0, 2, 0, 3 and the tenths digit is 4.
   */
  private void drawTimer(Graphics graphics)
  {
    Util.drawSprite(graphics, Util.loadImage("num"), this.elapsed / 10 / 600 * 9, 0, 9, 13, 122, 306);

    Util.drawSprite(graphics, Util.loadImage("num"), this.elapsed / 10 / 60 % 10 * 9, 0, 9, 13, 132, 306);

    Util.drawSprite(graphics, Util.loadImage("num"), this.elapsed / 10 % 60 / 10 * 9, 0, 9, 13, 156, 306);

    Util.drawSprite(graphics, Util.loadImage("num"), this.elapsed / 10 % 600 % 10 * 9, 0, 9, 13, 166, 306);

    // During the countdown elapsed is in seconds, so the tenths place is drawn as a fixed 0.
    if (this.game.getState() == 9)
      Util.drawSprite(graphics, Util.loadImage("num"), 0, 0, 9, 13, 190, 306);
    else
      Util.drawSprite(graphics, Util.loadImage("num"), this.elapsed % 6000 % 10 * 9, 0, 9, 13, 190, 306);
  }

  /**
   * Draws the bar at the top and a marker for each runner along x 0 to 228. A rival's x is offset
   * by 90, 86 or 82 for j = 0, 1, 2 and the player's by 70; player x 2350 gives 228 * 2280 / 4560
   * = 114. From 165 pixels (rivals) or 175 (player) before trackScreens * screenWidth the marker
   * is pinned at 228.
   */
  private void drawProgress(Graphics graphics)
  {
    // With trackScreens 20 and screenWidth 240 this is 4560; marker x scales a position over it to
    // 0..228.
    int trackLength = (this.trackScreens - 1) * Util.screenWidth;

    Util.drawSprite(graphics, Util.loadImage("zuobiao"), 0, 0, 240, 26, 0, 0);
    for (int j = 0; j < this.rivals.length; j++)
    {
      if (this.rivals[j].x >= this.trackScreens * Util.screenWidth - 165)
      {
        Util.drawSprite(graphics, Util.loadImage("zuobiao"), 0, 26, 11, 13, 228, 4);
      }
      else
      {
        Util.drawSprite(graphics, Util.loadImage("zuobiao"), 0, 26, 11, 13, 228 * (this.rivals[j].x - (90 - j * 4)) / trackLength, 4);
      }
    }

    if (this.player.x >= this.trackScreens * Util.screenWidth - 175)
    {
      Util.drawSprite(graphics, Util.loadImage("zuobiao"), 11, 26, 11, 13, 228, 12);
    }
    else
    {
      Util.drawSprite(graphics, Util.loadImage("zuobiao"), 11, 26, 11, 13, 228 * (this.player.x - 70) / trackLength, 12);
    }
  }

  /**
   * The start line scrolls off to the left and is drawn while scrollX is within its width. The
   * finish line appears once 55 or fewer pixels of scroll remain, at x = screenWidth - 135 +
   * remaining: 160 at 55 and 105 when the scroll stops.
   */
  private void drawRoad(Graphics graphics)
  {
    if (this.scrollX <= Util.loadImage("line").getWidth()) {
      graphics.drawImage(Util.loadImage("line"), -this.scrollX, 125, 0);
    }
    int remaining;
    if ((remaining = (this.trackScreens - 1) * Util.screenWidth - this.scrollX) <= 55)
    {
      graphics.drawImage(Util.loadImage("line1"), Util.screenWidth - 135 + remaining, 141, 0);
    }
  }

  private static void drawInfo(Graphics graphics)
  {
    graphics.drawImage(Util.loadImage("infobg"), 0, 271, 20);

    Util.drawSprite(graphics, Util.loadImage("caidan"), 0, 0, 32, 22, 6, 285);
  }

  private void drawBackground(Graphics graphics)
  {
    // the background is one screen wide and tiled; draw the visible parts of two tiles
    boolean aligned = this.scrollX % Util.screenWidth == 0;

    // i is scrollX / screenWidth rounded up, and k = i * screenWidth - scrollX is how far the next
    // tile boundary sits from the left edge. For scrollX 300 on a 240 screen, i = 2 and k = 180:
    // the right 180 pixels of one tile go at x 0 and the first 60 of the next at x 180.
    int i;
	if (aligned)
      i = this.scrollX / Util.screenWidth;
    else {
      i = this.scrollX / Util.screenWidth + 1;
    }
    int k = i * Util.screenWidth - this.scrollX;
    if (!aligned)
    {
      Util.drawSprite(graphics, Util.loadImage(new StringBuffer("gamebg").append(this.level + 2).toString()), Util.screenWidth - k, 0, k, 141, 0, 0);

      Util.drawSprite(graphics, Util.loadImage("p_1"), Util.screenWidth - k, 0, k, 179, 0, 141);
    }

    Util.drawSprite(graphics, Util.loadImage(new StringBuffer("gamebg").append(this.level + 2).toString()), 0, 0, Util.screenWidth - k, 141, k, 0);

    Util.drawSprite(graphics, Util.loadImage("p_1"), 0, 0, Util.screenWidth - k, 179, k, 141);


    // bgperson holds two stacked 43-pixel frames chosen by animTick parity. It sits 22 pixels into
    // a tile: shifted by k when k is at most 22, moved back a screen when k is within 22 of the
    // right edge, and otherwise drawn as two clipped pieces.
    if (aligned)
    {
      Util.drawSprite(graphics, Util.loadImage("bgperson"), 0, this.animTick % 2 * 43, 203, 43, 22, 97);
    }
    else if (k <= 22)
    {
      Util.drawSprite(graphics, Util.loadImage("bgperson"), 0, this.animTick % 2 * 43, 203, 43, k + 22, 97);
    }
    else if ((k > Util.screenWidth - 22) && (k <= Util.screenWidth))
    {
      Util.drawSprite(graphics, Util.loadImage("bgperson"), 0, this.animTick % 2 * 43, 203, 43, k + 22 - Util.screenWidth, 97);
    }
    else
    {
      Util.drawSprite(graphics, Util.loadImage("bgperson"), 203 - k + 15, this.animTick % 2 * 43, k - 15, 43, 0, 97);

      Util.drawSprite(graphics, Util.loadImage("bgperson"), 0, this.animTick % 2 * 43, 203 - k + 15, 43, k + 22, 97);
    }
  }

  /**
   * Rivals are drawn before the player, so the player is painted over them.
   */
  private void drawRivals(Graphics graphics)
  {
    for (int i = 0; i < this.rivals.length; i++)
    {
      this.rivals[i].draw(graphics, this.scrollX, 0, Util.screenWidth, Util.screenHeight);
    }

    this.player.draw(graphics, this.scrollX);
  }

  /**
   * The pointer bobs by frame % 3 pixels, and its offset changes once the player reaches x 70.
   */
  private void drawPlayerMarker(Graphics graphics)
  {
    if (this.player.x >= 70)
      graphics.drawImage(Util.loadImage("point2"), this.player.x + 28, this.player.y + 20 - 7 + this.frame % 3, 20);
    else
      graphics.drawImage(Util.loadImage("point2"), this.player.x + 38, this.player.y + 20 + this.frame % 3, 20);
  }

  /**
   * Only states 9 and 10 take keys. In both, mask 32768 stores pauseTime and the current state in
   * savedState and switches to state 12.
   */
  public final void handleKey(int keys)
  {
    switch (this.game.getState())
    {
    case 9:
      if (hasKey(keys, 32768))
      {
        this.pauseTime = System.currentTimeMillis();

        this.savedState = this.game.getState();

        this.game.setState(12);
      }

      break;
    case 10:
      if (hasKey(keys, 32768))
      {
        this.pauseTime = System.currentTimeMillis();
        this.savedState = this.game.getState();
        this.game.setState(12);
        return;
      }

      // Until the player runs, only key 16416 does anything, and it only starts the player.
      if (!this.player.running)
      {
        if (hasKey(keys, 16416))
        {
          this.player.running = true;

          return;
        }
      }
      else
      {
        // only the first key press counts for each arrow
        if ((this.selector.wasPressed) || (this.selector.wasHeld))
        {
          return;
        }
        this.selector.wasPressed = true;

        // Masks 1028, 2304, 4112 and 8256 match arrow types 3, 2, 0 and 1. A key of another type,
        // or any other key, releases the arrow and slows the player; the matching key goes to
        // endTurn.
        if (hasKey(keys, 1028))
        {
          if (this.selector.type != 3)
          {
            this.selector.release();

            CyclistSprite.slowDown();
          }
          else {
            endTurn();
          }
        }
        else if (hasKey(keys, 2304))
        {
          if (this.selector.type != 2)
          {
            this.selector.release();

            CyclistSprite.slowDown();
          }
          else {
            endTurn();
          }
        }
        else if (hasKey(keys, 4112))
        {
          if (this.selector.type != 0)
          {
            this.selector.release();

            CyclistSprite.slowDown();
          }
          else {
            endTurn();
          }
        }
        else if (hasKey(keys, 8256))
        {
          if (this.selector.type != 1)
          {
            this.selector.release();

            CyclistSprite.slowDown();
          }
          else
          {
            endTurn();
          }
        }
        else
        {
          this.selector.release();

          CyclistSprite.slowDown();
        }
      }

      break;
    }
  }

  /**
   * A matching key counts only inside the selector's hit zone: there it presses the arrow and
   * speeds the cyclist up, anywhere else it is treated like a wrong key.
   */
  private void endTurn()
  {
    if (this.selector.inHitZone())
    {
      this.selector.press();

      CyclistSprite.speedUp();
    }
    else
    {
      this.selector.release();

      CyclistSprite.slowDown();
    }
  }

  public final void update()
  {
    switch (this.game.getState())
    {
    case 9:
      this.frame += 1;
      this.animTick += 1;
      for (int i = 0; i < this.rivals.length; i++)
      {
        this.rivals[i].update();
      }

      this.player.update();

      // countdown in seconds before the race starts
      if ((this.elapsed = (short)((System.currentTimeMillis() - this.startTime) / 1000L)) >= countdownSeconds)
      {
        this.frame = 0;

        // startTime is taken again, so the race clock in state 10 starts from zero when the
        // countdown ends.
        this.startTime = System.currentTimeMillis();
        for (int i = 0; i < this.rivals.length; i++)
        {
          // All runners switch to their lanes sequence and state 2 on the same tick.
          this.rivals[i].setSequence(this.rivals[i].lanes);

          this.rivals[i].setState(2);
        }

        this.player.setSequence(this.player.lanes);

        this.player.setState(2);

        this.game.setState(10);
      }

      break;
    case 10:
      // Reaching player state 3 switches the game to 11, but the rest of this tick still runs.
      if (this.player.state == 3)
      {
        this.game.setState(11);
      }

      this.animTick += 1;
      // When no arrow is visible a new one gets a type from Util.randomRange(0, 3); otherwise the
      // visible one moves.
      if (!this.selector.isVisible()) {
        this.selector.setType(Util.randomRange(0, 3));
      }
      else {
        this.selector.update();
      }
      for (int i = 0; i < this.rivals.length; i++)
      {
        this.rivals[i].update();
      }

      this.player.update();

      // Scrolling keeps the player at half screen width and stops at (trackScreens - 1) screen
      // widths, one screen before the end.
      if (this.player.x > Util.screenWidth / 2)
      {
        this.scrollX = (this.player.x - Util.screenWidth / 2);
      }

      if (this.scrollX > (this.trackScreens - 1) * Util.screenWidth)
      {
        this.scrollX = ((this.trackScreens - 1) * Util.screenWidth);
      }

      // count the rivals that have finished
      int finished = 0;
      for (int i = 0; i < this.rivals.length; i++)
        if (this.rivals[i].getState() == 3)
          finished++;

      // The flag given to the player is true on level 0 only when all three rivals are in state 3,
      // and on later levels as soon as one is.
      this.player.placeAt(this.trackScreens, this.level == 0 ? finished >= 3 : finished >= 1);

      for (int i = 0; i < this.rivals.length; i++)
      {
        this.rivals[i].placeAt(this.trackScreens);
      }

      // An arrow that passes the zone with no key pressed slows the player once; wasHeld keeps the
      // penalty from repeating and makes handleKey ignore later keys for that arrow.
      if ((!this.selector.wasPressed) && (!this.selector.wasHeld) && (this.selector.isPastZone()))
      {
        this.selector.wasHeld = true;

        this.selector.release();

        CyclistSprite.slowDown();
      }

      // The clock stops once the player is within 185 pixels of trackScreens * screenWidth (x 4615
      // with 20 screens of 240), freezing the time shown and stored.
      if (this.player.x < this.trackScreens * Util.screenWidth - 115 - 70)
      {
        this.elapsed = (short)((System.currentTimeMillis() - this.startTime) / 100L);
      }

      break;
    case 11:
      this.frame += 1;
      for (int i = 0; i < this.rivals.length; i++)
      {
        this.rivals[i].update();
      }

      for (int i = 0; i < this.rivals.length; i++)
      {
        this.rivals[i].placeAt(this.trackScreens);
      }

      // After 37 ticks of the result animation the music restarts with loop count -1 when sound is
      // on, and the game moves to state 16.
      if (this.frame % 37 == 0)
      {
        this.frame = 0;

        if (Scene.soundOn)
        {
          this.game.soundPlayer.play("/game.mid", -1);
        }

        this.game.setState(16);
      }

      break;
    case 13:
      this.frame += 1;
      this.animTick += 1;
      // Every intro tick puts the runners back at fixed spots, rivals at x 69, 79, 89 and y 98,
      // 130, 162 and the player at (99, 189), with their bonusLanes sequence and state 1.
      for (int i = 0; i < this.rivals.length; i++)
      {
        this.rivals[i].setPosition(69 + i * 10, 98 + i * 32);

        this.rivals[i].setSequence(this.rivals[i].bonusLanes);

        this.rivals[i].setState(1);
      }

      this.player.setPosition(99, 189);

      this.player.setSequence(this.player.bonusLanes);

      this.player.setState(1);
      // The intro lasts 30 ticks on levels 0 and 1 and 40 on higher levels before the countdown
      // starts.
      if (this.level < 2)
      {
        if (this.frame > 30)
        {
          this.frame = 0;

          this.game.setState(9);
        }
      }
      else if (this.frame > 40)
      {
        this.frame = 0;

        this.game.setState(9);
      }

      break;
    }
  }

  /**
   * Runs on entering a state: 9 starts the countdown clock, 11 records the result and saves it.
   */
  public final void enterState()
  {
    switch (this.game.getState())
    {
    case 9:
      this.startTime = System.currentTimeMillis();

      break;
    case 10:
      break;
    case 11:
      this.frame = 0;
      // Only a won race counts. 0 means no time yet; otherwise only a lower time replaces the
      // stored one.
      if (this.player.won && ((this.game.scores[this.level] == 0) || ((this.game.scores[this.level] != 0) && (this.game.scores[this.level] > this.elapsed))))
      {
        this.game.scores[this.level] = this.elapsed;
      }
      if (this.player.won)
      {
        // Finishing unlocks the next level, capped at 3; replaying an earlier level locks nothing.
        if (this.game.unlockedLevel < this.level + 1)
          this.game.unlockedLevel = (this.level + 1);
        if (this.game.unlockedLevel > 3)
          this.game.unlockedLevel = 3;

      }

      // The save is one record of ints: unlockedLevel, then each score. Record 1 is rewritten when
      // the store has any record, otherwise one is added. Errors are only printed, so a failed
      // save leaves the values in memory unchanged.
      RecordStore store = null;
      try
      {
        store = RecordStore.openRecordStore("cycle", true);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        DataOutputStream out = new DataOutputStream(bytes);

        out.writeInt(this.game.unlockedLevel);
        for (int j = 0; j < this.game.scores.length; j++)
          out.writeInt(this.game.scores[j]);

        byte[] data = bytes.toByteArray();

        if (store.getNumRecords() != 0)
        {
          store.setRecord(1, data, 0, data.length);
        }
        else
        {
          store.addRecord(data, 0, data.length);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        // The store is closed whether or not the write succeeded.
        if (store != null)
          try
          {
            store.closeRecordStore();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
      }

      if (!Scene.soundOn) {
        break;
      }

      this.player.getClass();
    }
  }

  protected final void resume()
  {
    this.player.getClass();
  }
}
