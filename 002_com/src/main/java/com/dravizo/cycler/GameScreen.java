/*
 * Runs the game's menus and prompts as a state machine over integer state codes, handing the race
 * states to a RaceScene built in the constructor. update advances the current state by one tick,
 * handleKeys reacts to pressed key bits, and paint draws it; all three switch on the shared state
 * field. Most transitions go through setState, which records previousState, clears the image cache
 * except when entering STATE_RACE, and does per-state setup such as starting music, resetting
 * frame or telling the scene to enter or start a level. Progress and best times are read once from
 * the "cycle" record store at construction, and setActive shifts the scene's clock so that
 * inactive time is not counted.
 */
package com.dravizo.cycler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.GameCanvas;
import unnamed.Config;
import unnamed.ImageLoader;
import unnamed.WrappedText;

/**
 * Screen that draws the menus and forwards the race states to the scene.
 */

public class GameScreen extends Screen {
    /**
     * Initial state set by the constructor; the default branch of paint shows two logo images
     * while update counts frame to 40 and then moves to STATE_MENU.
     */
    private static final int STATE_LOGO1 = 1;

    /** Sound on/off prompt */
    private static final int STATE_SOUND = 2;

    private static final int STATE_MENU = 3;

    private static final int STATE_HELP = 4;

    private static final int STATE_ABOUT = 5;

    private static final int STATE_SETTINGS = 7;

    private static final int STATE_PLAY_RESTART = 8;

    private static final int STATE_COUNTDOWN = 9;

    private static final int STATE_RACE = 10;

    private static final int STATE_RESULT = 11;

    /** In-game menu */
    private static final int STATE_PAUSE_MENU = 12;

    /** Starts the level chosen by gameCursor */
    private static final int STATE_RIDE_IN = 13;

    private static final int STATE_SCORE = 14;

    private static final int STATE_LADDER = 15;

    private static final int STATE_GAME_START = 16;

    private static final int STATE_LOADING = 17;

    /** Asks whether to open the game channel and quit */
    private static final int STATE_VISIT_CONFIRM = 18;

    private static final int STATE_AD = 19;

    /**
     * Current state code; paint, handleKeys and update each dispatch on it.
     */
    private int state;

    /**
     * State in effect before the last setState call, overwritten on every call, including a call
     * that re-enters the same state; the sound prompt and settings use it to pick where to return.
     */
    private int previousState;

    /**
     * Filled from previousState the first time the sound option of the in-game menu is picked, and
     * kept while non-zero.
     */
    private int resumeState;

    private RaceScene scene;

    /**
     * Help page, 0 or 1, clamped rather than wrapped; paint appends it to "help" to pick the page
     * image.
     */
    private int helpPage;

    /** Cursor of the in-game menu */
    private int mainCursor;

    /** Cursor of the main menu */
    private int menuCursor;

    /**
     * Selected game, 0 to gameCount, laid out on a two-column grid; STATE_RIDE_IN passes it to
     * scene.startLevel.
     */
    private int gameCursor;

    /**
     * Settings row, 0 for the speed option and 1 for sound; reset to 0 on each entry to settings.
     */
    private int settingsCursor;

    /**
     * Speed choice, 0 or 1; it is never reset, so it keeps its value between visits to settings.
     */
    private int speedOption;

    /**
     * Per-state tick counter that setState resets for most states: the logo counts to 40, both
     * menus stop at 3 to end the button animation, and loading leaves after 12.
     */
    private int frame=0;

    /** Number of unlocked games beyond the first */
    int gameCount=0;

    /**
     * Best result per game; zero means no record, otherwise drawLadder shows the value divided by
     * 10, a fixed unit string, then the last digit.
     */
    int[] scores=new int[4];

    /**
     * Main menu is showing its quit prompt instead of the buttons.
     */
    private boolean exitConfirm=false;

    /**
     * In-game menu is showing its return-to-main-menu prompt instead of the buttons.
     */
    private boolean backConfirm=false;

    /** Help was opened from the in-game menu */
    private boolean fromHelp=false;
    

    /**
     * Reads the saved progress and best times.
     */
    public GameScreen(){
		super();

		// Record 1 holds gameCount followed by one int per scores entry; an empty store leaves
		// gameCount and every score at 0.
		try {
			RecordStore store=RecordStore.openRecordStore("cycle", true);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
			}

			else{
				
	            byte[] CoinCount = store.getRecord(1);
				// The store can be closed before parsing because getRecord returns its own copy of
				// the record bytes.
				store.closeRecordStore();
				ByteArrayInputStream bInput = new ByteArrayInputStream(CoinCount);
				DataInputStream din = new DataInputStream(bInput);
				int one = din.readInt();
				gameCount=one;

				// A record too short for all four scores throws EOFException here, caught below,
				// leaving gameCount set and the unread scores at 0.
				for(int i=0;i<scores.length;i++)
				scores[i]=din.readInt();
				
			}
		} catch (Exception e) {
			// Any failure is only printed, so the screen still builds the scene and starts at the
			// logo with whatever was read.
			e.printStackTrace();
		}
		
		this.scene=new RaceScene(this);
		// STATE_LOGO1 has no case of its own in setState, so the default branch resets frame to 0.
		this.setState(STATE_LOGO1);
	}


	public final void paint(Graphics g) {
		switch (state) {
			case STATE_SOUND:
			{
				// The color is saved and restored because this branch switches to black for the
				// band behind the prompt.
				int color=g.getColor();
				g.setColor(0,0,0);
				g.drawImage(Utils.loadImage("menubg"), 0, 0, Graphics.TOP| Graphics.LEFT);
				// Black band from y 180 to 260 behind the prompt image and the two softkey
				// markers.
				g.fillRect(0, 180, 320, 80);
				Utils.drawClipped(g,Utils.loadImage("point1"),0,0,113,24,100,190);
				Utils.drawClipped(g,Utils.loadImage("point1"),0,24,20,20,1,220);
				Utils.drawClipped(g,Utils.loadImage("point1"),80,24,20,20,300,220);
				g.setColor(color);
			}
			break;

			case STATE_MENU:
			{
				// While the quit prompt is up, it replaces the whole menu and the break skips the
				// buttons.
				if(this.exitConfirm){
					g.setColor(0);
					g.fillRect(0, 0,this.screenWidth , this.screenHeight);
					g.setColor(0xffffff);
					g.drawString("\u786e\u5b9a\u9000\u51fa\uff1f", this.screenWidth>>1, this.screenHeight>>1,Graphics.HCENTER | Graphics.TOP);
					g.drawString("\u786e\u5b9a", 0, this.screenHeight-8, Graphics.LEFT | Graphics.BOTTOM);
					g.drawString("\u8fd4\u56de", this.screenWidth , this.screenHeight-8, Graphics.RIGHT | Graphics.BOTTOM);
					break;
				}
				g.drawImage(Utils.loadImage("menubg"), 0, 0, Graphics.TOP| Graphics.LEFT);
		      
				// the selected button slides open over the first frames
				for(int i=0;i<6;i++){
			    if(i==this.menuCursor){
			    	int temp=0;
				    // Width of the opening button per frame: frame 0 shows 11 px, 1 shows 45, 2
				    // shows 99 and 3 the full 187; update stops frame at 3, and moving the cursor
				    // sets it back to 0 to replay the animation.
				    switch(frame){
						 case 0:
						       temp=11;				    
						 break;
						case 1:
						      temp=45;
						break;
						case 2:temp=99;
						break;
						case 3:temp=187;
						break;
					}	
				  // Rows are 39 px apart from y 7, so row 2 sits at y 85; the 5 px end cap is
				  // drawn at x = temp so it follows the growing body, and the label from menu1 row
				  // menuCursor*20 appears only once the button is fully open.
				  Utils.drawClipped(g, Utils.loadImage("menu2"), 0,0,temp, 35, 0,7+i*(35+4));
		          Utils.drawClipped(g, Utils.loadImage("menu2"), 187,0,5, 35, temp, 7+i*(35+4));
		          if(frame==3)
		          	  Utils.drawClipped(g, Utils.loadImage("menu1"), 0,this.menuCursor*20, 110,20, 41, 7+i*(35+4)+8);
			}
			else{
				// Unselected rows show only the 8 px left edge and the 8 px right end side by side
				// as a closed 16 px tab.
				Utils.drawClipped(g, Utils.loadImage("menu2"), 0,0,8, 35, 0,7+i*(35+4));					  
				Utils.drawClipped(g, Utils.loadImage("menu2"), 184,0,8, 35, 8, 7+i*(35+4));
			  }
			}
	
			}
			break;

			case STATE_HELP:
			{
				// Two 120 px tiles of bg1 cover the 240 px height.
				for(int i=0;i<2;i++){
				  g.drawImage(Utils.loadImage("bg1"), 0,i*120 , Graphics.TOP|Graphics.LEFT);
				}
				g.drawImage(Utils.loadImage("help"),this.screenWidth>>1,1,Graphics.TOP|Graphics.LEFT);
				g.drawImage(Utils.loadImage("help"+this.helpPage), 30, 31, Graphics.TOP| Graphics.LEFT);
				// Page 1 gets the arrow at center+5 and page 0 the one at center-5, each from a
				// different cell of point1.
				if(this.helpPage!=0)
				   Utils.drawClipped(g,Utils.loadImage("point1"),40,24,20,20,(this.screenWidth>>1)+5,220);
			    if(this.helpPage!=1)
					   Utils.drawClipped(g,Utils.loadImage("point1"),60,24,20,20,(this.screenWidth>>1)-5,220);
			    Utils.drawClipped(g,Utils.loadImage("point1"),20,24,20,20,295,220);
			}
            break;

			case STATE_ABOUT:
            {
            	g.drawImage(Utils.loadImage("about"),0,0,Graphics.TOP | Graphics.LEFT);
            	// Paints the text wrapped by setState when STATE_ABOUT was entered.
            	this.renderer.paint(g);
            	Utils.drawClipped(g,Utils.loadImage("point1"),20,24,20,20,295,220);
            } 
            break;

			case STATE_SETTINGS:
              drawSettings(g);
			break;

			case STATE_PLAY_RESTART:
			break;

			case STATE_COUNTDOWN:
			case STATE_RACE:
			case STATE_RESULT:
			case STATE_RIDE_IN:
			case STATE_SCORE:
				// All five race states, including ride-in and score, are drawn by the scene.
				this.scene.render(g);
			break;

			case STATE_PAUSE_MENU:
				drawMainMenu(g);
			break;

			case STATE_LADDER:
				drawLadder(g);
			break;

			case STATE_GAME_START:
			{
                  drawGameSelect(g);
			}
            break;

			case STATE_LOADING:
			{
				       g.setColor(192,231,255);
					   g.fillRect(0, 0, 320, 240);
					   // Cycles cells 3 to 6 of the 70 px wide person1 strip, e.g. frame 5 gives
					   // cell 4 at source x 280.
					   int index=frame%4+3;
					   Utils.drawClipped(g, Utils.loadImage("person1"),index*70,0,70,82, 122, 89);
					   
					   g.setColor(0,120,255);
					   Utils.drawClipped(g,Utils.loadImage("loading"),0,0,126,9,97,190);
					   // The fill grows 10 px per tick; update leaves this state once frame passes
					   // 12, so the widest fill drawn is 120 px inside the 126 px frame.
					   Utils.drawClipped(g,Utils.loadImage("loading"),0,9,10*frame, 7, 98,191);
			}
			break;

			case STATE_VISIT_CONFIRM:
			{
				 g.setColor(0);
	             g.fillRect(0, 0,this.screenWidth , this.screenHeight);
	             g.setFont(Config.getInstance().getFont());
				 g.setColor(0xffffff);
	             // Paints the question that setState wrapped for STATE_VISIT_CONFIRM.
	             this.renderer.paint(g);
				g.drawString("\u786e\u5b9a", 0, this.screenHeight-8, Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("\u8fd4\u56de", this.screenWidth , this.screenHeight-8, Graphics.RIGHT | Graphics.BOTTOM);
			}
           break;

			case STATE_AD: 
            {
            	g.setColor(0);
	            g.fillRect(0, 0,this.screenWidth , this.screenHeight);
	            ImageLoader.drawImage(g, ImageLoader.loadImage("/bbx/last.png"), this.screenWidth>>1, this.screenHeight>>1, Graphics.HCENTER | Graphics.VCENTER);
	            g.setFont(Config.getInstance().getFont());
				g.setColor(0xffffff);
	            this.renderer.paint(g);
				g.drawString("\u786e\u5b9a", 0, this.screenHeight-8, Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("\u9000\u51fa", this.screenWidth , this.screenHeight-8, Graphics.RIGHT | Graphics.BOTTOM);
            }
			break;

			// logo screen
			default:
			{
				// Black screen with logo0 centered for frames 0 to 19, then the full-screen logo
				// for frames 20 to 39.
				if(frame<20){
				  g.setColor(0);
				  g.fillRect(0, 0,Utils.screenWidth,Utils.screenHeight);
				  g.drawImage(Utils.loadImage("logo0"),this.screenWidth>>1 , this.screenHeight>>1, Graphics.HCENTER | Graphics.VCENTER);
				}
				else if(frame<40){
					g.drawImage(Utils.loadImage("logo"), 0, 0,Graphics.TOP| Graphics.LEFT);
				}
			}
			break;
		}
	}

    
	private void drawLadder(Graphics g){
		  g.drawImage(Utils.loadImage("ladder"), 0, 0,Graphics.TOP| Graphics.LEFT);
		  g.setColor(0xeeff2b);
		  // One row per game, 50 px apart from y 67, each labeled from a 14 px band of gametype3.
		  for(int i=0;i<scores.length;i++){
				Utils.drawClipped(g, Utils.loadImage("gametype3") ,0,i*14 , 63, 14, 63,67+i*50);	
		   // E.g. a score of 523 is drawn as 52, the unit string, then 3.
		   if(scores[i]==0)	
			   g.drawString("\u65e0\u6210\u7ee9", 220, 67-3+i*50, Graphics.TOP|Graphics.LEFT);
		   else	
			   g.drawString(scores[i]/10+"\u79d2"+scores[i]%10, 220, 67-3+i*50, Graphics.TOP|Graphics.LEFT);

		  }
		  Utils.drawClipped(g,Utils.loadImage("point1"),20,24,20,20,295,220);
	}
	
	private void drawSettings(Graphics g){
		 for(int i=0;i<2;i++){
		      g.drawImage(Utils.loadImage("bg1"), 0,i*120 , Graphics.TOP|Graphics.LEFT);
		  }
		
		   // The highlight bar is drawn as two 160 px halves at y 110 for row 0 or y 208 for row
		   // 1.
		   for(int i=0;i<2;i++)
			     g.drawImage(Utils.loadImage("bg2"),i*160,this.settingsCursor*98+110, Graphics.TOP|Graphics.LEFT);

	   	   // Both rows always get both arrows, at x 105 and 203, 98 px apart vertically.
	   	   for(int i=0;i<2;i++){
	   		   Utils.drawClipped(g,Utils.loadImage("point1"),40,24,20,20,105,112+i*98);	   		   
	           Utils.drawClipped(g,Utils.loadImage("point1"),60,24,20,20,203,112+i*98);	          
	       } 

	      // Two fixed header buttons at y 47 and y 160, labeled from menu1 rows 120 and 200.
	      Utils.drawClipped(g,Utils.loadImage("menu2"),0,0,165, 35,75,47);	   
		  Utils.drawClipped(g,Utils.loadImage("menu2"),187,0, 5, 35,240,47);	   
		  Utils.drawClipped(g,Utils.loadImage("menu1"),0, 120, 110,20,105,55);		  
          Utils.drawClipped(g,Utils.loadImage("menu2"),0,0,165, 35,75, 160);	   
		  Utils.drawClipped(g,Utils.loadImage("menu2"),187,0, 5, 35, 240, 160);	   
          Utils.drawClipped(g,Utils.loadImage("menu1"),0,200, 110,20, 105, 168);
          
		// speedOption picks the label for row 0. On confirm it selects LaneSelector.step, where 1
		// gives 20 and 0 gives 10.
		if(this.speedOption==0){
			Utils.drawClipped(g,Utils.loadImage("menu1"),0,140,110,20,105,112);

		}else{
			Utils.drawClipped(g,Utils.loadImage("menu1"),0,160,110,20,105,112);
		}
		
		// The sound row shows the current soundEnabled flag, which changes as soon as it is
		// toggled and before settings is confirmed.
		if(Screen.soundEnabled){
			Utils.drawClipped(g, Utils.loadImage("menu1"),0,280,110,20, 105,210);	  
		}else{
	        Utils.drawClipped(g,Utils.loadImage("menu1"),0,300,110,20,105,210);
		 }
		Utils.drawClipped(g,Utils.loadImage("point1"),20,24,20,20,295,220);

	}		
		
	private void drawMainMenu(Graphics g){
		  // The return prompt replaces the whole in-game menu while it is up.
		  if(this.backConfirm){
		    g.setColor(0);
		    g.fillRect(0, 0,this.screenWidth , this.screenHeight);
		    g.setColor(0xffffff);
		    g.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", this.screenWidth>>1, this.screenHeight>>1,Graphics.HCENTER | Graphics.TOP);
			g.drawString("\u786e\u5b9a", 0,this. screenHeight-8, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("\u8fd4\u56de", this.screenWidth, this.screenHeight-8, Graphics.RIGHT | Graphics.BOTTOM);
		  }
		  else{
		  g.drawImage(Utils.loadImage("menubg"), 0, 0, Graphics.TOP| Graphics.LEFT);
			// Five rows, 39 px apart from y 49, animated like the main menu through frame.
			for(int i=0;i<5;i++){
			    if(i==this.mainCursor){
			    	int temp=0;
				    switch(frame){
						 case 0:
						       temp=11;				    
						 break;
						case 1:
						      temp=45;
						break;
						case 2:temp=99;
						break;
						case 3:temp=187;
						break;
					}	
				  Utils.drawClipped(g, Utils.loadImage("menu2"), 0,0,temp, 35, 0, 49+i*(35+4));
		          Utils.drawClipped(g, Utils.loadImage("menu2"), 187,0, 5, 35, temp, 49+i*(35+4));
		          // Row 4 takes its label from menu1 row 60; the other rows use 180 +
		          // mainCursor*20, e.g. cursor 2 uses row 220.
		          if(i==4)
		          	  Utils.drawClipped(g, Utils.loadImage("menu1"), 0,60, 110,20, 41, 49+i*(35+4)+8);
		          else
		          	  Utils.drawClipped(g, Utils.loadImage("menu1"), 0,180+this.mainCursor*20, 110,20, 41, 49+i*(35+4)+8);
			}
			else{
				Utils.drawClipped(g, Utils.loadImage("menu2"), 0,0,8, 35, 0,49+i*(35+4));	  
				Utils.drawClipped(g, Utils.loadImage("menu2"), 184,0,8, 35, 8, 49+i*(35+4));
			  }
			}  
			  
		  }
	}

private void drawGameSelect(Graphics g){
	  g.drawImage(Utils.loadImage("gametype2"), 0, 0, Graphics.TOP| Graphics.LEFT);
	  // cover the games that are still locked
	   for(int i=this.gameCount+1;i<4;i++){
		  // Games sit on a 2x2 grid with columns 168 px and rows 105 px apart; with gameCount 1,
		  // games 2 and 3 are covered at (30,125) and (198,125).
		  Utils.drawClipped(g,Utils.loadImage("gametype1"),i%2*90,(i/2)*69, 90, 69, 30+i%2*168, 20+(i/2)*105);
	   }            
       // The two corner markers move outward by frame%3, so they pulse 0 to 2 px as update keeps
       // raising frame in this state.
       Utils.drawClipped(g, Utils.loadImage("gameselect"),0, 0, 16, 16, 25+this.gameCursor%2*168-frame%3, 14+this.gameCursor/2*105-frame%3);
       Utils.drawClipped(g, Utils.loadImage("gameselect"),16, 0, 16, 16, 109+this.gameCursor%2*168+frame%3,80+this.gameCursor/2*105+frame%3);
       Utils.drawClipped(g,Utils.loadImage("point1"),20,24,20,20,295,220);
  }


public final void setState(int state) {
        // Recorded before the change, so later code can see where the screen came from.
        this.previousState=this.state;
		this.state = state;
		
		// The image cache survives only the switch into STATE_RACE. Every other
		// transition, including re-entering the same state, drops cached images.
		if(state!=STATE_RACE){
			ImageLoader.clearCache();
		}
		
		switch(state){

		case STATE_MENU:
			if(soundEnabled)
				this.soundPlayer.play("/bk.mid", -1);
			// Resetting frame replays the open animation of the selected button.
			this.frame=0;
		break;

		case STATE_HELP:
		break;

		case STATE_ABOUT:
				 // One renderer is shared by the about, visit and ad screens and created on first
				 // use; each entry wraps its own text into it again.
				 if(renderer == null)
					renderer = new WrappedText();

				String s = "\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u53d1\u884c\u65b9\n\u5ba2\u670d\u7535\u8bdd\uff1a000-0000000";
				renderer.wrap(s
							 , Font.getDefaultFont()
							 , 59
							 , 60
							 , screenWidth - 20
							 , screenHeight - 30
							 , 0);
		break;

		case STATE_SETTINGS:
		  // Music stops while in settings; confirming restarts or keeps it off according to
		  // soundEnabled.
		  this.settingsCursor=0;
		  this.soundPlayer.stop();
		break;
		
		case STATE_COUNTDOWN:
		case STATE_RACE:
		case STATE_RESULT:
		case STATE_SCORE:
		    // These states share the scene's entry step; STATE_RIDE_IN instead starts the level
		    // below.
		    this.scene.enter();
		break;

		case STATE_PAUSE_MENU:
			this.frame=0;
			this.mainCursor=0;
		break;

		case STATE_RIDE_IN:
			this.scene.startLevel(this.gameCursor);
        break;

		case STATE_VISIT_CONFIRM:
		      if(renderer == null) {
		         renderer = new WrappedText();
		       }

			 String s1 = "\u60a8\u786e\u5b9a\u8bbf\u95ee\u6e38\u620f\u9891\u9053\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f";
			 renderer.wrap(s1,
						   Font.getDefaultFont(),
					       10,
					       this.screenHeight/3, 
						   this.screenWidth-20, 
						   this.screenHeight/2,
						   0);
			 // Only the visit and ad prompts set the color and alignment on the shared renderer.
			 renderer.setColor(0xffffff);
			 renderer.setAlignment(2);
        break;
        
		case STATE_AD:
		 if (renderer == null) {
			renderer = new WrappedText();
		  }
	        String s2 = "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\n\u5c3d\u5728\u6e38\u620f\u9891\u9053\nwap.games.example";
			renderer.wrap(s2,
						  Font.getDefaultFont(),
						  10,
						  this.screenHeight/3, 
						  this.screenWidth-20, 
						  this.screenHeight/2,
						  0);
			renderer.setColor(0xffffff);
			renderer.setAlignment(2);
        break;

		default:
        // Covers every state without its own case, such as LOADING, whose bar starts empty only
        // because frame is reset here.
        this.frame=0;
        break;
        }
	}

	public final int getState() {
		return state;
	}

	/**
	 * Handles the pressed keys for the current state.
	 * @param keyState key bits
	 */
	public final void handleKeys(int keyState) {
	// Within each state the key masks are tested in order, so when several bits are set only the
	// first matching branch acts.
	switch (this.state) {
	  
		case STATE_SOUND:
				if (hasFlag(keyState, 32768)) {
					soundPlayer.stop();
					soundEnabled = true;
					// Coming from the in-game menu, the race music restarts before going back; the
					// main menu path relies on setState(STATE_MENU) to start the menu music.
					if(this.previousState==STATE_PAUSE_MENU){
					this.soundPlayer.play("/game.mid",-1);
					this.setState(STATE_PAUSE_MENU);
					break;
					}
					this.setState(STATE_MENU);
				} else if (hasFlag(keyState, 65536)) {
					soundPlayer.stop();
					soundEnabled = false;
					if(this.previousState==STATE_PAUSE_MENU){
					this.setState(STATE_PAUSE_MENU);
					break;
					}
					this.setState(STATE_MENU);
				}
				
		break;

        case STATE_MENU:{

			if (this.exitConfirm) {
				if (hasFlag(keyState, 32768)) {
					GameCanvas.quit();
					GameMidlet.quit();
				} else if (hasFlag(keyState, 65536)) {
					this.exitConfirm = false;
				}
			} else {
				// The cursor wraps, e.g. moving back from 0 gives 5 and forward from 5 gives 0.
				if (hasFlag(keyState, 5140)) {
					this.frame =0;
					this.menuCursor--;
					if (menuCursor < 0) {
						menuCursor = 5;
					}
				} else if (hasFlag(keyState, 10560)) {
					this.frame =0;
					this.menuCursor++;
					if (menuCursor > 5) {
						menuCursor = 0;
					}
				} else if (hasFlag(keyState, 49184)) {
					switch (menuCursor) {
					case 0:
						setState(STATE_GAME_START );
						break;
					case 1:
						setState(STATE_SETTINGS);
						break;
					case 2:
						setState(STATE_LADDER);
						break;
					case 3:
						setState(STATE_HELP);
						break;
					case 4:
						setState(STATE_ABOUT);
						break;
					case 5:
						this.exitConfirm = true;
						break;
					}
				}
			}
        break;
		
		}
		
		case STATE_HELP:
    		// Paging clamps at both ends, so pressing past a page leaves it unchanged.
    		if(hasFlag(keyState, 5140)){
    			this.helpPage--;
    			if(this.helpPage<0){
    				this.helpPage=0;
    			}
    		}else if(hasFlag(keyState, 10560)){
    			this.helpPage++;
    			if(this.helpPage>1){
    				this.helpPage=1;
    			}
    		}else if(hasFlag(keyState, 65536)){
    			// fromHelp is cleared on the way out so a later visit from the main menu returns
    			// there.
    			if(this.fromHelp){
    				this.fromHelp=false;
    				this.setState(STATE_PAUSE_MENU);
    			}
    			else
    			{
    				this.setState(STATE_MENU);
    			}
    		}
    	break;
    	
		case STATE_ABOUT:
			if(hasFlag(keyState, 65536)){
				this.setState(STATE_MENU);
			}
		break;

		case STATE_SETTINGS:
		  // Two rows, wrapping. Left and right on row 0 cycle speedOption between 0 and 1; on row
		  // 1 they toggle sound.
		  if(hasFlag(keyState, 1028)){
			  // The row cursor wraps, so there is no edge between the two rows.
			  this.settingsCursor--;
			  if(this.settingsCursor<0)
				  this.settingsCursor=1;
		  }
		  else if(hasFlag(keyState, 2304)){
			  this.settingsCursor++;
			  if(this.settingsCursor>1)
				  this.settingsCursor=0;
		  }
		  else if(hasFlag(keyState, 4112)){
			  if(this.settingsCursor==0){
				  
				  this.speedOption--;
				  if(this.speedOption<0)
					  this.speedOption=1;
			  
			  }
			  else{
					// Only the flag changes here; music is started or stopped when settings is
					// confirmed.
					if(soundEnabled)
					{
						soundEnabled = false;

					}
					else{
						soundEnabled = true;
					}
			  }
		  }
		  else if(hasFlag(keyState, 8256)){
			  if(this.settingsCursor==0){
				  
				  this.speedOption++;
				  if(this.speedOption>1)
					  this.speedOption=0;
			  
			  }
			  else{
					
					if(soundEnabled)
					{
						soundEnabled = false;

					}
					else{
						soundEnabled = true;
					}
			  }
		  }
           else if(hasFlag(keyState, 114720)){
        	   // The speed choice is applied to the static LaneSelector.step only on confirm: 1
        	   // sets it to 20 and 0 to 10.
        	   if(this.speedOption==1)
        		   LaneSelector.step = 20;
        	   else
        	       LaneSelector.step = 10;
        	   
        	   	// The music is stopped first either way, so confirming with sound on restarts the
        	   	// menu track from the start.
        	   	if(soundEnabled)
				{
        	   		this.soundPlayer.stop();
        	   		this.soundPlayer.play("/bk.mid",-1);

				}
				else
				{
					this.soundPlayer.stop();
				}
        	   
        	   // previousState still holds the state settings was entered from, since nothing
        	   // inside settings calls setState.
        	   if(previousState==STATE_PAUSE_MENU)
        		   this.setState(STATE_PAUSE_MENU);
        	   else
        		   this.setState(STATE_MENU);
           }
		break;

		case STATE_PLAY_RESTART:
		break;

		case STATE_COUNTDOWN:
		case STATE_RACE:
		case STATE_RESULT:
		  // Only these three race states take keys; ride-in and score ignore input here.
		  this.scene.handleKey(keyState);
		break;

		case STATE_PAUSE_MENU:
			if (this.backConfirm) {
				if (hasFlag(keyState, 32768)) {
					this.backConfirm = false;
					this.setState(STATE_MENU);
				} else if (hasFlag(keyState, 65536)) {
					this.backConfirm = false;
				}
			} else if (hasFlag(keyState, 5140)) {
				this.frame = 0;
				this.mainCursor--;
				if (mainCursor < 0) {
					mainCursor = 4;
				}
			} else if (hasFlag(keyState, 10560)) {
				this.frame = 0;
				this.mainCursor++;
				if (mainCursor > 4) {
					mainCursor = 0;
				}
			} else if (hasFlag(keyState, 49184)) {
				switch (mainCursor) {
				case 0:
					// resume the race, shifting its start by the time spent in the menu
					this.scene.startTime = System.currentTimeMillis() - (this.scene.pauseTime - this.scene.startTime);
					// Assigned directly instead of through setState, so the image cache is kept,
					// scene.enter is not called and previousState is left unchanged.
					this.state = this.scene.pausedState;
					break;
				case 1:
					if (this.resumeState == 0) {
						this.resumeState = this.previousState;
					}
					setState(STATE_SOUND);
					break;
				case 2:
					// Restarts the current level with the same gameCursor.
					setState(STATE_RIDE_IN);
					break;
				case 3:
					this.backConfirm = true;
					break;
				case 4:
					this.fromHelp = true;
					setState(STATE_HELP);
					break;
				}
			}
		break;

		case STATE_RIDE_IN:
		break;

		case STATE_LADDER:
		  if(hasFlag(keyState, 65536)){
			  this.setState(STATE_MENU);
		  }
		  break;
		
		case STATE_GAME_START:
			if(hasFlag(keyState, 65536)){
				this.setState(STATE_MENU);
				return;
			}else if(hasFlag(keyState, 5140)){
    			// Wraps within the unlocked games, e.g. with gameCount 2 moving back from 0
    			// selects 2.
    			this.gameCursor--;
    			if(this.gameCursor<0){
    				this.gameCursor=gameCount;
    			}
    		}else if(hasFlag(keyState, 10560)){
    			this.gameCursor++;
    			if(this.gameCursor>gameCount){
    				this.gameCursor=0;
    			}
    		}else if(hasFlag(keyState, 81952)){
    			// Starting goes through the loading screen. The level itself is begun by
    			// STATE_RIDE_IN using gameCursor.
    			this.setState(STATE_LOADING);
    		}
    	break;

		case STATE_VISIT_CONFIRM:
		if (hasFlag(keyState, 32768)) {
			// openWebsite quits the application, so nothing after it runs.
			openWebsite();
			return ;
        } 
		else if (hasFlag(keyState, 65536)) {
			 setState(STATE_MENU);
			 return;
		}
        break;

		case STATE_AD:{
			if(hasFlag(keyState, 32768)){
				openWebsite();
				return;
			}
			else if(hasFlag(keyState, 65536)){
				GameCanvas.quit();
				return;
			}
		} 
		break;
		}

	}
	
	/**
	 * Advances the current state by one tick.
	 */
	public final void update() {
		switch (this.state) {
			case STATE_LOGO1:{
			// After 40 ticks the logo ends; the cache is cleared and System.gc is called before
			// loading the menu.
			this.frame++;
			if(this.frame>=40)
			{
				this.frame=0;
				ImageLoader.clearCache();
				System.gc();
				this.setState(STATE_MENU);
			}}break;

		case STATE_MENU:
		{
			// Stops at 3, the fully open button frame used by paint.
			this.frame++;
			if(this.frame>3){
				this.frame=3;
			}
		}
		break;
			 
		case STATE_COUNTDOWN: 
		case STATE_RACE:
		case STATE_RESULT:
		case STATE_RIDE_IN:
		case STATE_SCORE:
			// The scene advances all five race states, including ride-in and score.
			this.scene.update();
		break;

		case STATE_PAUSE_MENU:{
			   this.frame++;
			   if(this.frame>3)
				   this.frame=3;
			}
			break;

		case STATE_GAME_START:
		// Left unbounded; paint only uses frame%3 here.
		this.frame++;
		break;

			case STATE_LOADING:
			{
				 this.frame++;
				 // Leaves on the 13th tick after entering; STATE_RIDE_IN starts the level chosen
				 // by gameCursor and, with sound on, the race music.
				 if(frame>12){
					 this.setState(STATE_RIDE_IN);
					 if(soundEnabled){
						 this.soundPlayer.stop();
						 soundEnabled = true;
	                     this.soundPlayer.play("/game.mid", -1);
					 }
				 }
			}
			break;
		}
	}
	
	private static void openWebsite(){
		// The finally block quits the game whether or not the platform request throws.
		try{
		((MIDlet) GameMidlet.getInstance()).platformRequest("http://g.uc.cn");
		}
		catch(ConnectionNotFoundException e){
			e.printStackTrace();
		}
		finally{
		GameCanvas.quit();
		GameMidlet.quit();
		}
	}

    /**
     * Stops the music and the race clock when false, restarts both when true.
     */
	public final void setActive(boolean active) {
		
		// Only the race and countdown record pauseTime, because only their clock is shifted when
		// activity resumes.
		if(!active){
			soundPlayer.pause();
			
			if(this.state==STATE_RACE||this.state==STATE_COUNTDOWN){
				this.scene.pauseTime=System.currentTimeMillis();
				return ;
			}
		}
		else{
			soundPlayer.resume();
			
			// Same shift as resuming from the in-game menu: startTime moves forward by the time
			// spent inactive.
			if(this.state==STATE_RACE||this.state==STATE_COUNTDOWN)
				this.scene.startTime=System.currentTimeMillis()-(this.scene.pauseTime-this.scene.startTime);
		}
	}
}
