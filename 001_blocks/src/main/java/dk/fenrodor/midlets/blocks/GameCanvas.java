/*
 * Runs a falling-block puzzle game on a fixed 96x65 drawing area, driven by its own thread. Each
 * pass of run() takes the last key stored by keyPressed, advances the current state (logo, title,
 * menu or game), increments counter, repaints and then waits out the frame. drawScreen picks what
 * to draw from state, counter and the flags paint, scoreUpdated and nextBlockUpdated, so most
 * frames redraw only the parts that changed. Board and piece data live behind calls on GameBoard
 * and Piece, and pausing is read from main.paused.
 */
package dk.fenrodor.midlets.blocks;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * Image for double buffering
	 */

	private Image buffer;
	
	/**
	 * Game thread
	 */

	private Thread thread;

	/**
	 * Game state
	 */

	private byte state;
	
	/**
	 * Pending key from keyPressed()
	 */
	
	private int pendingKey;
	
	/**
	 * Counter for animations etc
	 */
	
	private int counter;

	/**
	 * Ticks left until the falling piece moves one row down
	 */

	private int dropTimer;
	
	/**
	 * Game state constants
	 */

	private static final byte STATE_LOGO = 0, STATE_MENU = 1, STATE_GAME = 2,
		STATE_TITLE = 3;
	
	/**
	 * Position of the playfield on screen
	 */
	
	private static final byte BOARD_X = 9, BOARD_Y = 4;
	
	/**
	 * Images
	 */
	
	private Image logo, title, empty, nextBlock, gameOverImage, roundReady, bonus, numbers, timeGlass, indicator;

	/**
	 * Frame between updates - affects game speed
	 */

	private static final byte SPEED_FAST = 50, SPEED_SLOW = 1;

	/**
	 * Frame delay
	 */

	private static int FRAME_DELAY = SPEED_FAST;

	/**
	 * Anchor used for drawing images
	 */

	private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;
	
	/**
	 * Size of screen
	 */
	
	private static final int WIDTH  = 96;
	private static final int HEIGHT = 65; 

	/**
	 * Time for round animation
	 */
	
	private static int TIME_ANIM = 80;

	/**
	 * Frames the game over bubble is shown before returning to the menu
	 */

	private static int GAME_OVER_DELAY = 80;

	/**
	 * Menu and high score screen; the value its handleKey returns decides where STATE_MENU goes
	 * next in run().
	 */
	private HighScoreView menu;
	
	/**
	 * Set when the score digits must be redrawn and cleared by paintScore; pausing sets it so the
	 * digits are drawn again once play resumes.
	 */
	private boolean scoreUpdated;
	
	/**
	 * When true, paint greys the whole screen and the game state redraws its full background once,
	 * then clears it; startGame and nextRound set it again.
	 */
	private boolean paint = true;
	
	private boolean nextBlockUpdated;

	/**
	 * Set after a fast drop until the piece has landed
	 */

	private boolean dropped;

	/**
	 * Set when a new piece does not fit where it spawns; run() then counts gameOverTimer down
	 * before showing the menu.
	 */
	private boolean gameOver;

	private int gameOverTimer;

	private int score;

	/**
	 * Work buffer for the rotated piece shape
	 */

	private byte[][] shapeBuffer = new byte[4][4];
	
	/**
	 * Deadline for the current frame, set at the top of each loop in run().
	 */
	long lastTime;

	/**
	 * Constructor
	 */

	public GameCanvas() {
		// The offscreen image is only made when the platform does not double buffer or the screen
		// is not exactly 96x65; otherwise buffer stays null and paint draws directly.
		if(!isDoubleBuffered() || getWidth()!=WIDTH || getHeight()!=HEIGHT) {
			buffer = Image.createImage(getWidth(), getHeight());
		}

		menu = new HighScoreView();

		setState(STATE_LOGO);

		try {
			logo=Image.createImage("/res/clogo.png");
			title=Image.createImage("/res/ctitle.png");
			empty=Image.createImage("/res/cscreenempty.png");
			nextBlock=Image.createImage("/res/cnextblock.png");
			gameOverImage=Image.createImage("/res/cgameover.png");
			roundReady=Image.createImage("/res/croundready.png");
			numbers=Image.createImage("/res/cnumbers.png");
			timeGlass=Image.createImage("/res/ctimeglas.png");
			indicator=Image.createImage("/res/cindicator.png");
			bonus=Image.createImage("/res/cbonus.png");

			countdown = new Image[4];
			countdown[0]=Image.createImage("/res/3.png");
			countdown[1]=Image.createImage("/res/2.png");
			countdown[2]=Image.createImage("/res/1.png");
			countdown[3]=Image.createImage("/res/go.png");

			pause=Image.createImage("/res/pause.png");
		} catch(Exception e) {
			e.printStackTrace();
			// Failure to load any image ends the MIDlet.
			main.quit();
		}
	}

	public void paint(Graphics g) {
		if(paint) {		
			g.setColor(0x444444);
			g.fillRect(0, 0, getWidth(), getHeight());
		}	
		
		/*
		 * If we're using double buffering then copy it to the canvas
		 */
		
		if(buffer!=null) {
			drawScreen(buffer.getGraphics());

			// Centres the 96x65 area; on a 128x128 screen the offset is (16, 31).
			g.setClip((getWidth()-WIDTH)/2, (getHeight()-HEIGHT)/2, WIDTH, HEIGHT);		
			g.drawImage(buffer, (getWidth()-WIDTH)/2, (getHeight()-HEIGHT)/2, ANCHOR);		
		} else {
			drawScreen(g);
		}
	}
	
	private void drawScreen(Graphics g) {
		switch(state) {
		case STATE_LOGO: {
			g.setColor(0x000000);
			g.fillRect(0, 0, WIDTH, HEIGHT);
			g.drawImage(logo, 0, 0, ANCHOR);

			break;
		}

		case STATE_MENU: {
			menu.paint(g);

			break;
		}

		case STATE_GAME: {
			if(paint) {
				/*
				 * Draw background and such
				 */
				
				g.setColor(0x000000);
				g.fillRect(0, 0, WIDTH, HEIGHT);
				g.drawImage(empty, 0, 0, ANCHOR);
				
				paint = false;
			} 
			
			// Pause is checked first, so nothing else is drawn in a paused frame.
			if(main.paused) {
				g.drawImage(pause, 55, 52, ANCHOR);
				
				scoreUpdated = true;
			} else if(gameOver) {
				/*
				 * Draw gameover bubble
				 */

				g.drawImage(gameOverImage, 50, 1, ANCHOR);
				paintLevel(g);
			} else if(counter <= 1) {
				/*
				 * Display ROUND text
				 */
				
				g.drawImage(GameBoard.isBonus() ? bonus : roundReady, 50, 1, ANCHOR);	
				paintLevel(g);
			} else if(counter < TIME_ANIM) {
				/*
				 * Draw playing field elements, then count down
				 */

				switch(counter) {
					case 20:
						GameBoard.paint(g, BOARD_X, BOARD_Y);
						paintTimeGlass(g);
						break;
					case 30: paintCountdown(g, 0); break;
					case 40: paintCountdown(g, 1); break;
					case 50: paintCountdown(g, 2); break;
					case 60: paintCountdown(g, 3); break;
					case 70: paintCountdown(g, -1); break;
				}
			} else {
				// Play frames redraw the board and piece every frame, but score and preview only
				// when flagged.
				GameBoard.paint(g, BOARD_X, BOARD_Y);
				paintTimeGlass(g);
				
				/*
				 * Draw score text and piece
				 */
				
				paintScore(g);
				paintNextBlock(g);
				
				Piece.paint(g, BOARD_X, BOARD_Y);
			}
			
			break;
		}
		case STATE_TITLE: {
			g.drawImage(title, 0, 0, ANCHOR);

			break;
		}
		}
	}

	private void setState(byte state) {
		// Clearing the key stops a press from the previous state being handled by the new one.
		pendingKey=0;
		counter = 0;
		
		this.state = state;

		if(this.state == STATE_MENU) {			
			menu.resetBlink();
		} 
	}

	private void startGame() {
		setState(STATE_GAME);
		
		GameBoard.startLevel(0);
		
		paint = true;
		nextBlockUpdated = true;
		scoreUpdated = true;
		dropped = false;
		gameOver = false;
		gameOverTimer = GAME_OVER_DELAY;
		score = 0;
		
		// The preview piece becomes the current piece before advancePiece picks a new preview.
		Piece.set(GameBoard.getNextPiece(), GameBoard.getNextRotation());
		GameBoard.advancePiece();
		
		dropTimer = GameBoard.getSpeed();
	}

	private void paintTimeGlass(Graphics g) {
		// The time glass redraws only on every fifth frame, and its animation frame advances only
		// then.
		if((counter % 5)!=0) {
			return;
		}

		int clipX=g.getClipX(), clipY=g.getClipY(), clipWidth=g.getClipWidth(), clipHeight=g.getClipHeight();

		int progress = GameBoard.getProgress();
		// Bar height out of 33 pixels; progress 50 gives 16, so black fills rows 19 to 35 and the
		// indicator shows only in rows 36 to 51, filling from the bottom.
		int timeGlassPos = 33*(progress==0 ? 1 : progress)/100;

		g.setColor(0x000000);
		g.fillRect(3, 19, 3, 33-timeGlassPos);
		g.setClip(3, 19 + (33-timeGlassPos), 3, timeGlassPos);
		g.drawImage(indicator, 3, 19, ANCHOR);
		
		if(GameBoard.getMode()==GameBoard.MODE_TIMED) {
			g.setClip(1, 2, 7, 13);
			// The glass image is a strip of 7-pixel frames; frame n is shown by shifting the strip
			// 7n pixels left under the clip, and frames 0 to 13 repeat.
			g.drawImage(timeGlass, 1-7*timeGlassFrame, 1, ANCHOR);

			timeGlassFrame++;
			
			if(timeGlassFrame > 13)
				timeGlassFrame = 0;
		}

		// Restores the caller's clip so later drawing is not cut off.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	private StringBuffer scoreStr = new StringBuffer(7);

	private StringBuffer levelStr = new StringBuffer(2);

	private int timeGlassFrame;

	private Image countdown[];

	private Image pause;	
	
	private void paintScore(Graphics g) {
		if(scoreUpdated) {
			// Builds six zero-padded digits, so a score of 1234 becomes 001234.
			scoreStr.delete(0, 6);
			scoreStr.append(score);
			
			while(scoreStr.length()<6) {
				scoreStr.insert(0, '0');
			}

			int clipX=g.getClipX(), clipY=g.getClipY(), clipWidth=g.getClipWidth(), clipHeight=g.getClipHeight();
			
			for(int i=0; i<6; i++) {
				g.setClip(55+i*6,52,6,8);
				
				int digit = scoreStr.charAt(i)-'0';
				
				// The numbers image is a strip of 6-pixel digits; digit 3 in the first slot is
				// drawn at x 37, so the clip at 55 to 60 shows strip pixels 18 to 23.
				g.drawImage(numbers, 55+i*6-digit*6, 52, ANCHOR);
			}
			
			g.setClip(clipX, clipY, clipWidth, clipHeight);

			scoreUpdated = false;
		}
	}

	private void paintLevel(Graphics g) {
		levelStr.delete(0, 2);
		// Levels are stored from zero but shown from one.
		levelStr.append(GameBoard.getLevel()+1);
		
		while(levelStr.length()<2) {
			levelStr.insert(0, '0');
		}

		int clipX=g.getClipX(), clipY=g.getClipY(), clipWidth=g.getClipWidth(), clipHeight=g.getClipHeight();
		
		for(int i=0; i<levelStr.length(); i++) {
			g.setClip(67+i*6,14,6,8);
			
			int digit = levelStr.charAt(i)-'0';
			
			g.drawImage(numbers, 67+i*6-digit*6, 14, ANCHOR);
		}
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	private void paintNextBlock(Graphics g) {
		if(nextBlockUpdated) {
			g.drawImage(nextBlock, 50, 1, ANCHOR);
			
			int type = GameBoard.getNextPiece();
			int rotation = GameBoard.getNextRotation();
			
			// Per-shape offsets place the preview within the next-block panel.
			Piece.drawShape(g, type, rotation, 57+Piece.offsetX[type][rotation], 5+Piece.offsetY[type][rotation], false);
			
			nextBlockUpdated=false;
		}
	}

	private void paintCountdown(Graphics g, int pos) {
		g.setColor(0x000000);
		// Blanks the countdown area first, so pos -1 only clears it.
		g.fillRect(16, 22, 25, 15);
		
		if(pos>=0 && pos<=3) {
			g.setColor(0xffffff);
			g.drawImage(countdown[pos], 28, 22, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private void update(int key) {
		GameBoard.tick();

		switch(key) {
			case Canvas.UP: {
				/*
				 * Rotate if the rotated piece fits
				 */

				if(GameBoard.fits(Piece.getShape(shapeBuffer, Piece.getType(), (Piece.getRotation()+1)%4), Piece.x, Piece.y)) {
					Piece.setRotation((Piece.getRotation()+1)%4);
				}
				break;
			}
			case Canvas.LEFT: {
				if(GameBoard.fits(Piece.currentShape(), Piece.x-1, Piece.y)) {
					Piece.x--;
				}
				break;
			}
			case Canvas.RIGHT: {
				if(GameBoard.fits(Piece.currentShape(), Piece.x+1, Piece.y)) {
					Piece.x++;
				}
				break;
			}
			case Canvas.DOWN: {
				/*
				 * Drop the piece as far as it goes
				 */

				if(!dropped) {
					while(GameBoard.fits(Piece.currentShape(), Piece.x, Piece.y+1)) {
						Piece.y++;
					}
					
					dropTimer = GameBoard.getSpeed();
					dropped = true;
				}
				break;
			}
			default: {
				break;
			}
		}

		// With a speed of 10 the piece moves one row every 11 updates, since the timer must go
		// below zero.
		if(--dropTimer < 0) {
			dropped = false;

			if(GameBoard.fits(Piece.currentShape(), Piece.x, Piece.y+1)) {
				Piece.y++;
			} else {
				/*
				 * Piece has landed
				 */

				score += GameBoard.getScoreStep();
				scoreUpdated = true;

				// The frame is drawn with the piece placed before full rows are cleared.
				GameBoard.place(Piece.currentShape(), Piece.x, Piece.y);

				repaint();
				serviceRepaints();

				int lines = GameBoard.clearFullRows();

				if(lines > 0) {
					score += GameBoard.getLevelScore(lines);
					scoreUpdated = true;
				}

				// The preview piece spawns next; if it does not fit at once, the game ends.
				Piece.set(GameBoard.getNextPiece(), GameBoard.getNextRotation());
				GameBoard.advancePiece();
				nextBlockUpdated = true;

				// If a new piece cannot fit where it spawns, the game is over. Returning here
				// skips the round check.
				if(!GameBoard.fits(Piece.currentShape(), Piece.x, Piece.y)) {
					gameOver = true;
					return;
				}
			}

			// A finished round starts the next level, and the drop timer is reset for its first
			// piece.
			if(GameBoard.isFinished()) {
				nextRound();
			}

			dropTimer = GameBoard.getSpeed();
		}
	}

	private void nextRound() {
		/*
		 * New level -- so make new playfield
		 */
		
		GameBoard.startLevel(GameBoard.getLevel()+1);
		Piece.set(GameBoard.getNextPiece(), GameBoard.getNextRotation());
		GameBoard.advancePiece();
		
		// Zeroing counter replays the round banner and countdown, and run() skips update until
		// counter reaches TIME_ANIM.
		counter = 0;
		paint = true;
		nextBlockUpdated=true;
		scoreUpdated = true;
		dropped = false;
	}
	
	public void keyPressed(int keyCode) {
		// Game action 0 means the key has no game action, so the number keys are mapped by hand;
		// only the latest press before a frame is kept.
		switch(getGameAction(keyCode)) {
			case 0: {
				switch(keyCode) {
					case Canvas.KEY_NUM0: pendingKey=Canvas.FIRE; break;
					case Canvas.KEY_NUM2: pendingKey=Canvas.UP; break;
					case Canvas.KEY_NUM4: pendingKey=Canvas.LEFT; break;
					case Canvas.KEY_NUM5: pendingKey=Canvas.DOWN; break;
					case Canvas.KEY_NUM6: pendingKey=Canvas.RIGHT; break;
				}
				break;
			}
			case Canvas.UP: pendingKey=Canvas.UP; break;
			case Canvas.LEFT: pendingKey=Canvas.LEFT; break;
			case Canvas.RIGHT: pendingKey=Canvas.RIGHT; break;
			case Canvas.DOWN: pendingKey=Canvas.DOWN; break;
			case Canvas.FIRE: pendingKey=Canvas.FIRE; break;
		}
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		if(thread != null) {
			// run() ends at its next loop check once thread is null.
			thread = null;
		}
	}

	public void run() {		
		while(thread != null) {
			lastTime = System.currentTimeMillis()+FRAME_DELAY;

			/*
			 * Pend key 
			 */
			
			int key = pendingKey;
			pendingKey = 0;

			switch(state) {
			case STATE_LOGO: {
				/*
				 * Show logo for 5 seconds
				 */

				repaint();
				serviceRepaints();

				// Blocks the loop for five seconds, then releases the logo image before the title
				// is shown.
				try { Thread.sleep(5000); } catch(Exception e) { }

				logo=null;
				System.gc();

				setState(STATE_TITLE);

				break;
			}

			case STATE_MENU: {
				byte result = menu.handleKey(key);
				
				if(result == HighScoreView.MODE_PLAY) {
					startGame();
				} else if(result == HighScoreView.MODE_DONE) {
					setState(STATE_TITLE);
				} else if(result == HighScoreView.MODE_QUIT) {
					main.quit();
				}

				break;
			}

			case STATE_GAME: {
				try {
					if(!main.paused) {
						if(gameOver) {
							// GAME_OVER_DELAY of 80 frames keeps the bubble up for about four
							// seconds before the score goes to the menu.
							if(--gameOverTimer <= 0) {
								setState(STATE_MENU);
								
								menu.addScore(score);
							}
						} else if(counter>=TIME_ANIM) {
							update(key);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				break;
			}

			case STATE_TITLE: {			
				if(key == Canvas.FIRE) {
					startGame();
				} else if(counter > 40) {	
					setState(STATE_MENU);
				}

				break;
			}
			}

			/*
			 * Increment counter
			 */
		
			counter++;				

			repaint();
			serviceRepaints();

			/*
			 * Hunk this around for a bit so we have a constant fps
			 */
			
			do {
				// Yields until the deadline, so a frame that already took longer than FRAME_DELAY
				// does not wait at all.
				Thread.currentThread().yield();
			} while(System.currentTimeMillis()<lastTime);
		}
	}
}
