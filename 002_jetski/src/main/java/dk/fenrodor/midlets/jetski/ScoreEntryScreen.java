package dk.fenrodor.midlets.jetski;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the three high score rows and lets the player type a three-letter name for a new entry.
 */
class ScoreEntryScreen extends BaseGameCanvas {

	/** Maximum number of decimals on a score */
	private static final int SCORE_DIGITS = 7;

	/** Names and score strings for number of highscore entries. */
	private StringBuffer[][] entries = new StringBuffer[3][2];

	/** Score integers for each highscore entry. */
	private int[] scores = new int[3];

	/** Counter used for velocity and other */
	private int frameCounter;

	/** Flag that is true during score editing. */
	private boolean editing;
    
	/** Current row */
	private int editRow;

	/** Current column */
	private int editCol;

	/** The high score */
	private HighScoreTable table;

	/** Blink the cursor */
	private boolean cursorVisible;

	/**
	 * Y of the first row; rows are 12 pixels apart.
	 */
	private static int TOP_Y = 18;

	/**
	 * Initialize this screen and construct start image.
	 */
	protected ScoreEntryScreen() {
        table = new HighScoreTable("jetski");
		loadEntries();

        frameDelay = 50;
	}

    /** Load high score entries into buffers */
	private void loadEntries() {
		// The table must return at least three names and scores.
		StringBuffer[] names = table.getNames();
		int[] highScores = table.getScores();

		// Scores are zero-padded to SCORE_DIGITS, e.g. 1234 becomes "0001234".
		for (int i = 3; --i >= 0;)	{
			entries[i][0] = new StringBuffer(3); /* Name */
			entries[i][1] = new StringBuffer(SCORE_DIGITS); /* Score */

			entries[i][0].append(names[i]);
			entries[i][1].append(highScores[i]);
			scores[i] = highScores[i];

			while (entries[i][1].length() < SCORE_DIGITS) {
				entries[i][1].insert(0, '0');
			}
		}
	}

	/** Handle keys according to current state. */
	private void handleInput() {
		// keyState and keyAction are cleared after each handled key, so a held key makes only one
		// step.
		if (editing) {
			if (keyState == 0) {
				return;
			}

			char c = entries[editRow][0].charAt(editCol);

			switch (keyAction) {
			// UP cycles A to Z, then '.', '!' and back to A; DOWN walks the same cycle backwards.
			case ACTION_UP:
				switch (c) {
				case 'Z':
					c = '.'; /* Cycle Z -> . -> ! -> A */
					break;
				case '.': 
					c = '!';
					break;
				case '!':
					c = 'A';
					break;
				default:
					c = (char) (c + 1);
					break;
				}
				
				entries[editRow][0].setCharAt(editCol, c);
				break;
			case LEFT:
				if (editCol > 0) {
					editCol -= 1;
				}
				break;
			case RIGHT:
				if (editCol < 2) {
					editCol += 1;
				}
				break;
			// FIRE moves to the next letter; on the last letter it stores the name with this row's
			// score.
			case FIRE:
				if (editCol < 2) {
					editCol += 1;
				} else {
					/* Done, confirm entry */
					editing = false;
					frameCounter = 0;

					final char[] buffer = new char[3];
					entries[editRow][0].getChars(0, 3, buffer, 0);
					table.addScore(buffer, scores[editRow]);
				}
				break;
			case DOWN:
				switch (c) {
					case '!': 
						c = '.';
						break;
					case '.':
						c = 'Z';
						break;
					case 'A': 
						c = '!';
						break;
					default:
						c = (char) (c - 1);
						break;
				}
				
				entries[editRow][0].setCharAt(editCol, c);
				break;
			}

			keyState = 0;
			keyAction = ACTION_NONE;
		} else {
			// Not editing: FIRE leaves for the menu, and after 100 frames (about 5 s at 50 ms) the
			// screen returns to the title.
			if (keyAction == FIRE && keyState != 0) {
				resultCode = RESULT_MENU;
				running = false;
				return;
			} else if (frameCounter > 100) {
				resultCode = RESULT_TITLE;
				running = false;
				return;
			}
		}
	}

	/**
	 * Insert the given value into the highscore table. If value is not larger than any of the
	 * stored values, no insertion is done.
	 */
	protected void insertScore(int value) {
		// Picks the first row with a strictly lower score, so a tie never displaces an entry, e.g.
		// 300 into [500,300,100] lands at index 2.
		int index = -1;
		for (int i = 0; i < 3; i++) {
			if (value > scores[i]) {
				index = i;
				break;
			}
		}

		/* Check if we got a new entry to save. */
		if (index == -1) {
			return;
		}

		/* Insert new entry */
		for (int i = 3; --i > index;) {
			entries[i][0].delete(0, 3);
			entries[i][0].append(entries[i - 1][0]);
			entries[i][1].delete(0, SCORE_DIGITS);
			entries[i][1].append(entries[i - 1][1]);
			scores[i] = scores[i - 1];
		}

		editRow = index;
		editCol = 0;
		editing = true;

		entries[index][0].delete(0, 3);
		// Placeholder name; editing starts at its first letter.
		entries[index][0].append("...");
		entries[index][1].delete(0, SCORE_DIGITS);
		entries[index][1].append(value);
		scores[index] = value;

		while (entries[index][1].length() < SCORE_DIGITS) {
			entries[index][1].insert(0, '0');
		}
	}

	/** Draw the screen. */
	private void drawScreen(Graphics g) {
		final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		g.setFont(font);

		g.setColor(0x00828aca);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

		g.setColor(0x00ffffff);
		g.drawImage(main.images[main.IMAGE_SCORE_TABLE], 0, 0, Graphics.LEFT | Graphics.TOP);

		for (int i = 0; i < 3; i++) {
			g.drawString(entries[i][0].toString(), 4, TOP_Y + 12 * i, 
				Graphics.LEFT | Graphics.TOP);
			g.drawString(entries[i][1].toString(), 92, TOP_Y + 12 * i, 
				Graphics.RIGHT | Graphics.TOP);
		}

		if (editing) {
			final char c = entries[editRow][0].charAt(editCol);
			// The underline spans this character, offset by the width of the letters before it
			// plus a 4 pixel margin.
			final int w = font.charWidth(c);

			int x = 0;
			if (editCol > 0) {
				final char[] buffer = new char[3];
				entries[editRow][0].getChars(0, editCol, buffer, 0);
				x = font.charsWidth(buffer, 0, editCol);
			}

			// Toggles every 5 frames, about 250 ms at 50 ms per frame.
			if (frameCounter % 5 == 0) {
				cursorVisible = !cursorVisible;
			}

			x += 4;
			int y = TOP_Y + 12 * editRow + 10;

			g.setColor(cursorVisible ? 0x00ffffff : 0);
			g.drawLine(x, y, x + w - 2, y);
		}
	}

	/** Run this thread */
	public void run() {

		// Reset on every run so the frame images are redrawn each time this reused screen is
		// shown.
		needsAssets = true;
		running = true;
		frameCounter = 0;

		while (running) {
			repaintNow();
			handleInput();
			waitForNextFrame();
			frameCounter++;
		}
	}

	/** Paint assets using static methods and the backbuffer. */
	public void paint(Graphics g) {
		// super.paint copies the back buffer to the screen before drawScreen fills it, so what is
		// drawn here shows on the next paint.
		super.paint(g);

		if (backBuffer != null) {
			drawScreen(backBuffer.getGraphics());
		} else {
			drawScreen(g);
		}
	}

	/** Nothing to release. */
	public void finish() { /* Needed by base class */ }
}
