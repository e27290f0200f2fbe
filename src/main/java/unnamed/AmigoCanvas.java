package unnamed;

import com.siemens.mp.billing.Payment;
import com.siemens.mp.game.Light;
import com.wildec.amigo.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// menu, info and nickname screens of the game
public class AmigoCanvas extends Canvas implements Runnable
{ 	
	// true if the screen should be repainted
	private boolean repaintNeeded = false;
	
	// true if the selection should move one item up
	public boolean moveUpPending = false;
	
	// true if the selection should move one item down
	public boolean moveDownPending = false;


	// the background of a menu item
	private Image messageImage;
	// the frame of the info screens
	private Image infoImage;
	// an image containing the soft key background
	private Image buttonsImage;
	// the width of the message image
	private int messageWidth;
	// the height of the message image
	private int messageHeight;
	// the width of the half of the button
	private int halfButtonWidth;
	// the height of the button
	private int buttonHeight;


	// current screen width
	private int screenWidth = getWidth();

	// current screen height
	private int screenHeight = getHeight();


	// if true, the intro pauses are skipped
	public boolean skipIntro = false;

	// true if we need to go to menu screen
	public boolean menuPending = false;

	
	// temp byte array for loading and saving data
	private static byte [] saveBuffer = new byte [10];

	// length of loaded or saved data
	private static int savedDataLength = 0;


	// the payment handler
	private static Payment paymentHandler = null;


	// the number of purchases made
	public static int purchasedLevels = 0;
	
	// payment strings for thanks
	public final static String purchaseThanks [] = {
		"",
		"Two levels are available now! Purchase more to get the 3rd level.",
		"Three levels are available now! Purchase more to get the 4th level!",
		"Five levels are available now! Purchase more to get the 5th-15th levels!",
		"You have bought the full version! Enjoy Amigo goes Mexico on your Siemens mobile!"
	};
	
	// payment error strings
	public final static String purchaseErrors [] = {
		"You should accept sending SMS to be able to send your highscore to Siemens central highscore server!",
		"You should buy the 2nd level to play more.",
		"You should buy the 3rd level to play more.",
		"You should buy 4th level to play more.",
		"You should buy the rest of levels to play more."
	};
	
	// payment credits for levels
	public final static int levelLimits [] = {
		1,2,3,4,15
	};
	
	// remaining highscore sending credits
	private int pendingCredits = 0;
	

	// true if user just requested to purchase
	private boolean purchaseRequested = false;
	
	// true if user requested to cancel sending
	public boolean sendCancelled = false;




	// true if the highscore has been pending for sending
	public boolean highscoreSendPending = false;

	private String lastMessage = "";
	
	// the status
	private String statusText = "";

	// the highscore store
	private HighscoreStore highscores = null;
		

	// the alert, will be initialized once when needed
	private Alert alert;


	// the current level
	private static int currentLevel = 0;

	// the lives saved with the current level, passed to the game when continuing
	private static int savedLives = 0;

	// the current saved score
	private static int savedScore = 0;

	// the highest played level
	private static int bestLevel = 0;



	// last used background image
	private Image splashImage;


	// the text of menu items
	private String [] menuLabels = {
		// 0-14 menu items
		"Continue", "Start", "Options", "Buy Levels", "Highscores", "Instructions", "About", "Quit", 
		"Sounds On", "Vibration On", "Illumination On", "Back", "Send to server", "Save locally", "Do not save",
		// 15+ - levels
		"Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 7", "Level 8", "Level 9", "Level 10",
		"Level 11", "Level 12", "Level 13", "Level 14", "Level 15"
	};

	// the ids of the menu items of every screen
	private int [][] menuItemIds = {
		// [0] - main menu
		{1,2,3,4,5,6,7}, 
		// [1] - main menu with continue
		{0,1,2,3,4,5,6,7},
		// [2] - main menu, all levels purchased
		{1,2,4,5,6,7},
		// [3] - main menu with continue, all levels purchased
		{0,1,2,4,5,6,7},
		// [4] - options
		{8,9,10},
		// [5] - score saving screen item ids
		{12,13,14},
		// [6] - level selection items
		{}
	};


	// the soft key pairs
	private final String [][] softKeyLabels = {
		// main menu
		{null, "select"},
		// options
		{"back", "select"},
		// instructions
		{null, "ok"},
		// highscores
		{null, "ok"},
		// level selection
		{"back", "select"},
		// nickname entry
		{"cancel", "save"},
		// score saving
		{"back", "select"},
		// about
		{null, "ok"},
		// sending
		{null, "cancel"},
		// alternative nickname
		{"cancel", "send"},
		// confirm quit
		{"yes", "no"}

	};

	// the state of this screen
	private int screenState = 0;

	// the next screen
	private int nextScreen = -1;

	// the thread running the menu logic
	public Thread menuThread;

	// the midlet
	public GameMidlet midlet;
	
	// the options
	public boolean [] optionFlags = new boolean [3];

	public int pendingIndex = 0;

	// active menu number
	private int activeMenu = 0;

	// the vertical offset of the item scrolling animation
	private int scrollPixels = 0;
	
	// the horizontal slide animation (will be reset to 0 when done)
	private int slideOffset = 0;

	private final int gap = 15;

	private final int titleHeight = 25;

	// needed for drawing overall frame bounds
	private final int boxWidth = getWidth() - 2 * gap;

	// needed for drawing overall frame bounds
	private final int boxHeight = getHeight() - (2 * titleHeight + 4);   
	
	private final int margin = 20;
	
	/**
	 * Text screens draw in a window 20 px in from each side, starting 46 px down and 98 px tall.
	 */
	private final int listWidth = screenWidth - 2 * margin;
	private final int listTop = titleHeight + margin + 1;
	private final int listHeight = 98;

	private final int iconSize = 16;
	private final int contentTop = titleHeight + 2;
	private final int innerWidth = boxWidth - 2;
	private final int innerHeight = boxHeight - 2;
	private final int itemHeight = 20;
	private final int darkColor = 0x404040;
	private final int lightColor = 0xfffce9;
	private final int alphaLevel = 128;
	private final int baseline = 0;
	private final int grayColor = 0xaaaaaa;
	
	private final int textInset = margin + 1;
	
	/**
	 * The input box starts 60 px below contentTop, under the three prompt lines.
	 */
	private final int inputTop = contentTop + 60;
	private final int inputWidth = innerWidth - 10;
	private final int inputHeight = 13;
	private final int borderColor = 0x808080;
	private final int fillColor = 0xffbe31;
	// a dark blue for typed text
	private final int typingColor = 0x000040;
	
	/**
	 * Rows are indexed by caseMode: 0 lower case, 1 a single capital, 2 upper case (filled in by
	 * the constructor). Each string lists the characters a digit key cycles through, ending with
	 * the digit itself. Matching strings in both rows have equal length, so a case change keeps
	 * charCycle in range.
	 */
	private final String [][] charTable = {
		{".0", " 1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" },
		{".0", " 1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" },
		{ },
		};
	
	private int lastKey = -1;
	private int inputLength = 0;
	private int charCycle = 0;
	private int blinkTick = 0;
	private int caseMode = 0;
	private int caseTimer = 0;
	private long lastKeyTime = System.currentTimeMillis();
	
	private String nickname = "";
	
	private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);	
	private final Font headerFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);


	private int firstVisibleRow = 0;
	private int selectedRow = 0;
	/**
	 * Rows fitting the menu area, e.g. a 176-pixel screen gives innerHeight 120 and 6 rows.
	 */
	private int visibleRows = (innerHeight + 1) / itemHeight;
	private int listScroll = 0;
	
	private Vector wrappedLines = null;

	// Constructor 
	public AmigoCanvas (GameMidlet midlet)
	{
		this.midlet = midlet;
		
		// the third mode (upper case) uses the upper case table
		charTable[2] = charTable[1];
		
		// All options default to on, and loadOptions sets them again from the record.
		optionFlags[0] = optionFlags[1] = optionFlags[2] = true;

			try 
				{	
	     	
	     	// load images

	     	messageImage = Image.createImage ("/img/messagesmall.png");	
	     	infoImage = Image.createImage ("/img/info.png");	     				
	     	buttonsImage = Image.createImage ("/img/buttons.png");	     	     	

			} catch (Exception e) {
				}
			
			// precompute values
			messageWidth = messageImage.getWidth ();
			messageHeight = messageImage.getHeight ();
			halfButtonWidth = buttonsImage.getWidth () / 2;
			buttonHeight = buttonsImage.getHeight ();
			
			// load game data from RecordStore
			loadSaveData (); // get the data read
			// Order matters: the parse, settings and options steps all read the buffer that
			// loadSaveData fills.
			parseSaveData (); // parse it
			loadSettings ();
			loadOptions ();
	           
				// create the highscore store
				highscores = new HighscoreStore (this);
	     
	     // start the menu thread
      menuThread = new Thread (this); menuThread.start ();            
           
	}

	// splits the text into lines fitting into the list width
	private void wrapText(String text) {
		// Six pixels stay free for the scroll bar at the right of the list.
		int width = listWidth - 6, i = 0, n = text.length();
		char c;
		String line = "", word = "";
		wrappedLines = null;
		wrappedLines = new Vector();
		
		// Spaces and , ; ! ? stay with the word before them, and a word wider than a line is not
		// split.
		while (i < n) {
			c = text.charAt(i);
			if(c == '\n') {
				// new line
				if (boldFont.stringWidth(line + word) > width) {
					wrappedLines.addElement(line);
					wrappedLines.addElement(word);
				} else {
					wrappedLines.addElement(line + word);
				}
				line = word = "";
				i++;
			} else if (c == ' ' || c == ',' || c == ';' || c == '!' || c == '?') {
				String tmp = word + c;
				if (boldFont.stringWidth(line + tmp) <= width) {
					line += tmp;
				} else {
					wrappedLines.addElement(line);
					line = tmp;
				}
				word = "";
				i++;
			} else {
				word = word + c;
				i++;
			}
		}
		
		if (boldFont.stringWidth(line + word) <= width) {
			wrappedLines.addElement(line + word);
		} else {
			wrappedLines.addElement(line);
			wrappedLines.addElement(word);
		}
	}
	
	public void showMainMenu(boolean setCurrent) {
		nextScreen = -1;
		screenState = 1;
		// A start of -2 puts the selected row on the third visible slot. Moves keep
		// firstVisibleRow = selectedRow - 2, so the list scrolls under a fixed highlight.
		firstVisibleRow = -2;
		selectedRow = 0;
		// +2 picks the menus without "Buy Levels" once four purchases are made, and +1 adds
		// "Continue" when Game.state is 8 or saved progress exists. E.g. four purchases and a
		// saved game give menu 3.
		activeMenu = ((purchasedLevels == 4) ? 2 : 0) + ((Game.state != 8 && savedLives <= 0) ? 0 : 1);
		repaintNeeded = true;	
		if (setCurrent) {
			GameMidlet.display.setCurrent(this);
		}
		Game.music.play();
	}

     
    private void drawFrame (Graphics g) {
	    int width = 103;
	    int height = 135;
	    // The frame is a fixed 103×135 box centred on screen and moved by the slide offset.
	    int baseX = slideOffset + (screenWidth - width) / 2;
	    int baseY = (screenHeight - height) / 2;
    	
    	// draw top border
    	g.setClip (baseX, baseY, width, 28);
    	// The top 28 pixel rows of info.png are the top border. Tiles below row 28 are shown by
    	// shifting the image so each clip window exposes one tile.
    	g.drawImage(infoImage, baseX, baseY, 0);
    	

    	// draw vertical borders
    	for (int i = 0; i < (height - 28 - 8) / 12 + 1; i++) {
    		// left border
    		g.setClip(baseX, baseY + 28 + i * 12, 6, 12);
    		// Intersecting with the frame interior trims the last 12-pixel tile. (135 - 36) / 12 +
    		// 1 = 9 rows cover the 99-pixel side.
    		g.clipRect(baseX, baseY + 28, 6, height - 28 - 8);
    		g.drawImage(infoImage, baseX, baseY + i * 12, 0);
    		// background
    		for (int j = 0; j < (width - 12) / 20 + 1; j++) {    			
    			g.setClip(baseX + 6 + j * 20, baseY + 28 + i * 12, 20, 12);    		       			
    			g.clipRect(baseX + 6, baseY + 28, width - 12, height - 28 - 8);    			           		
    			// Background tiles are 20×12, taken from (12, 28) of the image, and five columns
    			// cover the 91-pixel interior.
    			g.drawImage(infoImage, baseX + 6 + j * 20 - 12, baseY + 28 + i * 12 - 28, 0);
    		}
    		// right border
    		g.setClip(baseX + width - 6, baseY + 28 + i * 12, 6, 12);
    		g.clipRect(baseX + width - 6, baseY + 28, 6, height - 28 - 8);
    		g.drawImage(infoImage, baseX + width - 6, baseY + i * 12, 0);
    	}
    	
    	// draw bottom border + corners
    	g.setClip(baseX, baseY + height - 8, 7, 8);
    	// Bottom tiles sit at image row 28: left corner from x 39, edge from x 47, right corner
    	// from x 32.
    	g.drawImage(infoImage, baseX - 39, baseY + height - 8 - 28, 0);
    	for (int i = 0; i < (width - 14) / 20 + 1; i++) {
    		g.setClip(baseX + 7 + i * 20, baseY + height - 8, 20, 8);
    		g.clipRect(baseX + 7, baseY + height - 8, width - 14, 8);
    		g.drawImage(infoImage, baseX + 7 + i * 20 - 47, baseY + height - 8 - 28, 0);    		
    	}
    	g.setClip(baseX + width - 7, baseY + height - 8, 7, 8);
    	g.drawImage(infoImage, baseX + width - 7 - 32, baseY + height - 8 - 28, 0);    	
    }
     
     public void paint (Graphics g)
     {                                                      
      // erase the current screen
      g.setColor (0xFFFFFF);
      g.fillRect (0, 0, getWidth (), getHeight ());
      
      // drawing the customizable splash screen at center
      if (splashImage != null) {
          g.drawImage (splashImage, (getWidth () - splashImage.getWidth ()) / 2,                                            
          (getHeight () - splashImage.getHeight ()) / 2, 0);
      }
      
      // for the splash screen, draw a small arrow hint in the corner
      if (screenState == 0) {
    	  // A white 9×5 box, then a down arrow drawn as rows of 7, 5, 3 and 1 pixels.
    	  g.fillRect(getWidth () - 9, getHeight () - 5, 9, 5);
    	  g.setColor(0x51199A);
    	  g.fillRect(getWidth () - 8, getHeight () - 4, 7, 1);
    	  g.fillRect(getWidth () - 7, getHeight () - 3, 5, 1);
    	  g.fillRect(getWidth () - 6, getHeight () - 2, 3, 1);
    	  g.fillRect(getWidth () - 5, getHeight () - 1, 1, 1);    		
      } else {
    	  // draw the current screen
    	  g.setFont(smallFont);

    	  int size = 0, from = 0, scrollSize = 0;
    	  if (screenState == 1 || screenState == 2 || screenState == 5 || screenState == 7) {
    		  // for the game menu screen
    		  int textX = 0;
        	  g.setClip (slideOffset, contentTop, getWidth (), innerHeight);
        	  // One row above and two below the visible range are drawn so rows sliding in during
        	  // the scroll animation appear in time.
        	  for (int i = firstVisibleRow - 1; i < 
				firstVisibleRow + visibleRows + 2; i++) 
        	   {
				if (i >= 0 && menuItemIds [activeMenu].length > i) {
					// This is the pixel distance of the row from the selected one. It is made
					// non-positive and quartered, so rows bend left with distance. E.g. two rows
					// away at rest: 40 → -10, so textX is -4 against 6 for the selected row.
					int deltaPixels = itemHeight * (i - firstVisibleRow) + scrollPixels - itemHeight * (selectedRow - firstVisibleRow);
					if (deltaPixels > 0) {
						deltaPixels = -deltaPixels;
					}
					deltaPixels /= 4;
					textX = 6 + deltaPixels;
					if (selectedRow == i) {                	
						// +10 is half of itemHeight, centring the background image on the row.
						g.drawImage (messageImage, slideOffset + (getWidth () - messageWidth) / 2 + textX,                                            
							contentTop + itemHeight * (i - firstVisibleRow) - 1 + 10 - messageHeight / 2 + scrollPixels, 0);                    
						g.setColor(0xffffff);
						g.setFont(boldFont);                    
					} else {
						g.setColor (0x000000);
						g.drawImage (messageImage, slideOffset + (getWidth () - messageWidth) / 2 + textX,                                            
							contentTop + itemHeight * (i - firstVisibleRow) - 1 + 10 - messageHeight / 2 + scrollPixels, 0);                    
						g.setFont(smallFont);                    
					}                    
					// draw the menu item text
					g.drawString (menuLabels [menuItemIds [activeMenu]
									[i]], slideOffset + iconSize + iconSize + textX,        		                      
									contentTop + itemHeight * (i - firstVisibleRow) + (itemHeight - 
									smallFont.getHeight()) / 2 + scrollPixels, 
									Graphics.TOP | Graphics.LEFT);        		
				}
        	   }
        	  g.setFont(smallFont);        	  
    	  } else if (screenState == 3 || screenState == 4 || screenState == 8 || screenState == 9 || screenState == 11) {
    		// draw frame!
      		drawFrame(g);
      	  
    		g.setClip(slideOffset + margin, listTop, listWidth, listHeight);
    		g.setColor(0xffffff);
    		g.setFont(boldFont);
    		int firstVisible = -1;
    		// A text row is the font height plus 2 px. This local count hides the field of the
    		// same name used by the menu screens.
    		int visibleRows = listHeight / (smallFont.getHeight() + 2);
    		if (wrappedLines != null) {
    			for (int i = 0; i < wrappedLines.size(); i++) {
    				// Only lines overlapping the 98-pixel window are drawn, and the first line
    				// below it ends the loop.
    				if (listScroll + (i+1) * (smallFont.getHeight() + 2) > 0) {
    					if (listScroll + i * (smallFont.getHeight() + 2) < listHeight) {
    						if (firstVisible == -1) firstVisible = i;
	    					g.drawString((String)wrappedLines.elementAt(i), slideOffset + textInset, listTop + 
	    							listScroll + i * (smallFont.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
    					} else {
    						break;
    					}
    				}
    			}
    		}
    		// Thumb length is visible rows over total lines, and its position follows the first
    		// drawn line. The guard keeps the divisor size - visibleRows positive. E.g. with
    		// 14-pixel rows, 7 visible and 14 lines on the 91-pixel track give a 45-pixel thumb.
    		if (visibleRows < wrappedLines.size()) {
    			size = 1;
    			scrollSize = visibleRows * (listHeight - 7) / wrappedLines.size();
    			from = listTop + 3 + (listHeight - 7 - scrollSize) * firstVisible
    		     		 / (wrappedLines.size() - visibleRows);
    		}
    	  } else if (screenState == 6 || screenState == 10) {
      		// draw frame!
      		drawFrame(g); 	  
      		g.setClip(0, 0, screenWidth, screenHeight);
      		
      		// draw input box
      		g.setColor(fillColor);
      		g.fillRect(slideOffset + textInset, inputTop, inputWidth, inputHeight);
      		g.setColor(borderColor);
      		g.drawRect(slideOffset + textInset, inputTop, inputWidth, inputHeight);
      		g.setColor(0x000000);
      		g.setFont(headerFont);
      		
      		if (screenState == 6) {
      			g.drawString("Your score:", slideOffset + iconSize + 6, contentTop + 18,
      				Graphics.TOP | Graphics.LEFT);
      			g.drawString(Integer.toString(Game.score), slideOffset + iconSize + 6, contentTop + 32, Graphics.TOP | Graphics.LEFT);
      			g.drawString("Enter nickname:", slideOffset + iconSize + 6, contentTop + 46,
      				Graphics.TOP | Graphics.LEFT);
      		} else {
      			g.drawString("Choose", slideOffset + iconSize + 6, contentTop + 18,
          				Graphics.TOP | Graphics.LEFT);
          		g.drawString("alternative", slideOffset + iconSize + 6, contentTop + 32,
          				Graphics.TOP | Graphics.LEFT);
          		g.drawString("nickname:", slideOffset + iconSize + 6, contentTop + 46,
          				Graphics.TOP | Graphics.LEFT);
          		
      		}
      		
      		g.setColor(typingColor);
      		g.drawString(nickname, slideOffset + textInset + 2, inputTop + inputHeight, 
      			Graphics.LEFT | Graphics.BOTTOM);      		
      		// blinking cursor
      		if ((blinkTick / 2) % 2 == 0) g.fillRect(slideOffset + textInset + 2 + 
      			smallFont.stringWidth(nickname), inputTop + 4, 1, 8); 
      		
      		// input mode indicator
      		if (caseTimer > 0) {
      			g.setColor(0xffffff);
      			g.fillRect(0, 0, 22, 12);
      			g.setColor(0x000000);
      			g.drawRect(0, 0, 22, 12);
      			if (caseMode == 0) g.drawString("abc", 2, 2, Graphics.TOP | Graphics.LEFT);
      			else if (caseMode == 1) g.drawString("Abc", 2, 2, Graphics.TOP | Graphics.LEFT);
      			else if (caseMode == 2) g.drawString("ABC", 2, 2, Graphics.TOP | Graphics.LEFT);
      		}
    	  }
      
	      // draw scroll bar
	      if (size != 0) {
	    	  g.setColor(0xffffff);
	    	  g.fillRect(slideOffset + margin + listWidth -  4, listTop + 3, 1, listHeight - 7);
	    	  g.fillRect(slideOffset + margin + listWidth -  4 - 1, listTop + 3 - 2, 3, 1);
	    	  g.fillRect(slideOffset + margin + listWidth -  4,     listTop + 3 - 3, 1, 1);
	    	  g.fillRect(slideOffset + margin + listWidth -  4 - 1, listTop + listHeight - 3, 3, 1);
	    	  g.fillRect(slideOffset + margin + listWidth -  4,     listTop + listHeight - 2, 1, 1);
	    	  g.fillRect(slideOffset + margin + listWidth -  4 - 1, from, 3, scrollSize);
	      }
	      
	      // draw buttons
		  g.setClip(0, 0, screenWidth, screenHeight); 
		  
		  // softKeyLabels is indexed by screenState - 1, so it needs one pair for each screen
		  // 1–11. State 0 never gets here.
		  if (softKeyLabels[screenState - 1][0] != null) { 
		      // The left key shows the left half of the button image.
		      g.setClip(0, screenHeight - buttonHeight, halfButtonWidth, buttonHeight);	  
		      g.drawImage(buttonsImage, 0, screenHeight - buttonHeight, 0);
		      if (Game.fontImage != null) {
			      for (int i = 0; i < softKeyLabels[screenState - 1][0].length(); i++) {
			    	  g.setClip(halfButtonWidth / 2 - 1 - 2 * softKeyLabels[screenState - 1][0].length() + 
			    			  4 * i, screenHeight - buttonHeight / 2 - 2, 4, 5);
			    	  // The font image holds 4×5 glyphs in one row, with 'a' at glyph 20. The
			    	  // image is shifted so the 4-pixel clip shows one letter. A label is centred
			    	  // by starting 2 px left of the button centre per character, and the offset
			    	  // is computed from 'a', so labels stay lower case.
			    	  g.drawImage(Game.fontImage, halfButtonWidth / 2 - 1 - 2 * softKeyLabels[screenState - 1][0].length() - 
			    			  4 * (20 + softKeyLabels[screenState - 1][0].charAt(i) - 'a') + 
			    			  4 * i, screenHeight - buttonHeight / 2 - 2, 0);
			      }	      	  
		      }
		  }
		  
		  if (softKeyLabels[screenState - 1][1] != null) { 
		      g.setClip(screenWidth - halfButtonWidth, screenHeight - buttonHeight, 
			  		  halfButtonWidth, buttonHeight);	  
		      // The button image holds both halves side by side. Drawing it one half further left
		      // lets the right clip show its right half.
		      g.drawImage(buttonsImage, screenWidth - 2 * halfButtonWidth, 
		    		    screenHeight - buttonHeight, 0);
		      if (Game.fontImage != null) {
			      for (int i = 0; i < softKeyLabels[screenState - 1][1].length(); i++) {
			    	  g.setClip(screenWidth - halfButtonWidth / 2 - 2 * 
			    			  softKeyLabels[screenState - 1][1].length() + 
			    			  4 * i, screenHeight - buttonHeight / 2 - 2, 4, 5);
			    	  g.drawImage(Game.fontImage, screenWidth - halfButtonWidth / 2 - 2 * 
			    			  softKeyLabels[screenState - 1][1].length() - 
			    			  4 * (20 + softKeyLabels[screenState - 1][1].charAt(i) - 'a') + 
			    			  4 * i, screenHeight - buttonHeight / 2 - 2, 0);
			      }	      	  
		      }
		  }
      }	
 
     }
     
     /**
      * Keeps the text before the first space and appends On or Off, so labels 8–10 must contain a
      * space, e.g. "Sounds On" → "Sounds Off".
      */
     public void updateToggleLabels() {
    	 for (int i = 0; i < optionFlags.length; i++) {
    		 menuLabels[8 + i] = menuLabels[8 + i].substring(0, menuLabels[8 + i].indexOf(" ")) + " " +
    		 	(optionFlags[i]?"On":"Off");    		 	
    	 }
     }

     public void run () 
     {       
		paymentHandler = new Payment (midlet);
		     
        // intro screens
        try 
         {           
          // first logo
          splashImage = Image.createImage ("/img/wildec.png");
          // redraw the canvas
          repaint ();           
          // 2 seconds pause
          if (!skipIntro)
          	Thread.sleep (2000);                      

          // second logo
        	if (!skipIntro)
        		splashImage = Image.createImage ("/img/siemens.png");
          // redraw the canvas
        	if (!skipIntro)
        		repaint ();           
          // 2 seconds pause                        	
        	if (!skipIntro)
        		Thread.sleep (2000);                      

          // application logo
          splashImage = Image.createImage ("/img/applogo.png");
          // redraw the canvas
          repaint ();           
          // 2 seconds pause                        	
          if (!skipIntro)
          	Thread.sleep (2000);                      
         }
        catch (Exception e) {}

      // this will repeat infinitely
      while (true) 
      try 
       {           
        // the main loop
        while (true)
         {                   
          // switch screen
          if (nextScreen != -1)
           {
           // taken and cleared first, so that a key pressed while the screens slide asks for the
           // screen after this one
           int newScreen = nextScreen;
           nextScreen = -1;
          	if (screenState != newScreen) {
          		// The old screen slides out to the left in 20-pixel steps before the switch below
          		// prepares the new one.
          		while (slideOffset > -screenWidth) {
          			slideOffset -= 20;
          			repaint();
          			serviceRepaints();
          			Thread.sleep (10);
          		}
          	}
            
            switch (newScreen) {
            	case 1:
            		Game.music.play();
            		firstVisibleRow = -2;
            		selectedRow = 0;
            		// Same menu choice as in showMainMenu.
            		activeMenu = ((purchasedLevels == 4) ? 2 : 0) + ((Game.state != 8 && savedLives <= 0) ? 0 : 1);
            		break;
            	case 2:
            		firstVisibleRow = -2;
            		selectedRow = 0;
            		activeMenu = 4;
            		updateToggleLabels();
            		break;
            	case 3:
					wrapText("Instructions\n" +
							"Amigo goes Mexico... \n\n" +
							"Amigo decided to visit United Stated on his vacation." +
							" The days in US were very funny... But, Amigo wasted all his money" +
							" and forgot to buy the airplane ticket to get back home in Mexico." +
							" Now Amigo has to spend several more days in US working for Mr. Smith to earn" +
							" enough money to get back by train.\nMr. Smith will give Amigo different " +
							"tasks and pay money for them. Help Amigo to get enough money to get back home!" +
							"\n\nEnjoy the game on your Siemens mobile phone!" +
							"\n\nIf you have any comments regarding our games, write us : feedback\n@northsoft.example");
					listScroll = 0;
            		break;
            	case 4:
            		Game.music.play();
            		wrapText(highscores.getTableText());
            		listScroll = 0;
            		break;
            	case 5:
            		// Rows 0..bestLevel are levels 1..bestLevel+1 (ids 15 onward), and Back
            		// follows at bestLevel + 1, the row handleAction treats as back. The row
            		// number is the level index passed to startLevel.
            		menuItemIds[6] = new int[bestLevel + 2];
            		for (int i = 0; i <= bestLevel; i++) {
            			menuItemIds[6][i] = 15 + i;
            		}
            		menuItemIds[6][bestLevel + 1] = 11;
            		firstVisibleRow = -2;
            		selectedRow = 0;
            		activeMenu = 6;
            		break;
            	case 9:
					wrapText("Sending highscore... Please wait.");
					listScroll = 0;
					break;
        		case 11:
					wrapText("Are you sure you want to quit the application?");
					listScroll = 0;
					break;
        		// An empty name offers only cancel; otherwise clear plus save or send. inputLength
        		// starts at the full length, so an existing name counts as confirmed.
        		case 10: case 6:
        			caseTimer = 0;
        			caseMode = 0;
        			if (nickname.equals("")) {
        				softKeyLabels[newScreen - 1][0] = "cancel";
        				softKeyLabels[newScreen - 1][1] = null;
        				inputLength = 0;
        			} else {
        				softKeyLabels[newScreen - 1][1] = (newScreen == 6 ? "save" : "send");
        				softKeyLabels[newScreen - 1][0] = "clear";
        				inputLength = nickname.length();
        			}
        			charCycle = 0;
        			lastKey = -1;
        			break;
            	case 7:
            		firstVisibleRow = -2;
            		selectedRow = 0;
            		activeMenu = 5;
            		break;
            	case 8:
            		wrapText("About\n" +
            			"Amigo goes Mexico V. 1.0\n" +
            			"(C) NORTHSOFT 2004\n" +
            			"www.northsoft.example");
            		listScroll = 0;
            		break;
            	}
            
            // handle screen change
            if (screenState != newScreen) {
                // The new screen starts at a multiple of 20 past the right edge so the 20-pixel
                // steps end exactly at 0. E.g. a 132-pixel screen starts at 140 and takes 7 steps.
                screenState = newScreen;
            	// prepare the slideOffset step
            	slideOffset = (screenWidth / 20 + 1) * 20;
            	// perform sliding
            	while (slideOffset > 0) {
            		slideOffset -= 20;
            		repaint();
            		serviceRepaints();
            		// for slower devices            		
            		Thread.sleep (10);
            	}
            } else {
            	// Asking for the current screen just repaints it, without sliding.
            	repaintNeeded = true;            	
            }
           }       			               	
          
          // perform menu item by item scrolling
          if (moveDownPending) {
        	  moveDownPending = false; 
        	  if (selectedRow + 1 >= menuItemIds[activeMenu].length) continue;
        	  
        	  // perform animation when moving down
        	  scrollPixels = 0;
        	  // slide up
        	  while (scrollPixels > -itemHeight) {
        		  scrollPixels -= 4;
            	  repaint ();                           		  
            	  serviceRepaints();
            	  // for slower devices            		
            	  Thread.sleep (10);
        	  }
        	  scrollPixels = 0;
        	  selectedRow++;
        	  firstVisibleRow = selectedRow - 2;
        	  repaintNeeded = true;                                               	                                          	
          }
          
          if (moveUpPending) {
        	  moveUpPending = false;
        	  if (selectedRow == 0) continue;                                             	  
        	  
        	  // perform animation when moving up
        	  scrollPixels = 0;
        	  // slide down
        	  while (scrollPixels < itemHeight) {
        		  scrollPixels += 4;
            	  repaint ();                           		  
            	  serviceRepaints();
            	  // for slower devices            		
            	  Thread.sleep (10);
        	  }
        	  scrollPixels = 0;
        	  selectedRow--;
        	  firstVisibleRow = selectedRow - 2;
        	  repaintNeeded = true;                                               	                                          	
          }

          if (menuPending) {
        	  menuPending = false;
        	  screenState = 1;
        	  showMainMenu(true);
          }
          
          if (screenState == 6 || screenState == 10) {
          	  blinkTick = (blinkTick + 1) % 4;
          	  
          	  // move cursor right if waited a lot
          	  if (System.currentTimeMillis() - lastKeyTime > 1100L) {
          		  if (inputLength < nickname.length()) {
              		  if (caseMode == 1) caseMode = 0;
              		  inputLength++;
          		  }
          	  }
          	  
          	  if (caseTimer > 0) caseTimer--;
          	  
          	  repaintNeeded = true;
            }

          // A send needs a credit, and with none left buying with level 0 grants 10. The score is
          // added to the local table except when the server proposes another nickname.
          if (highscoreSendPending) {
          	  // a cancel of an earlier send counts no more, also when this one is refused
          	  sendCancelled = false;
                // to send we should either have pending credits, or successful purchase
          	  boolean allowSend = pendingCredits > 0;
          	  if (!allowSend) {
          		  allowSend = purchase(this, this, 0);

				// give time for payment dialog to hide
				try {
					Thread.sleep (100);
				} catch (Exception ex1) {
				}
          	  }

          	  // if allow send to central server
          	  if (allowSend) {
  				try {
          		  String confirmed = highscores.submit(nickname);
				  // submit returns the nickname the server accepted. A null skips straight to the
				  // local save.
				  if (confirmed != null) {
					  if (confirmed.equals(nickname)) {
						  highscores.addGlobalEntry(confirmed, Game.score);
						  highscores.storeGlobal();
						  // A credit is used only for a send the server confirmed.
						  pendingCredits--;
						  storeSettings();
					  } else if (sendCancelled) { // nothing to do
					  } else { // ask about nickname change
						  // A different name, unless the user cancelled, opens the alternative
						  // nickname screen prefilled with the proposal. continue skips the local
						  // save, so nothing is stored locally until the retry.
						  highscoreSendPending = false;
						  nextScreen = 10;
						  nickname = confirmed;
						  continue;
					  }
				  }
				} catch (Exception e) {}
          	  }

          	  highscores.addLocalEntry(nickname, Game.score);
			  highscores.storeLocal();
			  // On cancel the key handler has already chosen the highscore screen.
			  if (!sendCancelled) nextScreen = 4;
			  
			  // the highscore sending job done
			  highscoreSendPending = false;           		
          }
            

          // The purchase runs on this thread, and the key handler only sets the flag. Going back
          // to screen 1 rebuilds the main menu, which drops "Buy Levels" after the fourth
          // purchase.
          if (purchaseRequested) {
       	    // purchase next level
            purchase(this, this, purchasedLevels + 1);
            nextScreen = 1;
            purchaseRequested = false;
          }

          
          // repaint the canvas if needed
          if (repaintNeeded)
           {              	
            repaint ();                           
            serviceRepaints();
           }           

          // repeat the loop again and again with a pause
          Thread.sleep (50);            
         }                
       }
      catch (Exception e) {}               
     }

    // action: 0 - back, 1 - select
    public void handleAction(int action) {
      int selItemId = menuItemIds[activeMenu][selectedRow];
      switch (screenState) {
         case 1:
             if (action == 1) { // select
                 if (selItemId == 7) {
                	 // quit event
                	 midlet.quit();
                 } else if (selItemId == 0) {
					 // continue event
					  GameMidlet.game.startLevel (currentLevel, savedLives, savedScore);
					  Game.music.stop();
					  GameMidlet.display.setCurrent (GameMidlet.game);                                               
                 } else if (selItemId == 1) {
                	 // start event / choose level if played
                	 if (bestLevel == 0) {
                		 Game.state = 0;
                		 GameMidlet.game.startLevel(0, 4, 0);
                		 Game.music.stop();
                		 GameMidlet.display.setCurrent(GameMidlet.game);
                		 
                     } else {
                    	 nextScreen = 5;
                     }
                 } else if (selItemId == 2) {
                	 // options event
                	 nextScreen = 2;
                 } else if (selItemId == 3) {
                	 // buy levels event
                	 purchaseRequested = true;
                 } else if (selItemId == 4) {
                	 // highscores event
                	 nextScreen = 4;
                 } else if (selItemId == 5) {
                	 // instructions
                	 nextScreen = 3;
                 } else if (selItemId == 6) {
                	 // about
                	 nextScreen = 8;
                 }
             }
             break;
         case 2:
             if (action == 0) { // back
            	 // store new options
            	 storeOptions();
            	 // go back to main menu
            	 nextScreen = 1;
             } else { // select options
            	 // Rows of the options menu (ids 8, 9, 10) match optionFlags indices. Row 1 has no
            	 // immediate effect here.
            	 optionFlags[selectedRow] = !optionFlags[selectedRow];
            	 updateToggleLabels();
            	 repaintNeeded = true;
           	     // special case for light 
           	     if (selectedRow == 2) {
           	    	 if (optionFlags[selectedRow]) {
           	    		 Light.setLightOn();
           	    	 } else {
           	    		 Light.setLightOff();
           	    	 }
           	     }
           	     // special case for sound
           	     if (selectedRow == 0) {
           	    	 if (optionFlags[selectedRow]) {
           	    		 Game.music.play();
           	    	 } else {
           	    		 Game.music.stop();
           	    	 }
           	     }
             } 
             break;
         case 3:
         case 4: case 8:
             nextScreen = 1;
             break;
         case 5:
        	 // Back is the row after the last level.
        	 if (action == 0 || (action == 1 && selectedRow == bestLevel + 1)) {
        		 nextScreen = 1;
        	 } else {
   	    		Game.state = 0;
   	     		GameMidlet.game.startLevel(selectedRow, 4,  0); 
   	     		Game.music.stop();
   	     		GameMidlet.display.setCurrent(GameMidlet.game);
        	 }
        	 break;
         case 10: case 6: 
        	 if (action == 0) {
        		 // back - handle as clear / cancel
        		 if (nickname.length() > 0) {
        			// Back deletes the last character, cycled or confirmed. lastKey is reset so
        			// the next digit starts a new character.
        			nickname = nickname.substring(0, nickname.length() - 1);
                    lastKey = -1;
                    inputLength = nickname.length();      			
        			if (inputLength == 0) {
        				softKeyLabels[screenState - 1][0] = "cancel";
        				softKeyLabels[screenState - 1][1] = null;    					
        			}
        	    	repaintNeeded = true;        			        			
        		 } else {
         	         nextScreen = 1;      			        			        			 
        		 }

        	 } else if (action == 1) {
        		// Select does nothing on an empty name.
        		if (nickname.length() > 0) {
           	        if (screenState == 10) {
   	    	            // send highscore using network
    	                nextScreen = 9;
    	                highscoreSendPending = true;
           	        } else { 
           	        	nextScreen = 7;
           	        }
        	    }
        	 }
        	 break;
         case 7:
        	 if (action == 0) { // back to nickname
        		 nextScreen = 6;
        		 break;
        	 }
        	 // Rows of menu 5: 0 send, 1 save locally, 2 do not save.
        	 if (selectedRow == 1) {
        		// save local event - save data and go to highscores
        		highscores.addLocalEntry(nickname, Game.score);
				nextScreen = 4;
				highscores.storeLocal();	        				
        	} else if (selectedRow == 0) {
       	        // send highscore using network
   	            nextScreen = 9;
   	            highscoreSendPending = true;
        	} else if (selectedRow == 2) {
        		// do not send event - go back to menu
        		nextScreen = 1;
        	} 
        	break;
         case 9:
        	 if (action == 1) {
        		 // cancel sending
        		 sendCancelled = true;
        		 // The send in the run loop is not interrupted. It reads sendCancelled when submit
        		 // returns.
        		 nextScreen = 4;
        	 }
        	 break;
         // On the quit screen the left key (yes) quits, and any other action returns to the menu.
         case 11:
        	 if (action == 0) {
        		 // quit confirmed
        		 midlet.quit();
        		 break;
        	 }
        	 nextScreen = 1;
        	 break;
       }
     }

     public void keyPressed (int keyCode)
      {
       if (screenState == 0) {
			// Only the right soft key acts on the splash screen, and only to shorten the intro.
			if (keyCode == -4) { // RIGHT soft key
    		  skipIntro = true;
			}
           return;
      	}
		
		// Back Key Controll
		if (keyCode == -12)
		{	if ( screenState == 2 || screenState == 5 || screenState == 7) { // options|level|save
				handleAction(0);
			}
			else
			if ( screenState == 3 || screenState == 4 || screenState == 8 || screenState == 9 ) // help|score|about|send
				handleAction(1);
			else
			if ( screenState == 1 )
			{
				// Back on the main menu asks for quit confirmation.
				nextScreen = 11;
			}
			return;
		}
	
		// Cancel Key Controll
		if (keyCode == -1)
		{
			handleAction(0);
			return;
		}		

      // Soft and back keys are handled before text input, so they also work on the nickname
      // screens.
      if (keyCode == -4) { // RIGHT soft key
          handleAction(1);
          return;
      }

        if (screenState == 6  || screenState == 10)
        {
        	// Names are capped at 12 characters. inputLength counts confirmed characters, and
        	// nickname may hold one extra character that is still being cycled by repeated presses
        	// of the same digit key.
        	if (inputLength >= 12) return;
      	  
        	if (keyCode >= '0' && keyCode <= '9') {
            // With no character being cycled, the key starts a new one at its first letter.
            if (inputLength == nickname.length()) charCycle = 0;
            else {
             // A different digit confirms the character being cycled and starts a new one at the
             // new key's first letter. In "Abc" mode the confirmed capital drops the mode back to
             // lower case.
             if (lastKey != keyCode) {
               if (caseMode == 1) caseMode = 0;
               charCycle = 0;
               inputLength++;
               // Confirming the twelfth character ends input, so the new key adds nothing.
               if (inputLength == 12) return;
             } else
               charCycle = (charCycle + 1) % charTable[caseMode][keyCode - '0'].length();
            }
            // Either replace the character still being cycled or append a new one, e.g. pressing 2
            // three times gives 'a', then 'b', then 'c'.
            if (inputLength < nickname.length())
             nickname = nickname.substring(0, nickname.length() - 1)
                + charTable[caseMode][keyCode - '0'].charAt(charCycle);
            else nickname += charTable[caseMode][keyCode - '0'].charAt(charCycle);
            softKeyLabels[screenState - 1][1] = (screenState == 6 ? "save" : "send");
            softKeyLabels[screenState - 1][0] = "clear";
            repaintNeeded = true;
           }
           else if (keyCode == '#') {
             // '#' confirms any cycled character, then steps the case mode 0 → 1 → 2 → 0 and shows
             // the mode box for five loop passes.
             if (inputLength < nickname.length()) inputLength++;
             caseMode = (caseMode + 1) % 3;
             caseTimer = 5;
         	     repaintNeeded = true;
           }
           lastKey = keyCode;
           lastKeyTime = System.currentTimeMillis();
           return;
        } 
        
        int gameAction = -1;
            try {
            	// getGameAction may throw for a code with no mapping, leaving gameAction at -1. The
            	// digit checks below override it, so 2, 4, 6, 8 and 5 steer on every device.
            	gameAction = getGameAction(keyCode);
            } catch (Exception e) {
            }
        // 2 , 4, 6 , 8, 5 handler 	
        if (keyCode == '2') gameAction = UP;
        if (keyCode == '4') gameAction = LEFT;
        if (keyCode == '6') gameAction = RIGHT;
        if (keyCode == '8') gameAction = DOWN;
        if (keyCode == '5') gameAction = FIRE;
			
		switch (gameAction) {
			
			case UP:
				if (screenState == 1 || screenState == 2 || screenState == 5 || screenState == 7) {
					moveUpPending = true;
				} else if ((screenState == 3 || screenState == 4 || screenState == 8 || screenState == 9 || screenState == 11)
						&& listScroll < 0) {
					// Up scrolls one text row until the top line is back at 0.
					listScroll += smallFont.getHeight() + 2;
					repaintNeeded = true;
				}
				break;
				
			case DOWN:
				if (screenState == 1 || screenState == 2 || screenState == 5 || screenState == 7) {
					moveDownPending = true;
				} else if (screenState == 3 || screenState == 4 || screenState == 8 || screenState == 9 || screenState == 11) {
					// Down scrolls only while text extends below the window.
					if (listScroll + wrappedLines.size() * (smallFont.getHeight() + 2) > listHeight) {
						listScroll -= smallFont.getHeight() + 2;
					}
					repaintNeeded = true;
				}
				break;
				
			case FIRE:
				handleAction (1);
				break;	
		}
    }     

	public void showTitle (boolean setCurrent) 
	{
      // bestLevel only grows. A positive score leads to nickname entry, otherwise to the
      // highscores. Setting screenState to 0 first makes the run loop slide to the next screen.
      if (Game.reachedLevel >  bestLevel) bestLevel = Game.reachedLevel;
      screenState = 0;
      if (Game.score > 0) nextScreen = 6;
      else nextScreen = 4;
      repaintNeeded = true;    
      // show that title screen
      if (setCurrent) GameMidlet.display.setCurrent (this);
     }

     // call this to force repaint on the next MIDP repaint cycle
     public void requestRepaint () {
       repaintNeeded = true;
     }

	/**
	 * Returns true only when buyCredit succeeds. Level 0 buys 10 highscore sends, and 1–4 buy the
	 * next step of levels. level indexes purchaseThanks and purchaseErrors, so it must stay in
	 * 0–4.
	 */
	public boolean purchase (Displayable currentDisplay, Displayable failDisplay, 
		int level) {
        try {

			// check if the operator supports payment 
			paymentHandler.checkOperator ();

        try {

			// only go further if the buyCredit has completed successfully
			if (paymentHandler.buyCredit (level))
			 {
			  // thank the user for the purchase
			  if (level != 0)
				{
					// purchasedLevels counts purchases. loadSettings ignores stored counts above
					// 4.
					alert = new Alert ("Thank you.", purchaseThanks [level], 
					null, AlertType.INFO);
					// the timeout in milliseconds
					alert.setTimeout (3000);
					// register the new purchase
					purchasedLevels++;					
					GameMidlet.display.setCurrent(alert, currentDisplay);
				}
			  else
			  	{
			  		// Credits are set to 10, not added.
			  		pendingCredits = 10;
			  	}
			  // Persisted at once so the purchase survives a restart.
			  storeSettings();
				// report success
				return true;
			} else {
			 alert = new Alert ("Error", purchaseErrors [level], null, 
			  AlertType.ERROR);                     
			 // timeout in milliseconds
			 alert.setTimeout (10000);
			 // bring it up and return to the fail screen
			 GameMidlet.display.setCurrent (alert, failDisplay);
			} 
	} catch (Exception e) {
							alert = new Alert ("Error", "An error occured while sending payment: "
							+e.toString(),
							null, AlertType.ERROR);
							// timeout in milliseconds
							alert.setTimeout (10000);
							// bring it up and return to the fail screen
							GameMidlet.display.setCurrent (alert, failDisplay);
	} } catch (SecurityException e) {
				// the operator does not support payment
				alert = new Alert ("Error", "Sorry, but payment is not supported on your cellular operator! " +
					"Please download the correct version of the application from wap.my-siemens.com", 
						null, AlertType.ERROR);
				// timeout in milliseconds
				alert.setTimeout (10000);
				// bring it up and return to the fail screen
				GameMidlet.display.setCurrent (alert, failDisplay);
			}

			// Reached after any refused, failed or unsupported payment.
			return false;
				} // purchase () 

	    // load saved data from the record store
		public void loadSaveData ()
		 {
      		savedDataLength = 0;
			try {
             	RecordStore store = RecordStore.openRecordStore("amigodb", true); 
				if (store.getNumRecords() > 0) {  
					// The record replaces the buffer, so its length sets savedDataLength.
					saveBuffer = store.enumerateRecords(null, null, false).nextRecord();
               		savedDataLength = saveBuffer.length;
				}          
               	store.closeRecordStore();
               	store = null;
            } catch (Exception e) {}
			if (savedDataLength == 0) {
				// defaults
				try {
					// Record layout: [0] purchases, [1] current level, [2] lives, [3]
					// and [4] score high and low byte, [5] best level, [6]–[8] sound, vibration
					// and light flags, [9] send credits. Defaults mean nothing bought or saved and
					// all options on.
					savedDataLength = 10;
					saveBuffer[0] = saveBuffer[1] = saveBuffer[2] = 
						saveBuffer[3] = saveBuffer[4] = saveBuffer[5] = 0;
					saveBuffer[6] = saveBuffer[7] = saveBuffer[8] = 1;
					saveBuffer[9] = 0;
				} catch (Exception e) {}
			}
		 }

		// save data to the record store
		public static void saveData ()
		 {
			try {
             	// Deleting first leaves at most one record, which loadSaveData reads back as the
             	// first enumerated record.
             	RecordStore.deleteRecordStore("amigodb"); 
             } catch (Exception e) {}
			try {
             	RecordStore store = RecordStore.openRecordStore("amigodb", true);
             	store.addRecord(saveBuffer, 0, savedDataLength);
				store.closeRecordStore();
				store = null;
		    } catch (Exception e) {}
		 } // saveData ()

		 // parse the load data (if load success)
     	public void parseSaveData ()
      	{
        // if the save data is successfully retrieved
        if (savedDataLength > 0)
         {
          try
           {
            // parse the data
	    	currentLevel = saveBuffer [1];
	    	savedLives = saveBuffer [2];
	    	savedScore = 256 * (saveBuffer [3] & 0xff) + (saveBuffer [4] & 0xff);
	    	bestLevel = saveBuffer [5];
           }
          catch (Exception e) {}
         }

      	} // parseSaveData ()

		public static void saveProgress(int level, int lives, int score) {
			savedLives = lives;
			currentLevel = level;				
			savedScore = score;
			if (currentLevel > bestLevel) {
				bestLevel = currentLevel;
			}
			
			saveBuffer[1] = (byte)currentLevel; saveBuffer[2] = (byte)savedLives;
			// The score is split into two bytes, e.g. 1000 → 3 and 232. Every value must fit in
			// its byte.
			saveBuffer[3] = (byte)(savedScore / 256); saveBuffer[4] = (byte)(savedScore % 256);
			saveBuffer[5] = (byte)bestLevel;
		    saveData();			
		}

		// load settings from the saved data
		public void loadSettings ()
		 {
        // if the save data is successfully retrieved
        if (savedDataLength > 0)
         {
	        // purchases made
	        if (saveBuffer [0] <= 4) purchasedLevels = saveBuffer [0];
	        // pending sending credits
	        pendingCredits = saveBuffer [9];
         }
     } // loadSettings

		// store settings to the record store
		public void storeSettings ()
		 {
	        // purchases made
	        saveBuffer [0] = (byte)purchasedLevels;
	        // pending sending credits
	        saveBuffer [9] = (byte)pendingCredits;
	        // save the record store
	        saveData();
	     } // storeSettings ()

	public void loadOptions () {
 	    optionFlags[0] = optionFlags[1] = optionFlags[2] = true;
 	    if (savedDataLength > 0) {
 	    	// Only a stored 1 counts as on.
 	    	optionFlags[0] = saveBuffer[6] == 1;
 	    	optionFlags[1] = saveBuffer[7] == 1;
 	    	optionFlags[2] = saveBuffer[8] == 1;
 	    }

	     // special case for light 
	    if (optionFlags[2]) {
	       	 Light.setLightOn();
	    } else {
	       	 Light.setLightOff();
	    }

	}
	
	public void storeOptions () {
		saveBuffer[6] = (byte)(optionFlags[0] ? 1 : 0);
		saveBuffer[7] = (byte)(optionFlags[1] ? 1 : 0);
		saveBuffer[8] = (byte)(optionFlags[2] ? 1 : 0);
		saveData();
	}
}
