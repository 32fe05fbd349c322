/*
 * Runs a MIDlet game on a fixed 176 by 208 screen. The constructor builds two full-screen canvases
 * and starts a background thread that repaints one of them about every 80 ms. It then loads sound,
 * fonts and images, parses the saved high-score record and fills a random 6 by 6 board. startApp
 * shows the first canvas and sets the splash state only once. The int screen chooses which canvas
 * the loop repaints, and exitGame ends the loop by clearing the thread field before telling the
 * platform the MIDlet is finished.
 */
package project;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class BeachBall extends MIDlet implements Runnable{


	int resumeMusic;
	int screenWidth;
	int screenHeight;
	int scrollOffset;



	BallCanvas ballCanvas;
	KissCanvas gameCanvas; 
	private Thread thread; 
	Display display = null;
	
	//font types
	BitmapFont softkeyFont;
	BitmapFont textFont;
	BitmapFont titleFont;

	/**
	 * Static, so a single value is shared by every reference through the class; startApp sets it
	 * to STATE_SPLASH on the first start only.
	 */
	public static int state; 
	static int chainCount;
	
	public static final int STATE_SPLASH = 111;
	
	byte soundSetting = 1;
	Player musicPlayer;
	Player bonusPlayer = null;
	int loadProgress  = 0 ;
	
	private String[] names;
	int [] scores;
	String tag1,tag2,tag3;
	
	int turnState;
	
	boolean paused, ballsLeft,gameOver,shown;
	boolean kissesFlying;
	int bonusTimer;
	
	int screen;
	int animTick;
	
	int menuIndex = 0;
	int scoreTop = 70;
	int scoreSpacing = 20;
	int menuTop = 55;
	int buttonOffset = 1;
	int menuSpacing = 25;
	/**
	 * Each cell holds a value from 0 to 4, written by randomizeBoard.
	 */
	int[][] board = new int[6][6];
	/**
	 * Its length of 36 equals the cell count of the 6 by 6 board.
	 */
	int[] cellTimers = new int[36];
	Random random = new Random();
	String[] textLines;
	String[] tips;
	
	Image[] ballImages;
	Image menuBackground, soundIcon;
	Image[] fireImages;
	Image backgroundImage, focusPane,man,man2,textBox;
	Image[] bursts;
	Image comboBonus, softkeyImage, gameOverLose,
	loading,introBackground,logoImage;
	private Image arrowDown, arrowUp;
	Image[] digitImages;
	Image menu2;
	Image[] largeNumbers;
	Image scoreTextBox,scoreBackground,levelUpText; // level up popup
	Image buttonImage,selectedButtonImage;
	Settings settings = new Settings();	

	public BeachBall()
	{
		gameOver = false;
		shown = false;
		Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);

		
		// Fixed sizes rather than values read from a canvas; drawTextLines centres text at
		// screenWidth>>1, which is 88.
		screenWidth = 176;
		screenHeight = 208;
	
		ballCanvas = new BallCanvas(this);
		gameCanvas = new KissCanvas(this);
		ballCanvas.setFullScreenMode(true);
		gameCanvas.setFullScreenMode(true);

		//-- create thread to handle graphics update
		thread = new Thread(this);
		// The loop starts here, before the score arrays and images below exist, so the first
		// repaint requests can arrive while loading is still under way.
		thread.start();
		
		names = new String[5];
		scores = new int[5];
		ballImages = new Image[7];
		fireImages = new Image[4];
		digitImages  = new Image[10];
		
		// The intro player loads in its own try block, so a phone that cannot play it still gets
		// every image. If any other resource fails, every later resource is skipped and stays null.
		try
		{
		musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"),"audio/midi");
		musicPlayer.prefetch();
		musicPlayer.realize();
		}
		catch (Exception e)
		{
		  e.printStackTrace();
		}
		try
		{
		  titleFont = BitmapFont.load("/14White.fnt", 14);
		  softkeyFont = BitmapFont.load("/12.fnt", 12);
		  textFont = BitmapFont.load("/14Black.fnt", 14);

		  Image.createImage("/text/menu1.png");
		  menu2 = Image.createImage("/text/menu2.png");
		  Image.createImage("/text/help1.png");
		  Image.createImage("/text/help2.png");

		  for (int i = 0; i < 4; i++) 
			  fireImages[i] = Image.createImage("/fire" + (i+1) + ".png");

		  for (int i = 0; i < 7; i++) 
			   ballImages[i] = Image.createImage("/sumo" + (i+1) + ".png");

		  for(int i=0;i<10;i++) 
				digitImages[i] = Image.createImage("/numbers/" + i + ".png");	
		  
	      menuBackground = Image.createImage("/menubg.png");
		  soundIcon = Image.createImage("/sound.png");
		  arrowDown = Image.createImage("/arrowd.png");
		  arrowUp = Image.createImage("/arrowu.png");
		  Image.createImage("/numbers/x.png");
		  
		  loading = Image.createImage("/loading.png");
		  backgroundImage =Image.createImage("/bg.png");
		  focusPane = Image.createImage("/focuspane.png");
		  man = Image.createImage("/man.png");
		  man2 = Image.createImage("/man2.png");
		  textBox = Image.createImage("/textbox.png");
		  
		  bursts = new Image[2];
		  bursts[0] = Image.createImage("/burst0.png");
		  bursts[1] = Image.createImage("/burst1.png");
		  
		  comboBonus = Image.createImage("/combo_bonus.png");
		  softkeyImage = Image.createImage("/savescore.png");
		  gameOverLose = Image.createImage("/gameover_LOSE.png");
		  introBackground = Image.createImage("/intro_bg.png");
		  
		  logoImage = Image.createImage("/menu_title.png");
		  
		  selectedButtonImage=Image.createImage("/btn1.png");
		  buttonImage=Image.createImage("/btn.png");

		  largeNumbers  = new Image[10];
		  
		  for(int i=0;i<10;i++) 
				largeNumbers[i] = Image.createImage("/numbers/l" + i + ".png");	
		  
		  scoreTextBox=Image.createImage("/numbers/sc_textbox.png");
		  scoreBackground=Image.createImage("/numbers/scbg.png");
		  levelUpText=Image.createImage("/numbers/txt_levelup.png");
		  
		}
		catch (IOException e)
		{
		  e.printStackTrace();
		}

		// The parse below reads the static ScoreStore.record after this call.
		ScoreStore.readRecord();
		
		// saved record: name@score/name*score~name^score(name)score!name#score%tag&tag$tag+
		if (ScoreStore.record != null && !ScoreStore.record.equals(""))
		{
			try 
			{
				// Each field runs from just after the previous marker to its own marker. For
				// example, "Ann@120/..." gives names[0] = "Ann" and scores[0] = 120. indexOf finds
				// the first occurrence, so each marker must appear exactly once for the splits to
				// line up.
				names[0] = ScoreStore.record.substring(0, ScoreStore.record.indexOf('@'));
				
				scores[0] = Integer.parseInt(ScoreStore.record.substring(ScoreStore.record.indexOf('@')+1, ScoreStore.record.indexOf('/')));
			
				names[1] = ScoreStore.record.substring(ScoreStore.record.indexOf('/')+1, ScoreStore.record.indexOf('*'));
				
				scores[1] = Integer.parseInt(ScoreStore.record.substring(ScoreStore.record.indexOf('*')+1, ScoreStore.record.indexOf('~')));
				
				names[2] = ScoreStore.record.substring(ScoreStore.record.indexOf('~')+1, ScoreStore.record.indexOf('^'));
				
				scores[2] = Integer.parseInt(ScoreStore.record.substring(ScoreStore.record.indexOf('^')+1, ScoreStore.record.indexOf('(')));
				
				names[3] = ScoreStore.record.substring(ScoreStore.record.indexOf('(')+1, ScoreStore.record.indexOf(')'));
				
				scores[3] = Integer.parseInt(ScoreStore.record.substring(ScoreStore.record.indexOf(')')+1, ScoreStore.record.indexOf('!')));

				names[4] = ScoreStore.record.substring(ScoreStore.record.indexOf('!')+1, ScoreStore.record.indexOf('#'));
				
				scores[4] = Integer.parseInt(ScoreStore.record.substring(ScoreStore.record.indexOf('#')+1, ScoreStore.record.indexOf('%')));
				
				tag1 = ScoreStore.record.substring(ScoreStore.record.indexOf('%')+1,ScoreStore.record.indexOf('&'));
				tag2 = ScoreStore.record.substring(ScoreStore.record.indexOf('&')+1,ScoreStore.record.indexOf('$'));
				tag3 = ScoreStore.record.substring(ScoreStore.record.indexOf('$')+1,ScoreStore.record.indexOf('+'));
				
				System.out.println ("Gname[0] = " + names[0]);
			}
			
			catch(Exception e)
			{
				// Fields parsed before a missing marker or a non-numeric score keep their values.
				// Later names and tags stay null and later scores stay 0.
				System.out.println (e);
				
				System.out.println ("xxxxxxxxxxxx");
			}
		}
		
		// The board is filled once here, after the record is read.
		randomizeBoard();
		
	}
	public void startApp()
	{
		animTick = 0;
		// The state fields and the canvas are set only the first time, while display is still
		// null, so a resume after pauseApp goes on where the game was.
		if(display == null)
		{
			state = STATE_SPLASH;
			screen = -1;
			turnState = -1;
			display = Display.getDisplay(this);
			display.setCurrent(ballCanvas);
		}
		
	}
	public void pauseApp()
	{
	}
	public void destroyApp(boolean unconditional)
	{
	}
	 
	public final void exitGame()
	{
		// Clearing the field ends the while loop in run after its current sleep, because the loop
		// tests the field on each pass.
		thread = null;
		destroyApp(true);
		notifyDestroyed();
	}
	
	  /**
	   * Draws up to seven lines starting at items[i], 14 px apart, from y = 65 down. With 10 items
	   * and i = 2, it shows items 2 to 8. Indices outside the array are skipped, so a negative i
	   * leaves the top rows blank.
	   */
	  final void drawTextLines(Graphics g, String[] items, int i)
	  {
	      for(int j = 0; j < 7; j++)
	      {
	    	  if(j + i >= 0 && j + i < items.length)
	          {
	    			g.setColor(255,255,255);
	    	        textFont.drawString( g, items[j + i], screenWidth>>1, 50 + 15 + j*14, Graphics.HCENTER | Graphics.TOP); 
	    	        
	          }
	      }

	      // Lists shorter than four items get no arrows at all.
	      if(items.length >= 4)
	      {
	          // With 10 items, i = 0 shows only the down arrow and i = 3 or more shows only the up
	          // arrow. Lists of 4 to 7 items at offset 0 take the up-arrow branch.
	          if(i == 0 && items.length > 7)
	        	  g.drawImage(arrowDown, screenWidth>>1, screenHeight - 7 - 30,  Graphics.HCENTER | Graphics.TOP);
	          else if(i >= items.length - 7)
	        	  g.drawImage(arrowUp, screenWidth>>1, screenHeight - 14 - 30,  Graphics.HCENTER | Graphics.TOP);
	          else
	          {
	        	  g.drawImage(arrowUp, screenWidth>>1, screenHeight - 14 - 30,  Graphics.HCENTER | Graphics.TOP);
	        	  g.drawImage(arrowDown, screenWidth>>1, screenHeight - 7 - 30,  Graphics.HCENTER | Graphics.TOP);
	        	  
	          }
	      }
	  }
	
	public void run()
	{
		while (thread != null)
		{
			// Screens -1, 0 and 1 draw on ballCanvas and screen 2 on gameCanvas. Any other value
			// only sleeps, giving one repaint request about every 80 ms.
			switch(screen)
			{
				case -1:
				case 0:
				case 1:
					// repaint only queues a paint request; the canvas draws later on the UI
					// thread.
					ballCanvas.repaint();
					break;
					
				case 2:
					gameCanvas.repaint();
					break;
			}
			
			try
			{
				// The 80 ms sleep sets the frame pace; removing it would make the loop request
				// repaints as fast as it can.
				Thread.sleep(80);
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final void randomizeBoard()
	{  	
		for (int i=0; i<6; i++)
		for (int j=0; j<6 ;j++)
		{
		 // r falls in 0 to 12. Values 0, 1 and 2 each take three of the thirteen outcomes, and
		 // values 3 and 4 each take two. For example, r = 7 gives 2 and r = 11 gives 4.
		 int r  = Math.abs(random.nextInt()) % 13;
		 switch(r)
		 {
		 case 0: case 1: case 2: 
		 board[i][j] = 0;break;
		 case 3: case 4: case 5: 
		 board[i][j] = 1; break;
		 case 6: case 7: case 8: 
		 board[i][j] = 2; break;
		 case 9: case 10: 
		 board[i][j] = 3; break;
		 case 11: case 12: 
		 board[i][j] = 4; break;
		 }
		}
	}

  static void saveScore(BeachBall app)
  {
	 // The new ScoreStore gets the moves left on gameCanvas and this app; the instance is not kept
	 // here.
	 new ScoreStore( app.gameCanvas.movesLeft, app);
  }
  
}
