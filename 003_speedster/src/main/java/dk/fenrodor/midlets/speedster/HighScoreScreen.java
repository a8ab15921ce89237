/*
 * Shows and edits a three-row high score table, each row holding a three-letter name and a score
 * padded to seven digits. The rows are read from the score table when the screen is built.
 * submitScore puts a new score into the first row it beats and starts name entry there. run
 * repeats paint, key handling and a frame wait. During entry FIRE on the last letter saves the
 * name and score to the table; otherwise FIRE leaves with code 5, or the screen leaves with code 1
 * once frame passes 100.
 */
package dk.fenrodor.midlets.speedster;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class HighScoreScreen extends BaseCanvas {
	private static final int SCORE_DIGITS = 7;

	/**
	 * Column 0 of each row holds the name and column 1 the padded score text, while scores keeps
	 * the same values as ints for comparison.
	 */
	private StringBuffer entries[][] = new StringBuffer[3][2];
	private int scores[] = new int[3];
	private int frame;
	private boolean editing;
	private int editRow, editCol;
	private ScoreTable table;
	private boolean cursorVisible;

	private static int firstRowY = 18;

	protected HighScoreScreen() {
		table = new ScoreTable("speedster");
		loadScores();
		this.frameDelay = 50;
	}

	private void loadScores() {
		StringBuffer names[] = table.getNames();
		int scores[] = table.getScores();

		// Counts row from 2 down to 0; a loaded score of 4250 becomes "0004250", and text already
		// seven digits or longer is left as it is.
		for (int row = 3; --row >= 0;) {
			entries[row][0] = new StringBuffer(3);
			entries[row][1] = new StringBuffer(SCORE_DIGITS);

			entries[row][0].append(names[row]);
			entries[row][1].append(scores[row]);
			this.scores[row] = scores[row];

			while (entries[row][1].length() < SCORE_DIGITS) {
				entries[row][1].insert(0, '0');
			}
		}
	}

	private void updateEditor() {
		if (editing) {
			// Keys only act while pressed, and lastKey and keyDown are cleared after any key
			// below, so each press moves or changes a letter once.
			if (keyDown == KEY_RELEASED) {
				return;
			}

			char c = entries[editRow][0].charAt(editCol);

			switch (lastKey) {
			case Canvas.LEFT:
				if (editCol > 0) {
					editCol--;
				}
				break;
			case Canvas.RIGHT:
				if (editCol < 2) {
					editCol++;
				}
				break;
			// DOWN walks the cycle A..Z, '.', '!' backwards, wrapping A to '!' and '.' to Z; UP
			// walks it forwards, wrapping Z to '.' and '!' to A; a new entry starts at '.'.
			case Canvas.DOWN:
				switch (c) {
				case 'A':
					c = '!';
					break;
				case '!':
					c = '.';
					break;
				case '.':
					c = 'Z';
					break;
				default:
					c--;
					break;
				}

				entries[editRow][0].setCharAt(editCol, c);
				break;
			case Canvas.UP:
				switch (c) {
				case '!':
					c = 'A';
					break;
				case '.':
					c = '!';
					break;
				case 'Z':
					c = '.';
					break;
				default:
					c++;
					break;
				}

				entries[editRow][0].setCharAt(editCol, c);
				break;
			case Canvas.FIRE:
				if (editCol < 2) {
					editCol++;
				} else {
					editing = false;
					// Restarts the count, so the table stays up for another 100 frames after the
					// name is saved.
					frame = 0;

					char name[] = new char[3];
					entries[editRow][0].getChars(0, 3, name, 0);
					table.addScore(name, scores[editRow]);
				}

				keyDown = KEY_RELEASED;
				break;
			}

			lastKey = 0;
			keyDown = KEY_RELEASED;
		} else {
			// In main, code 5 leads to the menu and code 1 to the title screen.
			if (lastKey == Canvas.FIRE && keyDown != KEY_RELEASED) {
				exitCode = 5;
				running = false;
				return;
			}

			if (frame > 100) {
				exitCode = 1;
				running = false;
				return;
			}
		}
	}

	protected void submitScore(int score) {
		boolean match = false;

		// Only the first row with a smaller score takes the new one, and a tie does not displace
		// it. Lower rows move down from the bottom so each is copied before it is overwritten, and
		// the old last row drops off: a score beating row 1 moves row 1 into row 2 and leaves row
		// 0 alone.
		for (int row = 0; row < 3 && !match; row++) {
			if (score > scores[row]) {
				match = true;

				for (int row2 = 3; --row2 > row;) {
					entries[row2][0].delete(0, 3);
					entries[row2][0].append(entries[row2 - 1][0]);

					entries[row2][1].delete(0, SCORE_DIGITS);
					entries[row2][1].append(entries[row2 - 1][1]);

					scores[row2] = scores[row2 - 1];
				}

				editRow = row;
				editCol = 0;
				editing = true;

				entries[row][0].delete(0, 3);
				entries[row][0].append("...");

				entries[row][1].delete(0, SCORE_DIGITS);
				entries[row][1].append(score);
				scores[row] = score;

				while (entries[row][1].length() < SCORE_DIGITS) {
					entries[row][1].insert(0, '0');
				}
			}
		}
	}

	private void drawEditor(Graphics g) {
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		g.setFont(f);
		g.setColor(0x000000);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(0xFFFFFF);

		g.drawImage(main.images[main.IMAGE_SCORE_TABLE], 0, 0, Graphics.TOP | Graphics.LEFT);

		for (int row = 0; row < 3; row++) {
			g.drawString(entries[row][0].toString(), 4, firstRowY + row * 12, Graphics.TOP | Graphics.LEFT);
			g.drawString(entries[row][1].toString(), 92, firstRowY + row * 12, Graphics.TOP | Graphics.RIGHT);
		}

		if (editing) {
			// The underline is as wide as the edited character and starts after the width of the
			// characters before it in the monospace font.
			int width = f.charWidth(entries[editRow][0].charAt(editCol));
			int offset = 0;
			if (editCol > 0) {
				char name[] = new char[3];
				entries[editRow][0].getChars(0, editCol, name, 0);
				offset = f.charsWidth(name, 0, editCol);
			}

			// Blink the cursor under the character being edited
			if (frame % 5 == 0) {
				cursorVisible = !cursorVisible;
			}

			g.setColor(cursorVisible ? 0xFFFFFF : 0x000000);
			g.drawLine(4 + offset, firstRowY + editRow * 12 + 10, 4 + offset + width - 2, firstRowY + editRow * 12 + 10);
		}
	}

	public void run() {
		running = true;
		frame = 0;

		while (running) {
			repaintNow();
			updateEditor();
			waitForFrame();
			frame++;
		}
	}

	public void paint(Graphics g) {
		super.paint(g);

		if (backBuffer != null) {
			drawEditor(backBuffer.getGraphics());
		} else {
			drawEditor(g);
		}
	}

	/**
	 * main keeps one instance of this screen for its whole loop and calls this after each run;
	 * nothing is freed here.
	 */
	public void releaseSprites() {
	}
}
