/*
 * Runs the game's menus and screens as a state machine on the integer currentScreen, which selects
 * what paint draws, how keyPressed and pointerPressed react and what update advances each tick.
 * Screens 9, 10, 11, 13 and 14 are drawn and ticked by the GameEngine instead. setScreen is the
 * normal way to switch: it records the previous screen, empties the image cache unless the target
 * is 10, does setup for the new screen and calls refresh, which rebuilds that screen's touch
 * buttons. frameCounter is shared by the splash timing, the menu highlight animation, the
 * level-select cursor and the loading bar, so each screen resets or clamps it as it needs. The
 * unlocked level count and best times are loaded from a record store when the screen is
 * constructed.
 */
package com.dravizo.cycler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.FontManager;
import unnamed.ImageLoader;
import unnamed.ResourceManager;
import unnamed.TextBox;

public class GameScreen extends BaseScreen {
   /**
    * Screen id that paint, keyPressed, pointerPressed, update and refresh all switch on; it
    * changes through setScreen, except when resuming from the pause menu, which assigns it
    * directly.
    */
   private int currentScreen;
   /**
    * Screen that was active before the last setScreen call; the sound prompt and the options
    * screen check it for 12 so they return to the pause menu instead of the main menu.
    */
   private int previousScreen;
   /**
    * Filled from previousScreen when pause-menu item 1 is chosen, but only while it is still 0, so
    * it keeps the first value it receives.
    */
   private int savedScreen;
   private GameEngine engine;
   /**
    * Highlighted row of the five-row pause menu (screen 12), wrapping within 0..4 and reset to 0
    * each time that screen is entered.
    */
   private int selectedItem12;
   /**
    * Highlighted row of the six-row main menu (screen 3), wrapping within 0..5; setScreen does not
    * reset it, so the menu reopens on the last choice.
    */
   private int selectedItem3;
   /**
    * Level chosen on screen 16, kept within 0..unlockedLevels and passed to engine.startLevel when
    * screen 13 is entered.
    */
   private int selectedLevel;
   /**
    * Focused row on the options screen: 0 is the option that optionSelect changes, 1 is the sound
    * toggle.
    */
   private int rowSelect;
   /**
    * Choice on the options screen's first row; on confirm, 1 sets Settings.gameSpeed to 20 and 0
    * sets it to 10.
    */
   private int optionSelect;
   /**
    * Tick counter whose meaning depends on the screen: splash time on 1, highlight animation step
    * 0..3 on 3 and 12, cursor wobble on 16, and loading progress on 17.
    */
   private int frameCounter = 0;
   
   
   /**
    * When set, screen 3 shows an exit confirmation instead of the menu, and its keys either quit
    * or clear the flag.
    */
   private boolean confirmExit = false;
   /**
    * When set, screen 12 shows a return-to-main-menu confirmation instead of the pause menu.
    */
   private boolean confirmMenu = false;
   /**
    * Set when help is opened from the pause menu, so leaving help returns to screen 12 instead of
    * 3.
    */
   private boolean fromHelp = false;

   public GameScreen() {
      // Restore unlocked level count and best times from the record store
      try {
         RecordStore store;
         // Only record 1 is read, and only if the store holds at least one record. Opening with
         // create set to true makes an empty store on first run, which leaves the field defaults
         // of 0 unlocked levels and all-zero times.
         byte[] record = (store = RecordStore.openRecordStore("cycle", true)).getNumRecords() != 0?store.getRecord(1):null;
         store.closeRecordStore();
         if(record != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream dataStream = new DataInputStream(byteStream);
            this.unlockedLevels = dataStream.readInt();

            // The record holds one int for the unlocked count followed by one int per scores
            // entry, four in all. If the record is shorter, the read throws and the values already
            // read are kept.
            for(int i = 0; i < this.scores.length; ++i) {
               this.scores[i] = dataStream.readInt();
            }
         }
      } catch (Exception e) {
         // Store and read failures are only printed; construction continues with whatever values
         // were loaded.
         e.printStackTrace();
      }

      // The engine keeps a reference back to this screen. setScreen(1) starts the splash, which
      // update moves on to the main menu after 40 ticks.
      this.engine = new GameEngine(this);
      this.setScreen(1);
   }

   /**
    * Until BaseScreen reports that loading has finished, only the loading view is painted,
    * whatever the current screen.
    */
   public final void paint(Graphics graphics) {
      if(!BaseScreen.isLoaded()) {
         this.paintLoading(graphics);
      } else {
         int value;
         int base;
         int index;
         switch(this.currentScreen) {
         case 2:
            // The sound prompt saves the current colour and restores it afterwards, because it
            // paints its bottom strip in black.
            value = graphics.getColor();
            graphics.setColor(0,0,0);
            graphics.drawImage(Gfx.getImage("menubg"), 0, 0, Graphics.LEFT|Graphics.TOP);
            graphics.fillRect(0, Gfx.screenHeight - 36, Gfx.screenWidth, 36);
            Gfx.drawRegion(graphics, Gfx.getImage("point1"), 0, 0, 113, 24, 124, Gfx.screenHeight - 36);
            Gfx.drawRegion(graphics, Gfx.getImage("point1"), 0, 24, 20, 20, 4, Gfx.screenHeight - 30);
            Gfx.drawRegion(graphics, Gfx.getImage("point1"), 80, 24, 20, 20, Gfx.screenWidth - 4 - 20, Gfx.screenHeight - 30);
            graphics.setColor(value);
            break;
         case 3:
            // The exit confirmation takes the whole screen, and the menu underneath is not drawn.
            if (this.confirmExit) {
               graphics.setColor(0x0);
               graphics.fillRect(0, 0, width, height);
               graphics.setColor(0xffffff);
               graphics.drawString("确定退出？", width >> 1, height >> 1, Graphics.HCENTER|Graphics.TOP);
               graphics.drawString("确定", 0, height - 8, Graphics.BOTTOM|Graphics.LEFT);
               graphics.drawString("返回", width, height - 8, Graphics.BOTTOM|Graphics.RIGHT);
            } else {
            graphics.drawImage(Gfx.getImage("menubg"), 0, 0, Graphics.LEFT|Graphics.TOP);
            // Rows start at y 169 and are 39 pixels apart, the same layout that refresh uses for
            // this screen's buttons.
            base = 169;

            for(index = 0; index < 6; ++index) {
               if(index == this.selectedItem3) {
                  // Width of the highlight bar grows over the first frames
                  value = 0;
                  // update stops frameCounter at 3 on this screen, so the selected bar widens over
                  // four ticks from 11 to 45 to 160 to 220 pixels, and only then is its label
                  // drawn. For example, with selectedItem3 at 2 the bar sits at y 247 and the
                  // label comes from menu1 at source y 40.
                  switch(this.frameCounter) {
                  case 0:
                     value = 11;
                     break;
                  case 1:
                     value = 45;
                     break;
                  case 2:
                     value = 160;
                     break;
                  case 3:
                     value = 220;
                  }

                  Gfx.drawRegion(graphics, Gfx.getImage("menu2"), 0, 0, value, 35, 0, base + index * 39);
                  // The 5-pixel end cap is drawn at the bar's current right edge, so it moves
                  // outward with each step.
                  Gfx.drawRegion(graphics, Gfx.getImage("menu2"), 220, 0, 5, 35, value, base + index * 39);
                  if(this.frameCounter == 3) {
                     Gfx.drawRegion(graphics, Gfx.getImage("menu1"), 0, this.selectedItem3 * 20, 110, 20, 41, base + index * 39 + 8);
                  }
               } else {
                  // Rows that are not selected show only the bar's two 8-pixel ends.
                  Gfx.drawRegion(graphics, Gfx.getImage("menu2"), 0, 0, 8, 35, 0, base + index * 39);
                  Gfx.drawRegion(graphics, Gfx.getImage("menu2"), 217, 0, 8, 35, 8, base + index * 39);
               }
            }
            }
            break;
         case 4:
            // bg1 is drawn twice, at y 0 and at y 160, one above the other.
            for(value = 0; value < 2; ++value) {
               graphics.drawImage(Gfx.getImage("bg1"), 0, value * 160, Graphics.LEFT|Graphics.TOP);
            }

            graphics.drawImage(Gfx.getImage("help"), 150, 19, Graphics.LEFT|Graphics.TOP);
            graphics.drawImage(Gfx.getImage("help0"), 65, 66, Graphics.LEFT|Graphics.TOP);
            Gfx.drawRegion(graphics, Gfx.getImage("point1"), 20, 24, 20, 20, Gfx.screenWidth - 30, Gfx.screenHeight - 30);
            break;
         case 5:
            graphics.drawImage(Gfx.getImage("about"), 0, 0, Graphics.LEFT|Graphics.TOP);
            this.textBox.paint(graphics);
            Gfx.drawRegion(graphics, Gfx.getImage("point1"), 20, 24, 20, 20, Gfx.screenWidth - 30, Gfx.screenHeight - 30);
            break;
         case 7:
            for(value = 0; value < 2; ++value) {
               graphics.drawImage(Gfx.getImage("bg1"), 0, value * 160, Graphics.LEFT|Graphics.TOP);
            }

            for(value = 0; value < 2; ++value) {
               // The bg2 highlight is drawn at y 110 for row 0 and at y 208 for row 1, which puts
               // it behind that row's arrow buttons.
               graphics.drawImage(Gfx.getImage("bg2"), value * 120, this.rowSelect * 98 + 110, Graphics.LEFT|Graphics.TOP);
            }

            for(value = 0; value < 2; ++value) {
               Gfx.drawRegion(graphics, Gfx.getImage("point1"), 40, 24, 20, 20, 125, 112 + value * 98);
               
               Gfx.drawRegion(graphics, Gfx.getImage("point1"), 60, 24, 20, 20, 223, 112 + value * 98);
               
            }

            Gfx.drawRegion(graphics, Gfx.getImage("menu2"), 0, 0, 225, 35, 67, 47);
            Gfx.drawRegion(graphics, Gfx.getImage("menu1"), 0, 120, 110, 20, 125, 55);
            Gfx.drawRegion(graphics, Gfx.getImage("menu2"), 0, 0, 225, 35, 67, 160);
            Gfx.drawRegion(graphics, Gfx.getImage("menu1"), 0, 200, 110, 20, 125, 168);
            // The row-0 label depends on optionSelect and the row-1 label on soundEnabled, so both
            // show the current value.
            if(this.optionSelect == 0) {
               Gfx.drawRegion(graphics, Gfx.getImage("menu1"), 0, 140, 110, 20, 125, 112);
            } else {
               Gfx.drawRegion(graphics, Gfx.getImage("menu1"), 0, 160, 110, 20, 125, 112);
            }

            if(BaseScreen.soundEnabled) {
               Gfx.drawRegion(graphics, Gfx.getImage("menu1"), 0, 280, 110, 20, 125, 210);
            } else {
            	Gfx.drawRegion(graphics, Gfx.getImage("menu1"), 0, 300, 110, 20, 125, 210);
            }
            
            Gfx.drawRegion(graphics, Gfx.getImage("point1"), 20, 24, 20, 20, Gfx.screenWidth - 30, Gfx.screenHeight - 30);
            
            break;
         case 8:
            break;
         case 9:
         case 10:
         case 11:
         case 13:
         case 14:
            this.engine.paint(graphics);
            break;
         case 12:
            if (this.confirmMenu) {
                graphics.setColor(0x0);
                graphics.fillRect(0, 0, width, height);
                graphics.setColor(0xffffff);
                graphics.drawString("返回主菜单？", width >> 1, height >> 1, Graphics.HCENTER|Graphics.TOP);
                graphics.drawString("确定", 0, height - 8, Graphics.BOTTOM|Graphics.LEFT);
                graphics.drawString("返回", width, height - 8, Graphics.BOTTOM|Graphics.RIGHT);
            }
            else {
        	 graphics.drawImage(Gfx.getImage("menubg"), 0, 0, Graphics.LEFT|Graphics.TOP);
            // The pause menu uses the same animated rows as the main menu, but with five rows
            // starting at y 69.
            base = 69;

            for(index = 0; index < 5; ++index) {
               if(index == this.selectedItem12) {
                  value = 0;
                  switch(this.frameCounter) {
                  case 0:
                     value = 11;
                     break;
                  case 1:
                     value = 45;
                     break;
                  case 2:
                     value = 160;
                     break;
                  case 3:
                     value = 220;
                  }

                  Gfx.drawRegion(graphics, Gfx.getImage("menu2"), 0, 0, value, 35, 0, base + index * 39);
                  Gfx.drawRegion(graphics, Gfx.getImage("menu2"), 220, 0, 5, 35, value, base + index * 39);
                  if(this.frameCounter == 3) {
                     // Row 4 takes its label from source y 60. The other rows use 180 + 20 * row,
                     // so row 2 reads from y 220.
                     if(index == 4) {
                        Gfx.drawRegion(graphics, Gfx.getImage("menu1"), 0, 60, 110, 20, 41, base + index * 39 + 8);
                     } else {
                        Gfx.drawRegion(graphics, Gfx.getImage("menu1"), 0, 180 + this.selectedItem12 * 20, 110, 20, 41, base + index * 39 + 8);
                     }
                  }
               } else {
                  Gfx.drawRegion(graphics, Gfx.getImage("menu2"), 0, 0, 8, 35, 0, base + index * 39);
                  Gfx.drawRegion(graphics, Gfx.getImage("menu2"), 217, 0, 8, 35, 8, base + index * 39);
               }
            }
           }
            break;
         case 15:
            graphics.drawImage(Gfx.getImage("ladder"), 0, 0, Graphics.LEFT|Graphics.TOP);
            graphics.setColor(238, 255, 43);

            for(index = 0; index < this.scores.length; ++index) {
               // Each best-time row is 65 pixels below the previous one, starting at 160; row 1 is
               // at y 225, and its text is drawn 3 pixels higher.
               value = 160 + index * 65;
               Gfx.drawRegion(graphics, Gfx.getImage("gametype3"), 0, index * 14, 63, 14, 50, value);
               // A stored 0 means no time has been recorded, and a placeholder text is shown
               // instead.
               if(this.scores[index] == 0) {
                  graphics.drawString("无成绩", 175, value - 3, Graphics.LEFT|Graphics.TOP);
               } else {
                  // The stored value is split by 10. For example, 123 is drawn as "12秒" followed
                  // by 3.
                  graphics.drawString(this.scores[index] / 10 + "秒" + this.scores[index] % 10, 175, value - 3, Graphics.LEFT|Graphics.TOP);
               }
            }

            Gfx.drawRegion(graphics, Gfx.getImage("point1"), 20, 24, 20, 20, Gfx.screenWidth - 30, Gfx.screenHeight - 30);
            break;
         case 16:
            graphics.drawImage(Gfx.getImage("gametype2"), 0, 0, Graphics.LEFT|Graphics.TOP);

            // Cover the levels that are still locked
            for(base = this.unlockedLevels + 1; base < 4; ++base) {
               // Locked slots form a 2x2 grid: base % 2 picks the column and base / 2 the row.
               // With unlockedLevels at 1, slots 2 and 3 are covered; slot 2 is drawn at (34, 388)
               // from source (0, 69).
               Gfx.drawRegion(graphics, Gfx.getImage("gametype1"), base % 2 * 90, base / 2 * 69, 90, 69, 34 + base % 2 * 201, 167 + base / 2 * 221);
            }

            // Two corner markers frame the selected slot. As frameCounter % 3 cycles through 0, 1
            // and 2, the top-left marker moves up-left and the bottom-right one moves down-right
            // by the same amount, so the pair spreads apart and snaps back.
            Gfx.drawRegion(graphics, Gfx.getImage("gameselect"), 0, 0, 16, 16, 34 + this.selectedLevel % 2 * 201 - this.frameCounter % 3 - 10, 167 + this.selectedLevel / 2 * 221 - this.frameCounter % 3 - 10);
            Gfx.drawRegion(graphics, Gfx.getImage("gameselect"), 16, 0, 16, 16, 126 + this.selectedLevel % 2 * 201 + this.frameCounter % 3 - 10, 236 + this.selectedLevel / 2 * 221 + this.frameCounter % 3 - 10);
            Gfx.drawRegion(graphics, Gfx.getImage("point1"), 20, 24, 20, 20, Gfx.screenWidth - 30, Gfx.screenHeight - 30);
            break;
         case 17:
            graphics.setColor(192, 231, 255);
            graphics.fillRect(0, 0, Gfx.screenWidth, Gfx.screenHeight);
            // The figure cycles through frames 3 to 6 of person1, each 70 pixels wide, using
            // frameCounter % 4.
            Gfx.drawRegion(graphics, Gfx.getImage("person1"), (this.frameCounter % 4 + 3) * 70, 0, 70, 82, 142, 189);
            graphics.setColor(0, 120, 255);
            Gfx.drawRegion(graphics, Gfx.getImage("loading"), 0, 0, 126, 9, 117, 335);
            // The bar fill grows 10 pixels per tick. update leaves this screen when frameCounter
            // reaches 13, so the widest fill painted here is 120 pixels, inside the 126-pixel
            // frame.
            Gfx.drawRegion(graphics, Gfx.getImage("loading"), 0, 9, 10 * this.frameCounter, 7, 118, 336);
            break;
         case 18:
        	 graphics.setColor(0);
             graphics.fillRect(0, 0, width, height);
             graphics.setFont(FontManager.getInstance().getFont());
             graphics.setColor(0xffffff);
             // The text box was set up by setScreen(18) with centred white text, and the two
             // corner labels sit at the bottom edge.
             this.textBox.paint(graphics);
             graphics.drawString("确定", 0, height - 8, Graphics.BOTTOM|Graphics.LEFT);
             graphics.drawString("返回", width, height - 8, Graphics.BOTTOM|Graphics.RIGHT);
        break;
         case 19:
        	 graphics.setColor(0);
             graphics.fillRect(0, 0, width, height);
             Image img = ImageLoader.load("/bbx/last.png");
             ImageLoader.drawImage(graphics, img, width >> 1, height >> 1, Graphics.HCENTER|Graphics.VCENTER);
             graphics.setFont(FontManager.getInstance().getFont());
             graphics.setColor(0xffffff);
             this.textBox.paint(graphics);
             graphics.drawString("确定", 0, height - 8, Graphics.BOTTOM|Graphics.LEFT);
             graphics.drawString("退出", width, height - 8, Graphics.BOTTOM|Graphics.RIGHT);
             break;
         default:
            // Splash logos
            if(this.frameCounter < 20) {
               graphics.setColor(0);
               graphics.fillRect(0, 0, Gfx.screenWidth, Gfx.screenHeight);

               graphics.drawImage(Gfx.getImage("logo0"), width>>1, height>>1, Graphics.HCENTER|Graphics.VCENTER);
            } else if(this.frameCounter < 40) {
               graphics.drawImage(Gfx.getImage("logo"), 0, 0, Graphics.LEFT|Graphics.TOP);
            }
         }

      }
   }

   
   
   
   public final void setScreen(int screen) {
      this.previousScreen = this.currentScreen;
      this.currentScreen = screen;
      // Entering screen 10 keeps the image cache; entering any other screen empties it.
      if(screen != 10) {
    	  ImageLoader.clearCache();
      }

      switch(screen) {
      case 3:
         if(BaseScreen.soundEnabled) {
            soundManager.play("/bk.mid", -1);
         }
         // Resetting the counter restarts the highlight animation of the selected row.
         this.frameCounter = 0;
         break;
      case 4:
         break;
      case 5:
    	  // The text box is created on first use and then reused by screens 5, 18 and 19, each of
    	  // which replaces its text and position.
    	  if (this.textBox == null) {
              this.textBox = new TextBox();
          } 
    	  textBox.setText(
            		"发行商：示例出品方\n客服电话：000-00000000",
            		Font.getDefaultFont(), 70, 60, width - 20, height - 30, 0);
         break;
      case 7:
         // The options screen opens with focus on row 0 and stops the music; the music restarts on
         // leaving if sound is on.
         this.rowSelect = 0;
         soundManager.stop();
         break;
      case 9:
      case 10:
      case 11:
      case 14:
         // These gameplay screens hand their setup to the engine, and paint and update delegate to
         // it while they are active.
         this.engine.enterState();
         break;
      case 12:
         this.frameCounter = 0;
         this.selectedItem12 = 0;
         break;
      case 13:
         // Screen 13 starts the level held in selectedLevel, both from the loading screen and from
         // the pause menu's restart item.
         this.engine.startLevel(this.selectedLevel);
         
         break;
      case 18:
          if (this.textBox == null) {
              this.textBox = new TextBox();
          } 
          this.textBox.setText(
              "您确定访问游戏频道并退出游戏吗？",
              Font.getDefaultFont(), 10, height/3, width - 20, height/2, 0);
          // 16777215 is 0xffffff, the same white that paint sets for this screen.
          this.textBox.setColor(16777215);
          this.textBox.setAlignment(2);
      break;
      case 19:
    	  if (this.textBox == null) {
              this.textBox = new TextBox();
          } 
          this.textBox.setText(
        		  "更多精彩游戏\n尽在游戏频道\nwap.games.example",
              Font.getDefaultFont(), 10, height/3, width - 20, height/2, 0);
          this.textBox.setColor(16777215);
          this.textBox.setAlignment(2);
   break;
      default:
         // Screens not listed above, including 1, 2, 15, 16 and 17, start with frameCounter at 0.
         // This is what starts the splash timer and the loading bar from zero.
         this.frameCounter = 0;
      }

      // Buttons are rebuilt for the new screen because refresh first clears the buttons of the old
      // one.
      this.refresh();
   }

   public final int getScreen() {
      return this.currentScreen;
   }

   public final void keyPressed(int key) {
      switch(this.currentScreen) {
      case 2:
         // Mask 32768 turns sound on and 65536 turns it off. Either way the prompt goes back to
         // the pause menu, with game music if enabled, when it was opened from there, and
         // otherwise continues to setScreen(3), which starts the menu music if sound is on.
         if(BaseScreen.isKeyPressed(key, 32768)) {
            BaseScreen.soundEnabled = true;
            if(this.previousScreen == 12) {
               soundManager.play("/game.mid", -1);
               setScreen(12);
               break;
            }

            soundManager.stop();
         } else {
            // Keys matching neither mask leave the prompt open.
            if(!BaseScreen.isKeyPressed(key, 65536)) {
               break;
            }

            soundManager.stop();
            BaseScreen.soundEnabled = false;
            if(this.previousScreen == 12) {
               this.setScreen(12);
               break;
            }
         }
         
         this.setScreen(3);
         break;
      case 3:
    	  if (this.confirmExit) {
              if (BaseScreen.isKeyPressed(key, 32768)) {
                  soundManager.stop();
                  // Quitting first stops sound and releases resources.
                  ResourceManager.release();
                  GameMidlet.quit();
              } else if (BaseScreen.isKeyPressed(key, 65536)) {
                  this.confirmExit = false;
              }
          } else {
         // Masks 5140 and 10560 move the highlight back and forward with wraparound, and each move
         // resets frameCounter so the bar animates again.
         if(BaseScreen.isKeyPressed(key, 5140)) {
            this.frameCounter = 0;
            --this.selectedItem3;
            if(this.selectedItem3 < 0) {
               this.selectedItem3 = 5;
            }
         } else if(BaseScreen.isKeyPressed(key, 10560)) {
            this.frameCounter = 0;
            ++this.selectedItem3;
            if(this.selectedItem3 > 5) {
               this.selectedItem3 = 0;
            }
         } else if(BaseScreen.isKeyPressed(key, 49184)) {
            // Confirming opens level select, options, best times, help or about for items 0 to 4.
            // Item 5 only raises the exit confirmation.
            switch(this.selectedItem3) {
            case 0:
            	this.setScreen(16);
            	break;
            case 1:
            	this.setScreen(7);
            	break;
            case 2:
            	this.setScreen(15);
            	break;
            case 3:
            	this.setScreen(4);
            	break;
            case 4:
            	this.setScreen(5);
            	break;
            case 5:
                confirmExit = true;
          		break;
            default:
            	break;
            }
         }
          }
         break;
      case 4:
         if(BaseScreen.isKeyPressed(key, 65536)) {
            // fromHelp is cleared on the way out, so a later visit to help from the main menu
            // returns to the main menu.
            if(fromHelp) {
            	fromHelp = false;
            	setScreen(12);
            } else {
            	setScreen(3);
            }
         }
         break;
      case 5:
    	  if(BaseScreen.isKeyPressed(key, 65536)) {
    	            this.setScreen(3);
    	        }
    	  break;
      case 7:
         // Masks 1028 and 2304 move focus between the two option rows, wrapping between 0 and 1.
         if(BaseScreen.isKeyPressed(key, 1028)) {
            --this.rowSelect;
            if(this.rowSelect < 0) {
               this.rowSelect = 1;
            }
         } else if(BaseScreen.isKeyPressed(key, 2304)) {
            ++this.rowSelect;
            if(this.rowSelect > 1) {
               this.rowSelect = 0;
            }
         } else if(BaseScreen.isKeyPressed(key, 4112)) {
            
        	 // On row 0 the masks 4112 and 8256 step optionSelect in opposite directions. On row 1
        	 // either mask flips soundEnabled.
        	 if(this.rowSelect == 0) {
               --this.optionSelect;
               if(this.optionSelect < 0) {
                  this.optionSelect = 1;
               }
            } else if(BaseScreen.soundEnabled) {
               BaseScreen.soundEnabled = false;
            } else {
               BaseScreen.soundEnabled = true;
            }
        	 
         } else if(BaseScreen.isKeyPressed(key, 8256)) {
            if(this.rowSelect == 0) {
               ++this.optionSelect;
               if(this.optionSelect > 1) {
                  this.optionSelect = 0;
               }
            } else if(BaseScreen.soundEnabled) {
               BaseScreen.soundEnabled = false;
            } else {
               BaseScreen.soundEnabled = true;
            }
         } else if(BaseScreen.isKeyPressed(key, 114720)) {
            // Mask 114720 applies the choices. The speed is written to Settings only here, so
            // leaving in any other way keeps the previous speed.
            if(this.optionSelect == 1) {
               Settings.gameSpeed = 20;
            } else {
               Settings.gameSpeed = 10;
            }

            if(BaseScreen.soundEnabled) {
               soundManager.play("/bk.mid", -1);
            }

            // The options screen is opened only from the main menu here, so this branch returns to
            // the pause menu only when previousScreen is still 12.
            if(this.previousScreen == 12) {
               this.setScreen(12);
               break;
            }

            this.setScreen(3);
         }

         break;
      case 8:
      default:
         break;
      case 9:
      case 10:
      case 11:
         // Only screens 9 to 11 forward keys to the engine; 13 and 14 ignore keys here.
         this.engine.onKeyPressed(key);
      	break;
      case 12:
          if (this.confirmMenu) {
              // The pause menu's confirmation uses 32768 to return to the main menu and 65536 to
              // cancel.
              if (BaseScreen.isKeyPressed(key, 32768)) {
            	  this.confirmMenu = false;
                  this.setScreen(3);
              } else if (BaseScreen.isKeyPressed(key, 65536)) {
            	  this.confirmMenu = false;
              }
          } else {
         // Navigation works like the main menu but wraps within 0..4.
         if(BaseScreen.isKeyPressed(key, 5140)) {
            this.frameCounter = 0;
            --this.selectedItem12;
            if(this.selectedItem12 < 0) {
               this.selectedItem12 = 4;
            }
         } else if(BaseScreen.isKeyPressed(key, 10560)) {
            this.frameCounter = 0;
            ++this.selectedItem12;
            if(this.selectedItem12 > 4) {
               this.selectedItem12 = 0;
            }
         } else if(BaseScreen.isKeyPressed(key, 49184)) {
            switch(this.selectedItem12) {
            case 0:
            	// Resume: shift the start time by the time spent paused
            	this.engine.startTime = System.currentTimeMillis() - (this.engine.pauseTime - this.engine.startTime);
            	// For example, a level started at 1000, paused at 5000 and resumed at 9000 gets a
            	// startTime of 5000, so the elapsed time stays at 4000. Because currentScreen is
            	// assigned directly, setScreen's cache clear and engine.enterState are skipped.
            	this.currentScreen = this.engine.pausedState;
                break;
            case 1:
                if (savedScreen == 0) {
                	savedScreen = previousScreen;
                }
                // The sound prompt sees previousScreen as 12 and comes back to the pause menu.
                this.setScreen(2);
            	break;
            case 2:
            	// Restart goes through screen 13, which calls engine.startLevel with the current
            	// selectedLevel.
            	this.setScreen(13);
                break;
            case 3:
            	confirmMenu = true;
            	break;
            case 4:
            	fromHelp = true;
            	this.setScreen(4);
            	break;
            default:
                break;
            }
         }
          }
         break;
      case 13:
    	break;
      case 14:
         break;
      case 15:
         if(BaseScreen.isKeyPressed(key, 65536)) {
            this.setScreen(3);
           
         }
         break;
      case 16:
         if(BaseScreen.isKeyPressed(key, 65536)) {
            this.setScreen(3);
         } else if(BaseScreen.isKeyPressed(key, 5140)) {
            // Selection wraps within the unlocked levels only, so locked slots cannot be chosen;
            // mask 81952 opens the loading screen.
            --this.selectedLevel;
            if(this.selectedLevel < 0) {
               this.selectedLevel = this.unlockedLevels;
            }
         } else if(BaseScreen.isKeyPressed(key, 10560)) {
            ++this.selectedLevel;
            if(this.selectedLevel > this.unlockedLevels) {
               this.selectedLevel = 0;
            }
         } else if(BaseScreen.isKeyPressed(key, 81952)) {
            this.setScreen(17);
         }
         break;
      case 17:
    	  break;
      case 18:
    	  if (BaseScreen.isKeyPressed(key, 32768)) {
              // openWebsite ends the application whether or not the request succeeds.
              openWebsite();
          } else if (BaseScreen.isKeyPressed(key, 65536)) {
              setScreen(3);
          }
    	  break;
      case 19:
    	  if (BaseScreen.isKeyPressed(key, 32768)) {
              this.openWebsite();
    	  } else if(BaseScreen.isKeyPressed(key, 65536)) {
    		  soundManager.stop();
    		  ResourceManager.release();
    	  }
      }

      // Buttons are rebuilt after every key, so they match any new selection or screen.
      this.refresh();
   }
   
   private void openWebsite() {
       try {
           // platformRequest may throw ConnectionNotFoundException; the exception is only printed,
           // and the finally block still shuts the game down.
           GameMidlet.getInstance().platformRequest("http://games.example");
       } catch (ConnectionNotFoundException e) {
           e.printStackTrace();
       } finally {
           soundManager.stop();
           ResourceManager.release();
           GameMidlet.quit();
       }
   }

   /**
    * index is the button's position in the order refresh added it. The method returns false when
    * it consumed the tap as a selection change, and true otherwise.
    */
   public final boolean pointerPressed(int keys, int index) {
      switch(this.currentScreen) {
      case 3:
         // On the main menu only rows that are not selected carry mask 524288, and rows are added
         // top to bottom, so index equals the row number.
         if(keys == 524288) {
            this.frameCounter = 0;
            this.selectedItem3 = index;
            this.refresh();
            return false;
         }
         break;
      case 7:
         // Buttons 0 and 1 are row 0's arrows and 2 and 3 are row 1's. A tap focuses that row and
         // still returns true.
         if(index < 2) {
            this.rowSelect = 0;
         } else if(index < 4) {
            this.rowSelect = 1;
         }
         break;
      case 12:
          if (keys == 524288) {
              this.frameCounter = 0;
              this.selectedItem12 = index;
              this.refresh();
              return false;
          }
	  break;
      case 16:
         // Tapping a level button that is not selected selects it. The buttons are added highest
         // level first, so the tapped level is unlockedLevels - index.
         if(keys == 32 && this.selectedLevel != this.unlockedLevels - index) {
            // For example, with unlockedLevels 2, index 0 selects level 2 and index 2 selects
            // level 0. A tap on the level that is already selected returns true.
            this.selectedLevel = this.unlockedLevels - index;
            this.refresh();
            return false;
         }
      }

      return true;
   }

   public final void update() {
      if(BaseScreen.isLoaded()) {
         switch(this.currentScreen) {
         case 1:
            ++this.frameCounter;
            // After 40 ticks the splash clears the image cache, requests garbage collection and
            // opens the main menu.
            if(this.frameCounter >= 40) {
               this.frameCounter = 0;
               ImageLoader.clearCache();
               System.gc();
               this.setScreen(3);
               return;
            }
            break;
         case 3:
            ++this.frameCounter;
            // The counter is held at 3 so the highlight stays fully drawn until a selection change
            // resets it.
            if(this.frameCounter > 3) {
               this.frameCounter = 3;
               return;
            }
            break;
         case 9:
         case 10:
         case 11:
         case 13:
         case 14:
            this.engine.update();
            return;
         case 12:
            ++this.frameCounter;
            // After clamping, the pause menu continues into the default break.
            if(this.frameCounter > 3) {
               this.frameCounter = 3;
            }
         case 8:
         default:
            break;
         case 16:
            // The counter grows without a limit here, because paint only uses it modulo 3.
            ++this.frameCounter;
            break;
         case 17:
            ++this.frameCounter;
            // When the counter passes 12, the selected level starts through screen 13, and the
            // game music plays if sound is on.
            if(this.frameCounter > 12) {
               this.setScreen(13);
               if(BaseScreen.soundEnabled) {
                  BaseScreen.soundEnabled = true;
                  soundManager.play("/game.mid", -1);
                  return;
               }
            }
            break;
         case 18:
         case 19:
        	 break;
         }

      }
   }

   public final void refresh() {
      // Each screen adds its own buttons after the clear, so no button from another screen
      // remains.
      this.clearButtons();
      int y = 0;
      int row = 0;
      switch(this.currentScreen) {
      case 1:
    	  break;
      case 2:
    	  layoutButtons();
          layoutLabels();
          break;
      case 3:
         y = 169;

         for(row = 0; row < 6; ++row) {
            if(row == this.selectedItem3) {
               // The selected row gets a 200-wide button with mask 16384, and the others get
               // 35-wide buttons with mask 524288 that pointerPressed turns into a selection
               // change.
               this.addButton(16384, 0, y, 200, 35);
            } else {
            	this.addButton(524288, 0, y, 35, 35);
            }

            y += 39;
         }
         layoutButtons();
         layoutLabels();
         break;
      case 4:
    	  layoutButtons();
          layoutLabels();
          break;
      case 5:
    	  layoutButtons();
          layoutLabels();
         break;
      case 7:
         // The order is fixed: the row-0 arrows come first and the row-1 arrows next, which
         // matches the index ranges pointerPressed tests.
         this.addButton(4112, 120, 110, 30, 22);
         this.addButton(8256, 220, 110, 30, 22);
         this.addButton(4112, 120, 208, 30, 22);
         this.addButton(8256, 220, 208, 30, 22);
         layoutButtons();
         layoutLabels();
         break;
      case 8:
         break;
      case 9:
      case 10:
      case 11:
         // The gameplay screens get five fixed buttons near the bottom and skip layoutButtons and
         // layoutLabels.
         this.addButton(4112, 211, 595, 29, 30);
         this.addButton(8256, 242, 595, 29, 30);
         this.addButton(2304, 273, 595, 29, 30);
         this.addButton(1028, 304, 595, 29, 30);
         this.addButton(32768, 36, 595, 45, 45);
         break;
      case 12:
         y = 69;
         for(row = 0; row < 5; ++row) {
             if(row == this.selectedItem12) {
                this.addButton(16384, 0, y, 200, 35);
             } else {
             	this.addButton(524288, 0, y, 35, 35);
             }

             y += 39;
          }
         layoutButtons();
         layoutLabels();
         break;
      case 13:
         break;
      case 14:
    	 break;
      case 15:
         layoutButtons();
         layoutLabels();
         break;
      case 16:
         // One button per unlocked level; cases fall through on purpose
         switch(this.unlockedLevels) {
         case 3:
            // For example, unlockedLevels 1 adds (203, 167) and then (34, 167). A value above 3
            // matches no case and adds no level buttons.
            this.addButton(32, 203, 388, 91, 69);
         case 2:
            this.addButton(32, 34, 388, 91, 69);
         case 1:
            this.addButton(32, 203, 167, 91, 69);
         case 0:
            this.addButton(32, 34, 167, 91, 69);
         default:
        	 layoutButtons();
             layoutLabels();
        	 break;
         }
         break;
      case 17:
         break;
      case 18:
    	  layoutButtons();
          layoutLabels();
          break;
      case 19:
    	  layoutButtons();
          layoutLabels();
        break; 
      }

   }

   /**
    * Pausing records the time only on screens 9 and 10. Resuming shifts startTime by the paused
    * span, using the same arithmetic as the pause menu's resume item.
    */
   public final void setPaused(boolean paused) {
      if(paused) {
         soundManager.pause();
         if(this.currentScreen == 10 || this.currentScreen == 9){
         	this.engine.pauseTime = System.currentTimeMillis();
         }
      } else {
         soundManager.resume();
         if (this.currentScreen == 10 || this.currentScreen == 9){
         	this.engine.startTime = System.currentTimeMillis() - (this.engine.pauseTime - this.engine.startTime);
         }
      }

      this.refresh();
   }

   /**
    * Field initializers run before the constructor body, so these defaults are in place before the
    * record store overwrites them. unlockedLevels is a 0-based index of the highest playable
    * level.
    */
   int unlockedLevels = 0;
   /**
    * One best time per level, where 0 means no time recorded; each value is shown as value / 10
    * followed by value % 10.
    */
   int[] scores = new int[4];
}
