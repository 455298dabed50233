/*
 * Runs a Sudoku game on a 128×128 FullCanvas with one thread: each tick reads input, advances the
 * game or menu state and repaints. keyPressed stores the raw key code, and handleInput turns it
 * into direction and select flags that last one tick. update then passes control to updateGame on
 * screen 1 or to updateMenus on every other screen, and paint draws whatever the screen number
 * selects. Almost all state lives in static fields shared by these methods: the grids (all indexed
 * [column][row]), the clock digits, per-puzzle solved flags and best times, and the options.
 * Puzzles, texts, the font and images come from jar resources, and progress is kept in one
 * 2100-byte record; initGame allocates what the loop reads, so it has to run before startThread.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class SudokuCanvas extends FullCanvas implements Runnable {
	
	//Angaben in der Reihenfolge: X Y
	static int xSC_SCREEN_WIDTH = 128, ySC_SCREEN_HEIGHT = 128,
	xSC_SCREEN_CENTER = xSC_SCREEN_WIDTH / 2, ySC_SCREEN_CENTER = ySC_SCREEN_HEIGHT / 2,
	xSC_BOARD_POSITION = 6, ySC_BOARD_POSITION = 5,	xSC_GENERAL_DELAY = 10,
	xSC_FIELD_DIMENSIONS = 13, ySC_FIELD_DIMENSIONS = 12;
	
	/**
	 * Game-loop thread created by startThread; it runs run until bStopThread is set.
	 */
	Thread thread;
	
	private MrSuDoku midlet;
	
	static boolean animate[];
	// fixedCells: 1 marks a given cell; solution: the solved puzzle; board: the digits on screen
	static byte fixedCells[][], solution[][], conflicts[][], board[][], savedBoard[][];
	static byte lastNumber;
	/**
	 * System time in milliseconds of the last second counted by updateTimer, kept on whole-second
	 * steps.
	 */
	static long lTimeOfLastTick;
	// solved[mode - 1][puzzle + 1]
	static boolean solved[][];
	// bestTimes[puzzle + 1][digit], digits from seconds ones to minutes tens
	static byte bestTimes[][];
	/**
	 * Digits of the saved game's clock, in the same order as a bestTimes row.
	 */
	static byte savedTime[];
	/**
	 * Running clock as four decimal digits; updateTimer carries from one to the next, and they are
	 * combined into seconds only when a best time is compared.
	 */
	static byte secondsOnes, secondsTens, minutesOnes, minutesTens;
	
	/**
	 * introRow and introColumn point at the cell being revealed, and introCounter counts the
	 * reveal down from 83. gameMode and listMode are 1 for untimed and 2 for timed. highlightLevel
	 * 0, 1 or 2 sets how much conflict marking is kept and drawn, and animationFrame picks the
	 * manImages entry.
	 */
	static int introRow, introColumn, introCounter, savedMode, gameMode, listMode, highlightLevel, animationFrame;
	/**
	 * listStart is the first entry number of the current list and listScroll how many rows it has
	 * scrolled. The key flags hold 1 only for the tick a key was pressed. cursorColumn and
	 * cursorRow give the board cell under the cursor.
	 */
	static int listScroll, listStart, solveRequest, keyBack, cursorColumn, cursorRow;
	static int lanternX1, lanternY, lanternX2, lanternX3;
	/**
	 * titlePhase steps from 1 to 3 on the title screen. language is -1 for German, 1 for English
	 * and 0 before one has been chosen. menuSelection is the highlighted item, or the entry number
	 * in the lists.
	 */
	static int titlePhase, keySoftRight, language, keySelect, savedPuzzle, textOffset, menuSelection;
	/**
	 * iTickSpeed is the sleep in milliseconds between ticks. tickCount counts ticks since the last
	 * setScreen and drives blinking. winCounter counts down the win animation, and cursorX and
	 * cursorY are the cursor's pixel position.
	 */
	static int iTickSpeed, tickCount, winCounter, cursorY, cursorX, helpPage, splashCounter, musicDelay;
	
	/**
	 * redraw asks paint to draw the current menu screen and boardRedraw asks it to draw the game
	 * board; without them paint leaves the previous picture in place.
	 */
	static boolean timed, bStopThread, inputLocked, puzzleSolved, savedOption, showBoard, gameRunning, redraw;
	static boolean soundOn, inputReady, boardRedraw, useGems, keyHeld;
	
	Image backImage;
	Image background;
	Image cursorImage1, cursorImage2;
	Image deleteImage;
	Image lanternImage;
	Image handImage;
	Image easySelectedImage, easyImage, mediumSelectedImage, mediumImage, hardSelectedImage, hardImage;
	Image untimedSelectedImage, untimedImage, timedSelectedImage, timedImage;
	Image logoImage;
	Image arrowImage;
	Image shadowImage;
	Image boardImage;
	Image dotImage;
	Image numberImages[];
	Image numberImagesGreen[];
	Image numberImagesRed[];
	Image gemImages[], gemImagesGreen[], gemImagesRed[];
	Image manImages[];
	
	/**
	 * Ticks left to show the no-saved-game message on the title screen.
	 */
	static int noSaveMessage;
	/**
	 * Last key code from keyPressed; handleInput reads it once per tick and resets it to 0.
	 */
	static int pressedKey = 0;
	static int gameAction = 0;
	/**
	 * Current screen: 1 board, 2 title menu, 4 help, 5 options, 8 difficulty choice, 9 version and
	 * contact text, 10 logo, 11 best-time list, 13 language choice, 14 puzzle list, 15 untimed or
	 * timed choice, 30 sound choice.
	 */
	static int screen;
	static int puzzleNumber;
	static int helpArrow;
	/**
	 * Menu item to carry out this tick, set from menuSelection by a select press; updateMenus
	 * clears it at the end of every tick.
	 */
	static int action;
	static int introTimer;
	
	/**
	 * Direction flags, 1 only in the tick in which the matching key was pressed.
	 */
	short keyUp = 0;
	short keyDown = 0;
	short keyRight = 0;
	short keyLeft = 0;
	
	static String texts[];
	static String helpTexts[];
	
	/**
	 * Music player, started with the title tune and given a null path when sound is switched off.
	 */
	MidiPlayer player = new MidiPlayer();
	
	static Image fontImage;
	/**
	 * Pixel height of one glyph row in the font image, used as the clip height for each glyph.
	 */
	static int fontHeight = 9;
	// per glyph: x offset in the font image and width
	static int[][] glyphs;
	
	static final int ALIGN_LEFT = 0;
	static final int ALIGN_RIGHT = 1;
	static final int ALIGN_CENTER = 3;
	
	public SudokuCanvas(MrSuDoku midlet) {
		this.midlet = midlet;
	}

	/**
	 * Lets outside code run the canvas's hideNotify handling.
	 */
	public void pauseOnHide() {
		hideNotify();
	}
	
	/**
	 * Reads two resources named "/set" plus a number, two bytes per cell. The first byte of each
	 * pair in one file gives the solution digit, and the second byte of each pair in another gives
	 * the given-cell flag. Bytes fill the grids with the first index outer, so a file runs through
	 * column 0 before column 1. An IOException returns early and leaves the grids partly filled.
	 */
	private void loadPuzzle(int iPuzzle) {
		// The solution file is iPuzzle % 29. The givens file is iPuzzle % 10 plus 0, 10 or 20 for
		// puzzles 0–99, 100–199 and 200–299. Puzzle 123 reads "/set7" (123 − 116) and "/set13".
		int iSolution = iPuzzle % 29; int iGiven = iPuzzle % 28;
		if(iPuzzle < 100) {
			iGiven = iPuzzle % 10;
		}
		if((iPuzzle >= 100) && (iPuzzle < 200)) {
			iGiven = (iPuzzle % 10) + 10;
		}
		if(iPuzzle >= 200) {
			iGiven = (iPuzzle % 10) + 20; 
		}

		// The second byte of each pair is read and dropped, which keeps the stream aligned on cell
		// pairs.
		DataInputStream inpMrSudoku = new DataInputStream(getClass().getResourceAsStream("/set" + iSolution));
		try {
			for(int iCounter1 = 0; iCounter1 < 9; iCounter1++) {
				for(int iCounter2 = 0; iCounter2 < 9; iCounter2++) {
					solution[iCounter1][iCounter2] = (byte)inpMrSudoku.read();
					inpMrSudoku.read();
				}
			}
			inpMrSudoku.close();
		} catch (IOException e) { e.printStackTrace(); return; }
		
		// This pass drops the first byte of each pair instead and keeps the second; startPuzzle
		// treats 1 as a cell shown from the start.
		inpMrSudoku = new DataInputStream(getClass().getResourceAsStream("/set" + iGiven));
		try {
			for(int iCounter1 = 0; iCounter1 < 9; iCounter1++) {
				for(int iCounter2 = 0; iCounter2 < 9; iCounter2++) {
					inpMrSudoku.read();
					fixedCells[iCounter1][iCounter2] = (byte)inpMrSudoku.read();	
				}
			}
			inpMrSudoku.close();
		} catch (IOException e) { e.printStackTrace(); return; }
		inpMrSudoku = null;
		System.gc();
	}
	
	/**
	 * Appends ".png" to the resource path. An IOException is swallowed and null is returned, so a
	 * missing image only shows up when something draws it.
	 */
	private Image loadImage(String sImage) {
		Image img = null;
			try {
			img = Image.createImage(sImage + ".png");
			}
			catch(IOException e) {
			}
		return img;
	}
	
	/**
	 * Only case 0 loads anything; it fetches every image the screens draw.
	 */
	private void loadImages(int iCase) {
		System.gc();
		if(iCase == 0) {
			logoImage = loadImage("/gamgo");
			dotImage = loadImage("/punkt");
			background = loadImage("/background");
			arrowImage = loadImage("/menuarrow");
			deleteImage = loadImage("/del");
			lanternImage = loadImage("/latern");
			cursorImage1 = loadImage("/cursor_1");
			cursorImage2 = loadImage("/cursor_2");
			handImage = loadImage("/hand");
			boardImage = loadImage("/board");
			backImage = loadImage("/back");
			easySelectedImage = loadImage("/oew");
			easyImage = loadImage("/oeb");
			mediumSelectedImage = loadImage("/omw");
			mediumImage = loadImage("/omb");
			hardSelectedImage = loadImage("/ohw");
			hardImage = loadImage("/ohb");
			untimedSelectedImage = loadImage("/gcw");
			untimedImage = loadImage("/gcb");
			timedSelectedImage = loadImage("/gtw");
			timedImage = loadImage("/gtb");
			// The digit sets are indexed by digit and named "/st" plus the digit plus a suffix;
			// each comes plain, green (player entries) and red (conflict overlay), for both number
			// and gem styles.
			numberImages = new Image[10];
			for(int iCounter1 = 0; iCounter1 < numberImages.length; iCounter1++)
				numberImages[iCounter1] = loadImage("/st" + iCounter1);
			numberImagesGreen = new Image[10];
			for(int iCounter1 = 0; iCounter1 < numberImagesGreen.length; iCounter1++)
				numberImagesGreen[iCounter1] = loadImage("/st" + iCounter1 + "g");
			numberImagesRed = new Image[10];
			for(int iCounter1 = 0; iCounter1 < numberImagesRed.length; iCounter1++)
				numberImagesRed[iCounter1] = loadImage("/st" + iCounter1 + "r");
			gemImages = new Image[10];
			for(int iCounter1 = 0; iCounter1 < gemImages.length; iCounter1++)
				gemImages[iCounter1] = loadImage("/st" + iCounter1 + "gem");
			gemImagesGreen = new Image[10];
			for(int iCounter1 = 0; iCounter1 < gemImagesGreen.length; iCounter1++)
				gemImagesGreen[iCounter1] = loadImage("/st" + iCounter1 + "gemg");
			gemImagesRed = new Image[10];
			for(int iCounter1 = 0; iCounter1 < gemImagesRed.length; iCounter1++)
				gemImagesRed[iCounter1] = loadImage("/st" + iCounter1 + "gemr");
			// Frames man1 to man5 go into indices 0 to 4, matching the animationFrame values used
			// by the intro, the win animation and the title screen.
			manImages = new Image[5];
			for(int iCounter1 = 0; iCounter1 < manImages.length; iCounter1++)
				manImages[iCounter1] = loadImage("/man" + (iCounter1 + 1));
			shadowImage = loadImage("/shadow");
		}
		System.gc();
	}

	/**
	 * font.dat holds ';'-terminated records read with readString: one record that is skipped, the
	 * glyph count, then one record per glyph. Any exception ends loading silently and leaves
	 * fontImage and glyphs filled only as far as they got.
	 */
	public void loadFont() {
		try {
			fontImage = Image.createImage("/font.png");
		} catch (Exception e) {
			
		}
	
		try {
			InputStream fs = getClass().getResourceAsStream("/font.dat");
			readString(fs);
			int number = Integer.parseInt(readString(fs));
			glyphs = new int[number][2];
			for (int i = 0; i < number; i++) {
				String fields = readString(fs);
				int len = fields.length();
				int field = 0;
				int column = 0;
				int comma;
				// comma separated values; the first one is skipped
				for (int z = 0; z < len; z = comma + 1) {
					// Each value has to be followed by a comma, because the substring ends at the
					// next comma. The first value is skipped and the next two become the x offset
					// and the width, so "x,10,6," gives offset 10 and width 6.
					comma = fields.indexOf(",", z);
					String value = fields.substring(z, comma);
					if (field > 0) {
						glyphs[i][column++] = Integer.parseInt(value);
					}
					field++;
				}
			}			
			fs.close();
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Saves the clip, draws through drawFontString (which narrows the clip to each glyph in turn)
	 * and restores it afterwards, so later drawing is not cut to the last glyph.
	 */
	public void drawText(Graphics g,String s,int xpos,int ypos,int mode,int col)
	{
		int id;
		int clipX=g.getClipX();
		int clipY=g.getClipY();
		int clipHeight=g.getClipHeight();
		int clipWidth=g.getClipWidth();
		int len=0;
		// Centring measures the string as the sum of width − 1 per glyph, using 5 for characters
		// without a glyph, and moves the start left by half. Glyph widths 6 and 7 give len = 5 + 6
		// = 11, so the start moves 5 pixels left.
		if (mode==ALIGN_CENTER) {
			for (int i = 0; i < s.length(); i++) {
				id=glyphIndex(s.charAt(i));
				int width;
				if(id!=-1)
					width=glyphs[id][1];
				else
					width=5;
				len+=width-1;
			}
			xpos-=len/2;
			mode=ALIGN_LEFT;
			drawFontString(g,s,mode,xpos,ypos,col);
		}
		if(mode==ALIGN_LEFT)
		{
			drawFontString(g,s,mode,xpos,ypos,col);
		}
		if(mode==ALIGN_RIGHT) drawFontString(g,s,mode,xpos,ypos,col);
		// Restores the clip saved at the start.
		g.setClip(clipX,clipY,clipWidth,clipHeight);
	}

	/**
	 * Each glyph is drawn by clipping to a box of its width by fontHeight at the pen position and
	 * drawing the whole font image shifted left by the glyph's x offset, so only that glyph's
	 * strip shows. Anchor 20 is TOP|LEFT. The pen advances width − 1, so neighbouring glyphs share
	 * one pixel column; characters without a glyph advance 3 pixels.
	 */
	void drawFontString(Graphics g,String s,int mode,int xpos, int ypos,int col)
	{
		int id=0;
		switch(mode)
		{
			case ALIGN_LEFT:
			for(int i=0;i<s.length();i++)
			{
				id=glyphIndex(s.charAt(i));
				if(id==-1)  xpos=xpos+3;
				else {
				int xoff=glyphs[id][0];
				int width=glyphs[id][1];
				g.setClip(xpos,ypos,width,fontHeight);
				g.drawImage(fontImage,xpos-xoff,ypos,20);
				xpos=xpos+width-1; }
			}
			break;
			// Right alignment walks the string backwards and moves the pen left before each glyph,
			// so the last character ends at xpos. A character without a glyph takes 4 pixels here,
			// and any other mode draws nothing.
			case ALIGN_RIGHT:
			for(int i=s.length()-1;i>-1;i--)
			{
				id=glyphIndex(s.charAt(i));
				if(id==-1) {xpos=xpos-4;}
				else {
				int xoff=glyphs[id][0];
				int width=glyphs[id][1];
				xpos-=(width-1);
				g.setClip(xpos,ypos,width,fontHeight);
				g.drawImage(fontImage,xpos-xoff,ypos,20);
				}
			}
			break;
			default:
			break;
		}
	}
	
	/**
	 * Digits map to 0–9 and 'A' to 'Z' to 10–35, so 'B' is 11. The switch gives fixed slots to the
	 * listed punctuation and to 'c'. Anything else returns -1, which the drawing code turns into a
	 * blank gap.
	 */
	public int glyphIndex(int c)  // uppercase letters, digits and some punctuation
	{
		int idx=-1;
		switch(c)
		{
			case '!':
				idx=38;break;
			case ',':
				idx=36;break;
			case 'c':
				idx=44;break;
			case '.':
				idx=37;break;
			case '(':
				idx=c;break;
			case ')':
				idx=c;break;
			case ':':
				idx=39;break;
			case '<':
				idx=42;break;
			case '>':
				idx=43;break;
			case '@':
				idx=45;break;
			default:
				;
		}
		if(c>='0'&&c<='9') idx=c-'0';
		else

		if(c>='A'&&c<='Z') idx=c-'A'+10;
		return idx;
	}

	/**
	 * Collects characters up to, but not including, ';' and builds the record string from them. On
	 * an exception the empty string is returned.
	 */
	private String readString(InputStream inStream) {
		char buffer = ' ';
		String text = "";
		String result = new String();
		try {
			do {
				buffer = (char) inStream.read();
				if(buffer!=';')text = text + buffer;
			} while ((buffer) != ';');
			result = text;
			// Reads two bytes after each terminator, so records have to be separated by exactly
			// two bytes, such as a CR LF pair.
			inStream.read();  //skip next linefeed
			inStream.read();
		} catch (Exception e) {
		}
		return result;
	}


	/**
	 * An iLanguage of -1 loads the German strings and any other value the English ones. Exactly 70
	 * entries in the readString format are read, so the file must hold at least that many.
	 */
	private void loadLocalizedText(int iLanguage) {
		String sFile = "";
		if(iLanguage == -1) sFile = "/langDE.txt";
		else sFile = "/langEN.txt";
		try {
			InputStream inStream = midlet.getClass().getResourceAsStream(sFile);
			char buffer = ' ';
			String sText = "";

			// Each entry is parsed the way readString does it: characters up to ';', then two
			// skipped bytes. texts has 80 slots, so indices 70–79 stay null, and an exception
			// leaves the entries read so far.
			for(int iCounter1 = 0; iCounter1 < 70; iCounter1++) {
				sText = "";

				do {
					buffer = (char)inStream.read();
					if(buffer!=';')sText += buffer;
				} while( buffer != ';');
				texts[iCounter1] = sText;
			
				inStream.read();
				inStream.read();

			}
			inStream.close();

			return;
		} catch (Exception e) {
		}
	}

	
	/**
	 * Nulls the help lines when the help screen is left; loadHelpText fills them again each time
	 * screen 4 is entered.
	 */
	private void clearHelpText() {
		for(int iCounter1 = 0; iCounter1 < 130; iCounter1++) {
			helpTexts[iCounter1] = null;
		}
	}

	private void loadHelpText(int iLanguage) {
		String sFile = "";
		if(iLanguage == -1) sFile = "/hilfeDE.txt";
		else sFile = "/hilfeEN.txt";
		try {
			InputStream inStream = midlet.getClass().getResourceAsStream(sFile);
			char buffer = ' ';
			String sText = "";
			for(int iCounter1 = 0; iCounter1 < 130; iCounter1++) {
				sText = "";

				do {
					buffer = (char)inStream.read();
					if(buffer!=';')sText += buffer;
				} while( buffer != ';');
				helpTexts[iCounter1] = sText;
				
				inStream.read();
				inStream.read();
			}
			inStream.close();
			return;
		} catch (Exception e) {
		}
	}

	/**
	 * Allocates every array and resets state before loadOrSaveData(1), which writes into solved,
	 * bestTimes, savedTime and savedBoard and sets the options and language. After that the texts
	 * load in the stored language, followed by the font and the images. A language of 0 (what a
	 * new record holds) opens the language screen; otherwise the game goes straight to the sound
	 * choice.
	 */
	public void initGame () {
		keyHeld = false;
		// At 50, updateMenus never counts musicDelay up, so the title tune waits until the logo
		// screen resets it to 0.
		musicDelay = 50;
		savedTime = new byte[4];
		// Slot 0 of the puzzle dimension is never filled from storage; slots 1–300 hold puzzle
		// numbers 0–299 plus one.
		solved = new boolean[2][301];
		bestTimes = new byte[301][4];
		for (int iMode = 0; iMode < 2; iMode++) {
			for (int iPuzzle = 0; iPuzzle < 301; iPuzzle++) {
				solved[iMode][iPuzzle] = false;
			}
		}
		for (int iPuzzle = 0; iPuzzle < 301; iPuzzle++) {
			for (int iDigit = 0; iDigit < 4; iDigit++) {
				bestTimes[iPuzzle][iDigit] = 0;
			}
		}
		animationFrame = 0;
		listMode = 0;
		titlePhase = 1;
		noSaveMessage = 0;
		keySoftRight = 0;
		texts = new String[80];
		helpTexts = new String[140];
		animate = new boolean[10];
		for (int iCounter1=0; iCounter1<animate.length; iCounter1++)
			animate[iCounter1] = false;
		gameRunning = false;
		redraw = false;
		fixedCells = new byte[9][9];
		solution = new byte[9][9];
		board = new byte[9][9];
		savedBoard = new byte[9][9];
		conflicts = new byte[9][9];
		// Milliseconds the loop sleeps between ticks.
		iTickSpeed = 30;
		tickCount = 0;
		bStopThread = false;
		keySelect = 0;
		soundOn = true;
		useGems = false;
		savedPuzzle = 0;
		savedMode = 0;

		loadOrSaveData(1);
		loadLocalizedText (language);
		loadFont();
		loadImages (0);
		
		if (language == 0)
			setScreen (13);
		else
			setScreen (30);
	}
	
	// mode 1 loads the saved data, any other value stores it
	private void loadOrSaveData (int iMode) {
		RecordStore rs = null;
		try {
			try {
				// Opens the store without creating it. If that throws, a new store is made whose
				// first record, id 1, is a 2100-byte default record. It has sound, savedOption and
				// board drawing on, gems off, language 0 and highlight level 2. Bytes 1854 and
				// 1855 give savedPuzzle = 0*128 + (−1) = −1, which the title menu reads as no
				// saved game.
				rs = RecordStore.openRecordStore ("meins", false);
			} catch (Exception e) {
				rs = RecordStore.openRecordStore ("meins", true);
				byte bDefaults[] = new byte[2100];
				for (int iCounter2 = 0; iCounter2<2100; iCounter2++)
				bDefaults[iCounter2] = 0;
				bDefaults[1850] = 1;
				bDefaults[1851] = 1;
				bDefaults[1852] = 1;
				bDefaults[1853] = 0;
				bDefaults[1854] = 0;
				bDefaults[1855] = -1;
				bDefaults[1861] = 0;
				bDefaults[1862] = 2;
				rs.addRecord (bDefaults, 0, bDefaults.length);
			}
			int iOffset;
			// Record layout: bytes 0–299 hold untimed solved flags and 300–599 timed ones. Bytes
			// 600–1799 are four blocks of 300 best-time digits, from seconds ones to minutes tens.
			// Bytes 1850–1862 hold the options, saved puzzle, mode, clock, language and highlight
			// level, and bytes 1900–1980 the saved board with the first index outer. Entry k maps
			// to slot k + 1.
			if (iMode == 1) {
				byte bDataInput[] = rs.getRecord (1);
				for(int iCounter1 = 0; iCounter1<300; iCounter1++) {
					if(bDataInput[iCounter1]==0)
						solved[0][iCounter1+1]=false;
					else solved[0][iCounter1+1]=true;
				}
				for(int iCounter1 = 0; iCounter1<300; iCounter1++) {
					if(bDataInput[iCounter1+300]==0)
						solved[1][iCounter1+1]=false;
					else solved[1][iCounter1+1]=true;
				}
				for(int iCounter1 = 0; iCounter1<300; iCounter1++)
					bestTimes[iCounter1+1][0] = bDataInput[iCounter1+600];
				for(int iCounter1 = 0; iCounter1<300; iCounter1++)
					bestTimes[iCounter1+1][1] = bDataInput[iCounter1+900];
				for(int iCounter1 = 0; iCounter1<300; iCounter1++)
					bestTimes[iCounter1+1][2] = bDataInput[iCounter1+1200];
				for(int iCounter1 = 0; iCounter1<300; iCounter1++)
					bestTimes[iCounter1+1][3] = bDataInput[iCounter1+1500];
				if(bDataInput[1850]==0) soundOn=false; else soundOn=true;
				if(bDataInput[1851]==0) savedOption=false; else savedOption=true;
				if(bDataInput[1852]==0) showBoard=false; else showBoard=true;
				if(bDataInput[1853]==0) useGems=false; else useGems=true;
				// The saved puzzle number is split into its quotient and remainder by 128 so that
				// values up to 299 fit in signed bytes: 250 is stored as 1 and 122 and read back
				// as 1*128 + 122.
				savedPuzzle=bDataInput[1854]*128+bDataInput[1855];
				savedMode=bDataInput[1856];
				savedTime[0] = bDataInput[1857];
				savedTime[1] = bDataInput[1858];
				savedTime[2] = bDataInput[1859];
				savedTime[3] = bDataInput[1860];
				language=bDataInput[1861];
				highlightLevel=bDataInput[1862];
				iOffset=1900;
				for(int iCounter1 = 0; iCounter1<9; iCounter1++) {
					for(int iCounter2 = 0; iCounter2<9; iCounter2++) {
						savedBoard[iCounter1][iCounter2]=bDataInput[iOffset];
						iOffset++;
					}
				}	
			} else {
				byte bDataSave[]=new byte[2100];
				for (int iCounter1 = 0; iCounter1<300; iCounter1++) {
					if(solved[0][iCounter1+1])
						bDataSave[iCounter1]=1;
					else
						bDataSave[iCounter1]=0;
				}
				for (int iCounter1 = 0; iCounter1<300; iCounter1++) {
					if(solved[1][iCounter1+1])
						bDataSave[iCounter1+300]=1;
					else
						bDataSave[iCounter1+300]=0;
				}
				for (int iCounter1 = 0; iCounter1<300; iCounter1++)
					bDataSave[iCounter1+600]=bestTimes[iCounter1+1][0];
				for (int iCounter1 = 0; iCounter1<300; iCounter1++)
					bDataSave[iCounter1+900]=bestTimes[iCounter1+1][1];
				for (int iCounter1 = 0; iCounter1<300; iCounter1++)
					bDataSave[iCounter1+1200]=bestTimes[iCounter1+1][2];
				for (int iCounter1 = 0; iCounter1<300; iCounter1++)
					bDataSave[iCounter1+1500]=bestTimes[iCounter1+1][3];
				if (!soundOn)
					bDataSave[1850]=0;
				else
					bDataSave[1850]=1;
				if (!savedOption)
					bDataSave[1851]=0;
				else
					bDataSave[1851]=1;
				if (!showBoard)
					bDataSave[1852]=0;
				else
					bDataSave[1852]=1;
				if (!useGems)
					bDataSave[1853]=0;
				else
					bDataSave[1853]=1;
				// Same split as the load path: quotient by 128 in byte 1854, remainder in byte
				// 1855.
				bDataSave[1854]=(byte)(savedPuzzle/128);
				bDataSave[1855]=(byte)(savedPuzzle%128);
				bDataSave[1856]=(byte)savedMode;
				bDataSave[1857]=savedTime[0];
				bDataSave[1858]=savedTime[1];
				bDataSave[1859]=savedTime[2];
				bDataSave[1860]=savedTime[3];
				bDataSave[1861]=(byte)language;
				bDataSave[1862]=(byte)highlightLevel;
				iOffset=1900;
				for(int iCounter1 = 0; iCounter1<9; iCounter1++) {
					for(int iCounter2 = 0; iCounter2<9; iCounter2++) {
						bDataSave[iOffset]=savedBoard[iCounter1][iCounter2];
						iOffset++;
					}
				}
				// Replaces record 1 in full.
				rs.setRecord (1, bDataSave, 0, bDataSave.length);
			}
		} catch (Exception e) {
		} finally {
			// Closing runs in every case; if no store was opened, rs is null and that exception is
			// swallowed here as well.
			try {
				rs.closeRecordStore ();
				rs = null;
				System.gc ();
			} catch (Exception e) {
			}
		}
	}

	
	/**
	 * Starts the game loop on a new thread.
	 */
	public void startThread () {
		thread = new Thread (this);
		thread.start ();
	}

	/**
	 * Each tick runs update, asks for a repaint, and serviceRepaints waits until paint has
	 * finished, so paint sees one tick's state before the next update; then it sleeps iTickSpeed
	 * ms. When bStopThread is set (by the quit item or stopGame), the loop ends and the midlet is
	 * destroyed from this thread.
	 */
	public void run () {
		while(!bStopThread) {
			update();
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(iTickSpeed);
			}
			catch(Exception e) {
			}
		}
		if (bStopThread)
			midlet.destroyApp(false);
	}

	/**
	 * Only sets the flag; the loop sees it at its next check, so shutdown happens after the
	 * current tick.
	 */
	public void stopGame () {
		bStopThread = true;
	}

	/**
	 * Ends the finished game so that the title menu offers no continue item, then shows the title.
	 */
	private void closeFinishedGame() {
		gameRunning = false;
		setScreen(2);
	}

	/**
	 * In title phase 3, select carries out the highlighted item through action. On a solved board
	 * it closes the game and returns to the title. In every other case it sets keySelect for the
	 * current screen's update code.
	 */
	private void handleSelect() {
		if (screen == 12) keySoftRight = 1;
		if (screen == 2) {
			if (titlePhase == 1) keySelect = 1;
			if (titlePhase == 2) keySelect = 1;
			if (titlePhase == 3) action = menuSelection;
		}
		if (screen == 1) {
			if (puzzleSolved) {
				closeFinishedGame();
				redraw = true;
			} else keySelect = 1;
		} else keySelect = 1;
	}

	/**
	 * Turns pressedKey into flags for this tick: a key sets its own flag after clearing all the
	 * others. When no key arrived, every flag is cleared and keyHeld drops. pressedKey is reset at
	 * the end, so each keyPressed call produces input for at most one tick.
	 */
	public void handleInput () {
		if (pressedKey != 0) {
			keyHeld = true;
			if (screen != 1)
				redraw = true;
			keyLeft = 0; keyRight = 0; keyUp = 0; keyDown = 0;
			redraw = true;
			keySelect = 0;
			keyBack = 0;
			solveRequest = 0;
			// Each direction accepts three codes: the value of its game action (LEFT, RIGHT, DOWN
			// or UP), the number key 4, 6, 8 or 2, and the FullCanvas arrow codes -1 to -4. Select
			// is -5 or key 5.
			if (pressedKey == LEFT || pressedKey == KEY_NUM4 || pressedKey == -3) keyLeft = 1;
			if (pressedKey == RIGHT || pressedKey == KEY_NUM6 || pressedKey == -4) keyRight = 1;
			if (pressedKey == DOWN || pressedKey == KEY_NUM8 || pressedKey == -2) keyDown = 1;
			if (pressedKey == UP || pressedKey == KEY_NUM2 || pressedKey == -1) keyUp = 1;
			if (pressedKey == -5 || pressedKey == KEY_NUM5) handleSelect();
			// -6 and -7 are the FullCanvas left and right soft key codes. The left one acts as
			// back, and on the language and sound screens also as select.
			if (pressedKey == -6) {
				keyBack = 1;
				if (screen == 13 || screen == 30) keySelect = 1;
			}
			// The title check comes first, so the press that leaves the board here does not
			// continue the game in the same tick. Leaving an unsolved board keeps gameRunning set
			// so the title offers continue, and after a win the key closes the game.
			if (pressedKey == -7) {
				if (gameRunning && screen == 2) action = 1;
				if (!inputLocked && !puzzleSolved && screen == 1 && inputReady) {
					gameRunning = true;
					setScreen(2);
					redraw = true;
				}
				if (inputReady) keySoftRight = 1;
				if (screen == 1 && puzzleSolved) {
					closeFinishedGame();
					redraw = true;
				}
			}
		}
		if (pressedKey == 0) {
			keyLeft = 0; keyRight = 0; keyUp = 0; keyDown = 0;
			keySelect = 0;
			keyBack = 0;
			keyHeld = false;
		}
		pressedKey = 0;
	}

	/**
	 * Stores the key for the next tick's handleInput; a later press before that tick overwrites
	 * it.
	 */
	public void keyPressed(int keyCode) {
		pressedKey = keyCode;
		gameAction = getGameAction(keyCode);
	}

	/**
	 * Only gameAction is cleared; pressedKey is untouched, so releases never produce input.
	 */
	public void keyReleased(int keyCode) {
		gameAction = 0;
	}

	/**
	 * Clears pending key flags and action, so the press that opened a screen is not acted on again
	 * there. For example, when screen 8 opens screen 14, keySelect is already 0 when screen 14's
	 * block runs in the same tick. It also asks for a redraw and resets the selection, tickCount
	 * and help page, then adjusts for the target screen.
	 */
	private void setScreen(int iScreen) {
		keySoftRight = 0;
		keySelect = 0;
		keyBack = 0;
		redraw = true;
		menuSelection = 1;
		helpArrow = 2;
		tickCount = 0;
		action = 0;
		helpPage = 1;
		animate[1] = true;
		if (iScreen == 2) {
			menuSelection = 2;
			if (gameRunning) menuSelection = 1;
		}
		if (iScreen == 10) splashCounter = 0;
		if (iScreen == 4) {
			menuSelection = 3;
			loadHelpText(language);
		}
		if (iScreen == 13) menuSelection = 1;
		if (iScreen == 30) menuSelection = 1;
		if (iScreen == 8) menuSelection = 1;
		if (iScreen == 14) listScroll = 0;
		if (iScreen == 11) {
			listScroll = 0;
			listMode = 2;
			listStart = 1;
		}
		screen = iScreen;
	}

	// iNew == 1 starts a fresh puzzle, iPuzzle == -98 restores the saved one
	private void startPuzzle(int iPuzzle, int iMode, int iNew) {
		animate[1] = true;
		introCounter = 0;
		puzzleSolved = false;
		winCounter = 0;
		for (int iCounter1 = 0; iCounter1 < 9; iCounter1++) {
			for (int iCounter2 = 0; iCounter2 < 9; iCounter2++) {
				conflicts[iCounter1][iCounter2] = 0;
			}
		}
		// A fresh start resets the cursor and clock, then loads the puzzle. Only given cells are
		// copied from the solution and every other cell is set to 0. introTimer starts the intro
		// animation.
		if (iNew == 1) {
			introTimer = xSC_GENERAL_DELAY;
			animationFrame = 1;
			puzzleNumber = iPuzzle;
			gameMode = iMode;
			if (iMode == 1) timed = false;
			if (iMode == 2) timed = true;
			cursorX = xSC_BOARD_POSITION;
			cursorY = ySC_BOARD_POSITION;
			cursorColumn = 0;
			cursorRow = 0;
			lastNumber = -1;
			secondsOnes = 0;
			secondsTens = 0;
			minutesOnes = 0;
			minutesTens = 0;
			loadPuzzle(puzzleNumber);
			for (int iCounter1 = 0; iCounter1 < 9; iCounter1++) {
				for (int iCounter2 = 0; iCounter2 < 9; iCounter2++) {
					if (fixedCells[iCounter1][iCounter2] == 1)
						board[iCounter1][iCounter2] = solution[iCounter1][iCounter2];
					else
						board[iCounter1][iCounter2] = 0;
				}
			}
		}
		// Restoring loads the saved puzzle and clock, copies the given cells, then overwrites the
		// whole board with savedBoard, which was copied from a board that already held the givens.
		// Any other iPuzzle with iNew 0, such as the −99 from the title menu, only resets
		// conflicts and win state and returns to the running game.
		if (iPuzzle == -98) {
			puzzleNumber = savedPuzzle;
			gameMode = savedMode;
			cursorX = xSC_BOARD_POSITION;
			cursorY = ySC_BOARD_POSITION;
			if (gameMode == 1) timed = false;
			if (gameMode == 2) timed = true;
			cursorColumn = 0;
			cursorRow = 0;
			lastNumber = -1;
			secondsOnes = savedTime[0];
			secondsTens = savedTime[1];
			minutesOnes = savedTime[2];
			minutesTens = savedTime[3];
			loadPuzzle(puzzleNumber);
			for (int iCounter1 = 0; iCounter1 < 9; iCounter1++) {
				for (int iCounter2 = 0; iCounter2 < 9; iCounter2++) {
					if (fixedCells[iCounter1][iCounter2] == 1)
						board[iCounter1][iCounter2] = solution[iCounter1][iCounter2];
				}
			}
			for (int iCounter1 = 0; iCounter1 < 9; iCounter1++) {
				for (int iCounter2 = 0; iCounter2 < 9; iCounter2++) {
					board[iCounter1][iCounter2] = savedBoard[iCounter1][iCounter2];
				}
			}
		}
		// Moving the clock base to now keeps time spent in menus from being counted.
		if (timed) lTimeOfLastTick = System.currentTimeMillis();
		// The screen is set directly rather than through setScreen, so menu fields keep their
		// values.
		screen = 1;
		boardRedraw = true;
	}

	/**
	 * One block per screen reads the flags handleInput set this tick; action is cleared at the end
	 * so a chosen item runs once.
	 */
	private void updateMenus() {
		inputReady = true;
		if (noSaveMessage > 0) {
			noSaveMessage--;
			redraw = true;
		}
		if (menuSelection < 1) menuSelection = 1;
		if (screen == 2) {
			// Redrawing every third tick lets paint blink the arrows, which it shows while
			// tickCount % 6 < 3.
			if (tickCount % 6 == 0) redraw = true;
			if (tickCount % 6 == 3) redraw = true;
			// After the logo screen sets musicDelay to 0, it counts up to 5 and the tune starts on
			// the tick it reaches 2.
			if (musicDelay < 5) musicDelay++;
			if (musicDelay == 2) player.start("/mrsudoku2.mid", 127);
			// Phase 2 is checked before phase 1, so one press advances only one phase.
			if (titlePhase == 2 && keyHeld) titlePhase = 3;
			if (titlePhase == 1 && keyHeld) titlePhase = 2;
			if (titlePhase == 3) {
				if (keyLeft == 1) menuSelection--;
				if (keyRight == 1) menuSelection++;
				// Items wrap within 1–5; item 1, continue, exists only while a game runs, so
				// without one the range is 2–5.
				if (menuSelection > 5) {
					if (gameRunning) menuSelection = 1;
					else menuSelection = 2;
				}
				if (!gameRunning && menuSelection < 2) menuSelection = 5;
				if (menuSelection < 1) menuSelection = 5;
				// With no running game, startPuzzle is not called and the title stays.
				if (action == 1) {
					// continue the running game
					animate[1] = true;
					if (gameRunning) startPuzzle(-99, gameMode, 0);
				}
				if (action == 2) {
					animate[1] = true;
					setScreen(15);
				}
				if (action == 3) {
					// resume the saved game
					animate[1] = true;
					if (savedPuzzle > -1) startPuzzle(-98, savedMode, 0);
					else {
						noSaveMessage = 10;
						redraw = true;
					}
				}
				if (action == 4) {
					animate[1] = true;
					setScreen(5);
				}
				// Save and quit: with a game running, the board and clock are copied into the
				// saved slots. The record is then written and the loop is stopped, which destroys
				// the midlet.
				if (action == 5) {
					// save and quit
					if (gameRunning) {
						savedPuzzle = puzzleNumber;
						savedMode = gameMode;
						savedTime[0] = secondsOnes;
						savedTime[1] = secondsTens;
						savedTime[2] = minutesOnes;
						savedTime[3] = minutesTens;
						for (int iCounter1 = 0; iCounter1 < 9; iCounter1++) {
							for (int iCounter2 = 0; iCounter2 < 9; iCounter2++) {
								savedBoard[iCounter1][iCounter2] = board[iCounter1][iCounter2];
							}
						}
					}
					loadOrSaveData(2);
					bStopThread = true;
				}
			}
		}
		// Left and right flip pages 1–18 and choose which arrow paint highlights; the right soft
		// key goes to the title and back goes to options, and both free the help text.
		if (screen == 4) {
			action = 0;
			if (keyLeft == 1) {
				helpArrow = 1;
				action = 1;
				keyLeft = 0;
			}
			if (keyRight == 1) {
				helpArrow = 2;
				action = 2;
				keyRight = 0;
			}
			if (action == 1 && helpPage > 1) helpPage--;
			if (keySoftRight == 1) {
				clearHelpText();
				setScreen(2);
			}
			if (action == 2 && helpPage < 18) helpPage++;
			if (keyBack == 1) {
				clearHelpText();
				setScreen(5);
			}
		}
		// Back saves the settings. Items 1–4 change a setting in place; items 5–7 open the
		// best-time list, help and the version text.
		if (screen == 5) {
			if (keyBack == 1) {
				loadOrSaveData(2);
				setScreen(2);
			}
			if (keyUp == 1) menuSelection--;
			if (keyDown == 1) menuSelection++;
			if (menuSelection > 7) menuSelection = 7;
			if (menuSelection < 1) menuSelection = 1;
			if (keySelect == 1) action = menuSelection;
			if (action == 1) {
				soundOn = !soundOn;
				action = 0;
				if (!soundOn) player.start(null, 0);
				else player.start("/mrsudoku2.mid", 127);
			}
			if (action == 2) {
				// Negation flips between -1 and 1, and the texts reload at once so the next paint
				// uses the new language.
				language = -language;
				loadLocalizedText(language);
				action = 0;
			}
			if (action == 3) {
				useGems = !useGems;
				action = 0;
			}
			if (action == 4) {
				// Cycles the level 0, 1, 2, 0.
				highlightLevel++;
				if (highlightLevel == 3) highlightLevel = 0;
				action = 0;
			}
			if (action == 5) {
				animate[1] = true;
				setScreen(11);
			}
			if (action == 6) {
				animate[1] = true;
				setScreen(4);
			}
			if (action == 7) {
				animate[1] = true;
				setScreen(9);
			}
		}
		// listStart = 100*selection − 99 gives 1, 101 or 201 for the three difficulties.
		if (screen == 8) {
			action = 0;
			if (keyLeft == 1) menuSelection--;
			if (keyRight == 1) menuSelection++;
			if (menuSelection < 1) menuSelection = 1;
			if (menuSelection > 3) menuSelection = 3;
			if (keySelect == 1) {
				listStart = 100 * menuSelection - 99;
				setScreen(14);
			}
			if (keyBack == 1) setScreen(15);
		}
		if (screen == 15) {
			action = 0;
			if (keyLeft == 1) menuSelection--;
			if (keyRight == 1) menuSelection++;
			if (menuSelection < 1) menuSelection = 1;
			if (menuSelection > 2) menuSelection = 2;
			if (keySelect == 1) {
				listMode = menuSelection;
				setScreen(8);
			}
			if (keyBack == 1) setScreen(2);
		}
		// Entries run from listStart to listStart + 99, and starting passes entry − 1, so entry
		// 101 starts puzzle 100, which loadPuzzle reads from the second hundred. listMode becomes
		// the game mode.
		if (screen == 14) {
			if (keyUp == 1) menuSelection--;
			if (keyDown == 1) menuSelection++;
			if (menuSelection < listStart) menuSelection = listStart;
			if (menuSelection > listStart + 99) menuSelection = listStart + 99;
			if (keySelect == 1) startPuzzle(menuSelection - 1, listMode, 1);
			if (keyBack == 1) setScreen(8);
		}
		if (screen == 9) {
			menuSelection = 1;
			if (keyBack == 1) setScreen(5);
		}
		if (screen == 10) menuSelection = 0;
		// The best-time list scrolls over entries 1–300 and has no select action.
		if (screen == 11) {
			if (keyUp == 1) menuSelection--;
			if (keyDown == 1) menuSelection++;
			if (menuSelection < listStart) menuSelection = listStart;
			if (menuSelection > 300) menuSelection = 300;
			if (keyBack == 1) setScreen(5);
		}
		// The chosen language is saved immediately before moving on to the sound choice.
		if (screen == 13) {
			if (keyUp == 1) menuSelection--;
			if (keyDown == 1) menuSelection++;
			if (menuSelection < 1) menuSelection = 1;
			if (menuSelection > 2) menuSelection = 2;
			if (keySelect == 1) action = menuSelection;
			if (action == 1) {
				language = -1;
				loadLocalizedText(language);
				loadOrSaveData(2);
				redraw = true;
				setScreen(30);
			}
			if (action == 2) {
				language = 1;
				loadLocalizedText(language);
				loadOrSaveData(2);
				redraw = true;
				setScreen(30);
			}
		}
		// Sets soundOn without saving it and moves to the logo screen.
		if (screen == 30) {
			if (keyUp == 1) menuSelection--;
			if (keyDown == 1) menuSelection++;
			if (menuSelection < 1) menuSelection = 1;
			if (menuSelection > 2) menuSelection = 2;
			if (keySelect == 1) action = menuSelection;
			if (action == 1) {
				soundOn = true;
				redraw = true;
				setScreen(10);
			}
			if (action == 2) {
				soundOn = false;
				redraw = true;
				setScreen(10);
			}
		}
		// Clearing action here means an item chosen this tick cannot run again next tick.
		action = 0;
	}

	/**
	 * Adds at most one second per call, however long it has been. The clock wraps to 00:00 after
	 * 59:59 because tens of minutes above 5 resets to 0.
	 */
	private void updateTimer() {
		long lNow = System.currentTimeMillis();
		if (lNow - lTimeOfLastTick > 1000L) {
			boardRedraw = true;
			// The base moves to the last whole-second boundary: with base 0 and now 1250 it
			// becomes 1000, so the next second counts after 2000.
			lTimeOfLastTick = lNow - (lNow - lTimeOfLastTick) % 1000L;
			secondsOnes++;
			if (secondsOnes > 9) {
				secondsOnes = 0;
				secondsTens++;
			}
			if (secondsTens > 5) {
				secondsTens = 0;
				minutesOnes++;
			}
			if (minutesOnes > 9) {
				minutesOnes = 0;
				minutesTens++;
			}
			if (minutesTens > 5) {
				minutesTens = 0;
			}
		}
	}

	// 0: board complete without conflicts; marks the cells that clash with the given cell
	private int checkBoard(int iColumn, int iRow) {
		int iState = 0;
		for (int iCellRow = 0; iCellRow < 9; iCellRow++) {
			for (int iCellColumn = 0; iCellColumn < 9; iCellColumn++) {
				conflicts[iCellColumn][iCellRow] = 0;
			}
		}
		// State 1 marks an empty cell, and the duplicate checks below override it. Empty cells
		// compare equal to each other, so two empties in one row also give 2; 0 comes back only
		// for a full board without duplicates.
		for (int iCellRow = 0; iCellRow < 9; iCellRow++) {
			for (int iCellColumn = 0; iCellColumn < 9; iCellColumn++) {
				if (board[iCellColumn][iCellRow] == 0) iState = 1;
			}
		}
		// Each pair of equal cells in one row sets state 2; when the first cell of the pair is the
		// checked cell, the other is marked.
		for (int iCellRow = 0; iCellRow < 9; iCellRow++) {
			for (int iCellColumn = 0; iCellColumn < 9; iCellColumn++) {
				for (int iOtherColumn = 0; iOtherColumn < 9; iOtherColumn++) {
					if (iCellColumn != iOtherColumn && board[iCellColumn][iCellRow] == board[iOtherColumn][iCellRow]) {
						iState = 2;
						if (iColumn == iCellColumn && iRow == iCellRow) conflicts[iOtherColumn][iCellRow] = 1;
					}
				}
			}
		}
		// Same for columns, setting state 3.
		for (int iCellColumn = 0; iCellColumn < 9; iCellColumn++) {
			for (int iCellRow = 0; iCellRow < 9; iCellRow++) {
				for (int iOtherRow = 0; iOtherRow < 9; iOtherRow++) {
					if (iCellRow != iOtherRow && board[iCellColumn][iCellRow] == board[iCellColumn][iOtherRow]) {
						iState = 3;
						if (iColumn == iCellColumn && iRow == iCellRow) conflicts[iCellColumn][iOtherRow] = 1;
					}
				}
			}
		}
		// At level 1 the row and column marks are wiped before the box check, so only box clashes
		// stay marked.
		if (highlightLevel == 1) {
			for (int iCellRow = 0; iCellRow < 9; iCellRow++) {
				for (int iCellColumn = 0; iCellColumn < 9; iCellColumn++) {
					conflicts[iCellColumn][iCellRow] = 0;
				}
			}
		}
		// Box check, setting state 4; since the checks run in order, the result names the last
		// kind of clash found.
		for (int iBoxColumn = 0; iBoxColumn < 3; iBoxColumn++) {
			for (int iBoxRow = 0; iBoxRow < 3; iBoxRow++) {
				for (int iCellColumn = 0; iCellColumn < 3; iCellColumn++) {
					for (int iCellRow = 0; iCellRow < 3; iCellRow++) {
						for (int iOtherColumn = 0; iOtherColumn < 3; iOtherColumn++) {
							for (int iOtherRow = 0; iOtherRow < 3; iOtherRow++) {
								// Compares every pair of distinct cells in one box.
								if ((iCellRow != iOtherRow || iCellColumn != iOtherColumn)
										&& board[iCellColumn + 3 * iBoxColumn][iCellRow + 3 * iBoxRow] == board[iOtherColumn + 3 * iBoxColumn][iOtherRow + 3 * iBoxRow]) {
									iState = 4;
									if (iColumn == iCellColumn + 3 * iBoxColumn && iRow == iCellRow + 3 * iBoxRow) {
										conflicts[iOtherColumn + 3 * iBoxColumn][iOtherRow + 3 * iBoxRow] = 1;
									}
								}
							}
						}
					}
				}
			}
		}
		// At level 0 no marks are kept and only the return value matters.
		if (highlightLevel == 0) {
			for (int iCellRow = 0; iCellRow < 9; iCellRow++) {
				for (int iCellColumn = 0; iCellColumn < 9; iCellColumn++) {
					conflicts[iCellColumn][iCellRow] = 0;
				}
			}
		}
		// The cursor cell's own mark is cleared unless it is a given cell.
		if (fixedCells[cursorColumn][cursorRow] == 0) conflicts[cursorColumn][cursorRow] = 0;
		return iState;
	}

	/**
	 * Runs the intro, then cursor moves and digit entry, then the win sequence. iState starts at 1
	 * each tick, so only a checkBoard call in this tick can end the game.
	 */
	private void updateGame() {
		inputReady = true;
		boardRedraw = false;
		int iState = 1;
		// introTimer counts down, and at 1 the next man frame shows: frames 2 and 3 last 5 ticks
		// each and frame 4 lasts 20. After frame 4, introCounter is set to 83 to start the cell
		// reveal.
		if (introTimer > 0) {
			introTimer--;
			if (introTimer == 1) {
				if (animationFrame < 4) {
					animationFrame++;
					boardRedraw = true;
					if (animationFrame == 1) introTimer = xSC_GENERAL_DELAY / 2;
					if (animationFrame == 2) introTimer = xSC_GENERAL_DELAY / 2;
					if (animationFrame == 3) introTimer = xSC_GENERAL_DELAY / 2;
					if (animationFrame == 4) {
						introTimer = xSC_GENERAL_DELAY * 2;
						animate[2] = true;
					}
				} else {
					introTimer = 0;
					animationFrame = 0;
					introCounter = 83;
					introRow = 0;
					introColumn = 0;
					boardRedraw = true;
				}
			}
		}
		// The counter drops from 83 to 82 in one tick, and paint draws the empty board image at
		// 82. From 81 on, one cell per tick is revealed, moving along a row and then to the next
		// row; at 0 the whole board redraws and input is accepted.
		if (introTimer == 0) {
			if (introCounter > 81) introCounter--;
			if (introCounter > 0 && introCounter <= 81) {
				introCounter--;
				introColumn++;
				if (introColumn == 9) {
					introColumn = 0;
					introRow++;
				}
				if (introCounter == 0) boardRedraw = true;
			}
			if (introCounter == 0 && !inputLocked && !puzzleSolved) {
				if (keyRight == 1 && cursorColumn < 8) {
					cursorX += xSC_FIELD_DIMENSIONS;
					cursorColumn++;
					boardRedraw = true;
				}
				if (keyLeft == 1 && cursorColumn > 0) {
					cursorX -= xSC_FIELD_DIMENSIONS;
					cursorColumn--;
					boardRedraw = true;
				}
				if (keyDown == 1 && cursorRow < 8) {
					cursorY += ySC_FIELD_DIMENSIONS;
					cursorRow++;
					boardRedraw = true;
				}
				if (keyUp == 1 && cursorRow > 0) {
					cursorY -= ySC_FIELD_DIMENSIONS;
					cursorRow--;
					boardRedraw = true;
				}
				// After a move, conflicts are worked out again for the new cursor cell; on a given
				// cell they are cleared.
				if (boardRedraw) {
					if (fixedCells[cursorColumn][cursorRow] != 0) {
						for (int iCounter1 = 0; iCounter1 < 9; iCounter1++) {
							for (int iCounter2 = 0; iCounter2 < 9; iCounter2++) {
								conflicts[iCounter1][iCounter2] = 0;
							}
						}
					} else {
						checkBoard(cursorColumn, cursorRow);
					}
				}
				if (solveRequest == 1) {
					for (int iCounter1 = 0; iCounter1 < 9; iCounter1++) {
						for (int iCounter2 = 0; iCounter2 < 9; iCounter2++) {
							board[iCounter1][iCounter2] = solution[iCounter1][iCounter2];
						}
					}
					iState = checkBoard(0, 0);
					boardRedraw = true;
				}
				// Back clears an entered digit; given cells are never changed.
				if (keyBack == 1) {
					if (fixedCells[cursorColumn][cursorRow] == 0) board[cursorColumn][cursorRow] = 0;
					boardRedraw = true;
				}
				// Select cycles an empty or entered cell 0 → 1 … 9 → 1; on a given cell it only
				// rechecks.
				if (keySelect == 1) {
					if (fixedCells[cursorColumn][cursorRow] == 0) {
						board[cursorColumn][cursorRow]++;
						if (board[cursorColumn][cursorRow] > 9) board[cursorColumn][cursorRow] = 1;
					}
					iState = checkBoard(cursorColumn, cursorRow);
					boardRedraw = true;
					animate[1] = true;
				}
				if (timed) updateTimer();
				// A full board without duplicates wins, and puzzleSolved then blocks further
				// input.
				if (iState == 0) {
					puzzleSolved = true;
					if (gameMode == 2) {
						int iBetter = 0;
						int iPuzzle = puzzleNumber + 1;
						// Clock 12:34 gives 4 + 3*10 + 2*60 + 1*600 = 754 seconds.
						int iTime = secondsOnes + secondsTens * 10 + minutesOnes * 60 + minutesTens * 60 * 10;
						int iBest = bestTimes[iPuzzle][0] + bestTimes[iPuzzle][1] * 10 + bestTimes[iPuzzle][2] * 60 + bestTimes[iPuzzle][3] * 60 * 10;
						// The solved flag is read before it is set below, so a first solve always
						// stores its time instead of comparing it with an empty best time.
						if (solved[gameMode - 1][iPuzzle] && iTime < iBest) iBetter = 1;
						if (!solved[gameMode - 1][iPuzzle]) iBetter = 1;
						if (iBetter == 1) {
							bestTimes[iPuzzle][0] = secondsOnes;
							bestTimes[iPuzzle][1] = secondsTens;
							bestTimes[iPuzzle][2] = minutesOnes;
							bestTimes[iPuzzle][3] = minutesTens;
						}
					}
					solved[gameMode - 1][puzzleNumber + 1] = true;
					winCounter = 50;
				}
			}
		}
		// The win animation changes frame when winCounter reaches 30, 20, 10 and 0; paint shows
		// the man once it is at 30 or below and the win text at 0.
		if (winCounter > 0) {
			winCounter--;
			if (winCounter == 30) {
				animationFrame = 1;
				boardRedraw = true;
			}
			if (winCounter == 20) {
				animationFrame = 2;
				boardRedraw = true;
			}
			if (winCounter == 10) {
				animate[4] = true;
				animationFrame = 1;
				boardRedraw = true;
			}
			if (winCounter == 0) {
				animationFrame = 1;
				boardRedraw = true;
			}
		}
	}

	/**
	 * Input is read first, so both update paths see this tick's key flags.
	 */
	private void update() {
		handleInput();
		tickCount++;
		if (screen == 1) updateGame();
		else updateMenus();
	}

	/**
	 * On the board, draws an arrow at the bottom right; on other screens, draws the back image.
	 */
	private void drawBackButton(Graphics g) {
		if (screen == 1) g.drawImage(arrowImage, xSC_SCREEN_WIDTH - 40, ySC_SCREEN_HEIGHT - 9, 0);
		else g.drawImage(backImage, xSC_SCREEN_WIDTH - 16, ySC_SCREEN_HEIGHT - 26, 0);
	}

	private void drawBackIcon(Graphics g) {
		g.drawImage(backImage, 4, ySC_SCREEN_HEIGHT - 12, 0);
	}

	private void drawDeleteIcon(Graphics g) {
		g.drawImage(deleteImage, 10, ySC_SCREEN_HEIGHT - 9, 0);
	}

	/**
	 * Menu screens are drawn only when redraw is set and the board only when boardRedraw is set,
	 * and anything not drawn stays from the previous paint. paint also advances the logo screen.
	 */
	public void paint (Graphics g) {
		g.setColor (0, 0, 0);
		g.setClip (0, 0, xSC_SCREEN_WIDTH, ySC_SCREEN_HEIGHT);
		
		if (screen == 10) {
			g.fillRect (0, 0, xSC_SCREEN_WIDTH, ySC_SCREEN_HEIGHT);
			g.drawImage (logoImage, xSC_SCREEN_CENTER-(logoImage.getWidth()/2), (ySC_SCREEN_HEIGHT-logoImage.getHeight())/2, 0);
			// The logo is timed in paints, one per tick: after 40 it moves to the title, and with
			// sound on it resets musicDelay so the tune starts.
			if(splashCounter < 40) splashCounter++;
			else {
				if(soundOn) musicDelay=0;
				setScreen(2);
			}
		}

		// During the reveal, only the single cell at introColumn and introRow is drawn over
		// earlier frames, without clearing, if it is a given cell.
		if ((screen == 1) && (introCounter > 0)) {
			if(introCounter==82) g.drawImage(boardImage, 0, 0, 0);
			for (int iCounter1 = 0; iCounter1 < 9; iCounter1++)
				for (int iCounter2 = 0; iCounter2 < 9; iCounter2++) {
					if ((introRow == iCounter2) && (introColumn == iCounter1) && (solution[iCounter1][iCounter2] > 0) && (fixedCells[iCounter1][iCounter2] == 1)) {
						if(!useGems)
							g.drawImage(numberImages[solution[iCounter1][iCounter2]], xSC_FIELD_DIMENSIONS * iCounter1+xSC_BOARD_POSITION, ySC_FIELD_DIMENSIONS * iCounter2+ySC_BOARD_POSITION, 0);
						else
							g.drawImage(gemImages[solution[iCounter1][iCounter2]], xSC_FIELD_DIMENSIONS * iCounter1+xSC_BOARD_POSITION, ySC_FIELD_DIMENSIONS * iCounter2+ySC_BOARD_POSITION, 0);
					}
				}
		}

		// A full redraw clears the screen first, since everything is drawn again.
		if(screen == 1 && boardRedraw && (introCounter == 0)) {
			g.fillRect(0, 0, xSC_SCREEN_WIDTH, ySC_SCREEN_HEIGHT);
			// Shows the intro man centred over his shadow; frame 4 is shifted 9 pixels right.
			if(introTimer>0) {
				g.drawImage(background, 0, 0, 0);
				int iManOffset=0;
				if(animationFrame==4) iManOffset=9;
				g.drawImage(shadowImage, xSC_SCREEN_CENTER-(shadowImage.getWidth()/2), 118, 0);
				g.drawImage(manImages[animationFrame], xSC_SCREEN_CENTER-(manImages[animationFrame].getWidth()/2)+iManOffset, 120-manImages[animationFrame].getHeight(), 0);
			}
			if(introTimer == 0) {
				if(showBoard) {
					g.drawImage(boardImage, 0, 0, 0);}
				drawBackButton(g);
				drawDeleteIcon(g);
				// Given cells come from the solution, with a red overlay when highlightLevel is
				// above 0 and the cell is marked. Entered digits are green, with a red overlay
				// only at level 2.
				for(int iColumn=0;iColumn<9;iColumn++)
				for(int iRow=0;iRow<9;iRow++) {
					if((solution[iColumn][iRow]>0)&&(fixedCells[iColumn][iRow]==1)) {
						if(!useGems) {
							g.drawImage(numberImages[solution[iColumn][iRow]], xSC_FIELD_DIMENSIONS * iColumn+xSC_BOARD_POSITION, ySC_FIELD_DIMENSIONS * iRow+ySC_BOARD_POSITION, 0);
							if((highlightLevel>0)&&(conflicts[iColumn][iRow]==1)) g.drawImage(numberImagesRed[solution[iColumn][iRow]], xSC_FIELD_DIMENSIONS * iColumn+xSC_BOARD_POSITION, ySC_FIELD_DIMENSIONS * iRow+ySC_BOARD_POSITION, 0);
						} else {
							g.drawImage(gemImages[solution[iColumn][iRow]], xSC_FIELD_DIMENSIONS * iColumn+xSC_BOARD_POSITION, ySC_FIELD_DIMENSIONS * iRow+ySC_BOARD_POSITION, 0);
							if((highlightLevel>0)&&(conflicts[iColumn][iRow]==1)) g.drawImage(gemImagesRed[solution[iColumn][iRow]], xSC_FIELD_DIMENSIONS * iColumn+xSC_BOARD_POSITION, ySC_FIELD_DIMENSIONS * iRow+ySC_BOARD_POSITION, 0);
						}
					}
												
					if((board[iColumn][iRow]>0)&&(fixedCells[iColumn][iRow]==0)) {
						if(!useGems) {
							g.drawImage(numberImagesGreen[board[iColumn][iRow]], xSC_FIELD_DIMENSIONS * iColumn+xSC_BOARD_POSITION, ySC_FIELD_DIMENSIONS * iRow+ySC_BOARD_POSITION, 0);
							if((highlightLevel>1)&&(conflicts[iColumn][iRow]==1)) g.drawImage(numberImagesRed[board[iColumn][iRow]], xSC_FIELD_DIMENSIONS * iColumn+xSC_BOARD_POSITION, ySC_FIELD_DIMENSIONS * iRow+ySC_BOARD_POSITION, 0);
						} else {
							g.drawImage(gemImagesGreen[board[iColumn][iRow]], xSC_FIELD_DIMENSIONS * iColumn+xSC_BOARD_POSITION, ySC_FIELD_DIMENSIONS * iRow+ySC_BOARD_POSITION, 0);
							if((highlightLevel>1)&&(conflicts[iColumn][iRow]==1)) g.drawImage(gemImagesRed[board[iColumn][iRow]], xSC_FIELD_DIMENSIONS * iColumn+xSC_BOARD_POSITION, ySC_FIELD_DIMENSIONS * iRow+ySC_BOARD_POSITION, 0);
						}
					}
				}
				if(timed) {
					drawText(g, ""+minutesTens+minutesOnes+":"+secondsTens+secondsOnes,xSC_SCREEN_CENTER,119,ALIGN_CENTER,1);
				}

				// Dots sit at the four inner box corners, moved back 3 pixels; the first is at (6
				// + 39 − 3, 5 + 36 − 3) = (42, 38).
				g.drawImage (dotImage, xSC_BOARD_POSITION+xSC_FIELD_DIMENSIONS*3-3, ySC_BOARD_POSITION+ySC_FIELD_DIMENSIONS*3-3, 0);
				g.drawImage (dotImage, xSC_BOARD_POSITION+xSC_FIELD_DIMENSIONS*6-3, ySC_BOARD_POSITION+ySC_FIELD_DIMENSIONS*3-3, 0);
				g.drawImage (dotImage, xSC_BOARD_POSITION+xSC_FIELD_DIMENSIONS*3-3, ySC_BOARD_POSITION+ySC_FIELD_DIMENSIONS*6-3, 0);
				g.drawImage (dotImage, xSC_BOARD_POSITION+xSC_FIELD_DIMENSIONS*6-3, ySC_BOARD_POSITION+ySC_FIELD_DIMENSIONS*6-3, 0);
				// After a win, the board is covered by the man on the background.
				if((puzzleSolved)&&(winCounter<=30)) {
					g.drawImage(background, 0, 0, 0);
					g.drawImage(shadowImage, xSC_SCREEN_CENTER - shadowImage.getWidth() / 2, 118, 0);
					g.drawImage(manImages[animationFrame], xSC_SCREEN_CENTER - manImages[animationFrame].getWidth() / 2, 120-manImages[animationFrame].getHeight(), 0);
					if(winCounter==0) {
						drawText(g, texts[63], xSC_SCREEN_CENTER, 48, ALIGN_CENTER, 2);
					}
				}
			}
		}

		// The cursor is drawn on every board paint, one pixel up and left of the cell;
		// cursorImage2 is used over given cells.
		if((screen == 1)&&(introTimer==0)&&(!puzzleSolved)) {
			if(fixedCells[cursorColumn][cursorRow] == 1)
				g.drawImage(cursorImage2, cursorX - 1, cursorY - 1, 0);
			else g.drawImage(cursorImage1, cursorX-1, cursorY-1, 0);
		}
		if (redraw) {
			g.setClip (0, 0, xSC_SCREEN_WIDTH, ySC_SCREEN_HEIGHT);
			// Menu screens other than the logo get the background, and every screen except the
			// title also gets the back icon.
			if((screen!=1)&&(screen!=10)) {
				g.drawImage(background, 0, 0, 0);
				if((screen == 2)&&(gameRunning)) drawBackButton(g);
				if(screen!=2) drawBackIcon(g);
				if((screen==2)&&(gameRunning)) drawText(g,texts[1],xSC_SCREEN_CENTER,1,ALIGN_CENTER,2);
			}
			if (screen == 2) {
				g.drawImage(manImages[0], 35, 55, 0);
				if(titlePhase==1) {
					drawText(g,texts[3],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT-9,ALIGN_CENTER,2);
				}
				if(titlePhase==2) {
					textOffset=75;
					drawText(g,texts[4],xSC_SCREEN_CENTER,16+textOffset,ALIGN_CENTER,1);
					drawText(g,texts[5],xSC_SCREEN_CENTER,25+textOffset,ALIGN_CENTER,1);
					drawText(g,texts[6],xSC_SCREEN_CENTER,34+textOffset,ALIGN_CENTER,1);
					drawText(g,texts[3],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT-9,ALIGN_CENTER,2);
				}
				if(titlePhase==3) {
					textOffset=-14;
					// The arrows show in the first half of each six-tick cycle.
					if((tickCount%6)<3) {
						drawText(g,"<<",8,ySC_SCREEN_HEIGHT+textOffset,ALIGN_LEFT,1);
						drawText(g,">>",xSC_SCREEN_WIDTH-8,ySC_SCREEN_HEIGHT+textOffset,ALIGN_RIGHT,1);
					}
					if(!gameRunning) {
						textOffset=-14;
						if(menuSelection==2) drawText(g,texts[11],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT+textOffset,ALIGN_CENTER,2);
						if(menuSelection==3) drawText(g,texts[12],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT+textOffset,ALIGN_CENTER,2);
						if(menuSelection==4) drawText(g,texts[13],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT+textOffset,ALIGN_CENTER,2);
						if(menuSelection==5) drawText(g,texts[14],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT+textOffset,ALIGN_CENTER,2);
					} else {
						textOffset=-14;
						if(menuSelection==1) drawText(g,texts[10],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT+textOffset,ALIGN_CENTER,2);
						if(menuSelection==2) drawText(g,texts[11],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT+textOffset,ALIGN_CENTER,2);
						if(menuSelection==3) drawText(g,texts[12],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT+textOffset,ALIGN_CENTER,2);
						if(menuSelection==4) drawText(g,texts[13],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT+textOffset,ALIGN_CENTER,2);
						if(menuSelection==5) drawText(g,texts[15],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT+textOffset,ALIGN_CENTER,2);
					}
					if(noSaveMessage>0) drawText(g,texts[16],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT+textOffset-10,ALIGN_CENTER,2);
				}
			} else if (screen == 8) {
				drawText(g,texts[20],xSC_SCREEN_CENTER,48,ALIGN_CENTER,1);
				drawText(g,texts[21],xSC_SCREEN_CENTER,58,ALIGN_CENTER,1);
				// Three lanterns sit 37 pixels apart around the centre, and the selected one gets
				// the highlighted label and the hand.
				int iLanternOffset = 16;
				lanternX1 = xSC_SCREEN_CENTER - 37 - iLanternOffset;
				lanternY = 70;
				lanternX2 = xSC_SCREEN_CENTER - iLanternOffset;
				lanternX3 = xSC_SCREEN_CENTER + 37 - iLanternOffset;
				g.drawImage(lanternImage, lanternX1, lanternY, 0);
				g.drawImage(lanternImage, lanternX2, lanternY, 0);
				g.drawImage(lanternImage, lanternX3, lanternY, 0);
				if(menuSelection==1) {
					g.drawImage(easySelectedImage, lanternX1 + 6, lanternY + 8, 0);
					g.drawImage(handImage, lanternX1 + 10, lanternY + 22, 0);
					drawText(g,texts[22],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT-13,ALIGN_CENTER,1);
				} else {
					g.drawImage(easyImage, lanternX1 + 6, lanternY + 8, 0);
				}
				if(menuSelection==2) {
					g.drawImage(mediumSelectedImage, lanternX2 + 6, lanternY + 8, 0);
					g.drawImage(handImage, lanternX2 + 10, lanternY + 22, 0);
					drawText(g,texts[23],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT-13,ALIGN_CENTER,1);
				} else {
					g.drawImage(mediumImage, lanternX2 + 6, lanternY + 8, 0);
				}
				if(menuSelection==3) {
					g.drawImage(hardSelectedImage, lanternX3 + 6, lanternY + 8, 0);
					g.drawImage(handImage, lanternX3 + 10, lanternY + 22, 0);
					drawText(g,texts[24],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT-13,ALIGN_CENTER,1);
				} else {
					g.drawImage(hardImage, lanternX3 + 6, lanternY + 8, 0);
				}
			}
			if((screen == 14) || (screen == 11)) {
				String sTitle=texts[25];
				if(listMode==2) sTitle=texts[26];
				if(screen==14) drawText(g,sTitle,xSC_SCREEN_CENTER,0,ALIGN_CENTER,2);
				if(screen==14) {
					drawText(g,texts[27],xSC_SCREEN_CENTER,46,ALIGN_CENTER,1);
					drawText(g,texts[28],xSC_SCREEN_CENTER,55,ALIGN_CENTER,1);
				}
				if(screen==11) {
					drawText(g,texts[29],xSC_SCREEN_CENTER,46,ALIGN_CENTER,1);
					drawText(g,texts[30],xSC_SCREEN_CENTER,55,ALIGN_CENTER,1);
				}
				// Shows a five-row window that scrolls by one row per paint when the selection
				// leaves it. With listStart 1 and listScroll 0, selecting 6 makes 6 > 1 + 0 + 4
				// true, so listScroll becomes 1 and entries 2–6 show.
				int iListRow=0;
				int iListRows=5;
				if(menuSelection>listStart+listScroll+iListRows-1) listScroll++;
				if(menuSelection<listStart+listScroll+0) listScroll--;
				if(listScroll<0) listScroll=0;
				int yListTop=55;
				for(int iEntry=(listStart+listScroll);iEntry<listStart+iListRows+listScroll;iEntry++) {
					iListRow++;
					int iColor;
					if(menuSelection==iEntry) iColor=2;
					else iColor=1;
					if(iColor==2) {
						g.setColor(128,128,255);
						g.fillRect(3,10*iListRow+yListTop-1,xSC_SCREEN_WIDTH-6,10);
					}
					drawText(g,texts[31]+iEntry,4,10*iListRow+yListTop,ALIGN_LEFT,iColor);
					// Timed entries show the best time as minutes tens, minutes ones : seconds
					// tens, seconds ones; untimed ones show a solved label.
					if(solved[listMode-1][iEntry]) {
						if(listMode==2) {
							drawText(g,texts[32]+" "+bestTimes[iEntry][3]+bestTimes[iEntry][2]+":"+bestTimes[iEntry][1]+bestTimes[iEntry][0],xSC_SCREEN_WIDTH-4,10*iListRow+yListTop,ALIGN_RIGHT,iColor);
						} else drawText(g,texts[33],xSC_SCREEN_WIDTH-4,10*iListRow+yListTop,ALIGN_RIGHT,iColor);
					}
					else drawText(g,"...",xSC_SCREEN_WIDTH-4,10*iListRow+yListTop,ALIGN_RIGHT,iColor);
				}
			} else
			if(screen == 15) {
				drawText(g,texts[35],xSC_SCREEN_CENTER,48,ALIGN_CENTER,1);
				drawText(g,texts[36],xSC_SCREEN_CENTER,58,ALIGN_CENTER,1);
				int iLanternOffset = 16;
				lanternX1 = xSC_SCREEN_CENTER - 23 - iLanternOffset;
				lanternY = 70;
				lanternX2 = xSC_SCREEN_CENTER + 23 - iLanternOffset;
				g.drawImage(lanternImage, lanternX1, lanternY, 0);
				g.drawImage(lanternImage, lanternX2, lanternY, 0);
				if(menuSelection==1) {
					g.drawImage(untimedSelectedImage, lanternX1 + 6, lanternY + 8, 0);
					g.drawImage(handImage, lanternX1 + 10, lanternY+22, 0);
					drawText(g,texts[25],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT-13,ALIGN_CENTER,1);
				} else {
					g.drawImage(untimedImage, lanternX1 + 6, lanternY + 8, 0);
				}
				if(menuSelection==2) {
					g.drawImage(timedSelectedImage, lanternX2 + 7, lanternY + 8, 0);
					g.drawImage(handImage, lanternX2 + 10, lanternY + 22, 0);
					drawText(g,texts[26],xSC_SCREEN_CENTER,ySC_SCREEN_HEIGHT-13,ALIGN_CENTER,1);
				} else {
					g.drawImage(timedImage, lanternX2 + 7, lanternY + 8, 0);
				}
			} else
			if(screen == 4) {
				drawText(g,texts[40],xSC_SCREEN_CENTER,46,ALIGN_CENTER,2);
				textOffset=35;
				for (int iCounter5=0; iCounter5<7; iCounter5++) {
					int xText=1;
					int iAlign=ALIGN_LEFT;
					int iLine=iCounter5+(helpPage-1)*7;
					if(iLine==125) {
						xText=xSC_SCREEN_CENTER; iAlign=ALIGN_CENTER;
					}
					if((language==-1)&&(iLine==11)) {
						xText=xSC_SCREEN_CENTER; iAlign=ALIGN_CENTER;
					}
					if((language==-1)&&(iLine==12)) {
						xText=xSC_SCREEN_CENTER; iAlign=ALIGN_CENTER;
					}
					drawText(g,helpTexts[iLine],xText,20+8*iCounter5+textOffset,iAlign,1);
				}
				if(helpPage>1) {
					if(helpArrow==1) drawText(g,"<<",20,114,ALIGN_LEFT,2);
					else drawText(g,"<<",20,114,ALIGN_LEFT,1);
				}
				drawText(g,texts[41]+" "+helpPage,xSC_SCREEN_CENTER,114,ALIGN_CENTER,1);
				if(helpPage<18) {
					if(helpArrow==2) drawText(g,">>",108,114,ALIGN_RIGHT,2);
					else drawText(g,">>",108,114,ALIGN_RIGHT,1);
				}
			} else
			if(screen == 5) {
				textOffset=-28;
				int iMargin=4;
				int iColor;
				drawText(g,texts[42],xSC_SCREEN_CENTER,48,ALIGN_CENTER,1);

				g.setColor (128, 128, 255);
				// Bar y = 8*selection + 51, which puts item 1's bar at 59, just above its text at
				// 60. Items 5–7 get a narrower bar because their text is centred.
				if(menuSelection<5) {g.fillRect(2,8*menuSelection+textOffset-1+80,xSC_SCREEN_WIDTH-4,10);}
				else {g.fillRect(22,8*menuSelection+textOffset-1+80,xSC_SCREEN_WIDTH-44,10);}
				iColor=1; if(menuSelection==1) iColor=2;
				drawText(g,texts[44],iMargin,88+textOffset,ALIGN_LEFT,iColor);
				iColor=1; if(menuSelection==2) iColor=2;
				drawText(g,texts[46],iMargin,96+textOffset,ALIGN_LEFT,iColor);
				iColor=1; if(menuSelection==3) iColor=2;
				drawText(g,texts[47],iMargin,104+textOffset,ALIGN_LEFT,iColor);
				iColor=1; if(menuSelection==4) iColor=2;
				drawText(g,texts[48],iMargin,112+textOffset,ALIGN_LEFT,iColor);
				iColor=1; if(menuSelection==1) iColor=2;
				if(soundOn) drawText(g,texts[49],xSC_SCREEN_WIDTH-iMargin,88+textOffset,ALIGN_RIGHT,iColor);
				else drawText(g,texts[50],xSC_SCREEN_WIDTH-iMargin,88+textOffset,ALIGN_RIGHT,iColor);
				iColor=1; if(menuSelection==2) iColor=2;
				if(language==-1) drawText(g,texts[51],xSC_SCREEN_WIDTH-iMargin,96+textOffset,ALIGN_RIGHT,iColor);
				else drawText(g,texts[52],xSC_SCREEN_WIDTH-iMargin,96+textOffset,ALIGN_RIGHT,iColor);
				iColor=1; if(menuSelection==3) iColor=2;
				if(useGems) drawText(g,texts[53],xSC_SCREEN_WIDTH-iMargin,104+textOffset,ALIGN_RIGHT,iColor);
				else drawText(g,texts[54],xSC_SCREEN_WIDTH-iMargin,104+textOffset,ALIGN_RIGHT,iColor);
				iColor=1; if(menuSelection==4) iColor=2;
				if(highlightLevel==0) drawText(g,texts[55],xSC_SCREEN_WIDTH-iMargin,112+textOffset,ALIGN_RIGHT,iColor);
				if(highlightLevel==1) drawText(g,texts[56],xSC_SCREEN_WIDTH-iMargin,112+textOffset,ALIGN_RIGHT,iColor);
				if(highlightLevel==2) drawText(g,texts[58],xSC_SCREEN_WIDTH-iMargin,112+textOffset,ALIGN_RIGHT,iColor);
				iColor=1; if(menuSelection==5) iColor=2;
				drawText(g,texts[59],xSC_SCREEN_CENTER,120+textOffset,ALIGN_CENTER,iColor);
				iColor=1; if(menuSelection==6) iColor=2;
				drawText(g,texts[40],xSC_SCREEN_CENTER,128+textOffset,ALIGN_CENTER,iColor);
				iColor=1; if(menuSelection==7) iColor=2;
				drawText(g,texts[60],xSC_SCREEN_CENTER,136+textOffset,ALIGN_CENTER,iColor);
			} else if(screen==9) {
				drawText(g,texts[60],xSC_SCREEN_CENTER,48,ALIGN_CENTER,2);
				textOffset=0;
				drawText(g,"MR.SUDOKU",xSC_SCREEN_CENTER,60+textOffset,ALIGN_CENTER,1);
				drawText(g,"(V1.0)",xSC_SCREEN_CENTER,69+textOffset,ALIGN_CENTER,1);
				drawText(g,"(C) 2005 EXAMPLESOFT",xSC_SCREEN_CENTER,79+textOffset,ALIGN_CENTER,1);
				drawText(g,texts[62],xSC_SCREEN_CENTER,90+textOffset,ALIGN_CENTER,2);
				drawText(g,"SUPPORT@EXAMPLESOFT.EXAMPLE",xSC_SCREEN_CENTER,99+textOffset,ALIGN_CENTER,1);
				drawText(g,"WWW.EXAMPLESOFT.EXAMPLE",xSC_SCREEN_CENTER,108+textOffset,ALIGN_CENTER,1);
			} else if(screen==13) { // LANGUAGE
				g.setColor (255, 255, 255);
				g.fillRect (0, 0, xSC_SCREEN_WIDTH, ySC_SCREEN_HEIGHT);
				g.setColor (128, 128, 255);
				// Bar y = 10*selection + 54: selection 1 gives 64, just above the first option at
				// ySC_SCREEN_CENTER + 1 = 65.
				g.fillRect (22, 10 * menuSelection + ySC_SCREEN_CENTER + 1 - 11, xSC_SCREEN_WIDTH-44, 10);
				drawText(g,texts[46],xSC_SCREEN_CENTER,ySC_SCREEN_CENTER-20,ALIGN_CENTER,1);
				drawText(g,texts[61],xSC_SCREEN_CENTER,ySC_SCREEN_CENTER-10,ALIGN_CENTER,1);
				drawText(g,texts[51],xSC_SCREEN_CENTER,ySC_SCREEN_CENTER+1,ALIGN_CENTER,1);
				drawText(g,texts[52],xSC_SCREEN_CENTER,ySC_SCREEN_CENTER+11,ALIGN_CENTER,1);
			} else if(screen==30) { // SOUND
				g.setColor (255, 255, 255);
				g.fillRect (0, 0, xSC_SCREEN_WIDTH, ySC_SCREEN_HEIGHT);
				g.setColor (128, 128, 255);
				g.fillRect (22, 10 * menuSelection + ySC_SCREEN_CENTER + 1 - 11, xSC_SCREEN_WIDTH-44, 10);
				drawText(g,texts[65],xSC_SCREEN_CENTER,ySC_SCREEN_CENTER-20,ALIGN_CENTER,1);
				drawText(g,texts[66],xSC_SCREEN_CENTER,ySC_SCREEN_CENTER-10,ALIGN_CENTER,1);
				drawText(g,texts[67],xSC_SCREEN_CENTER,ySC_SCREEN_CENTER+1,ALIGN_CENTER,1);
				drawText(g,texts[68],xSC_SCREEN_CENTER,ySC_SCREEN_CENTER+11,ALIGN_CENTER,1);
			}
			// The flag is cleared only after drawing, so a menu screen is drawn once per request.
			redraw = false;
		}
	}
}
