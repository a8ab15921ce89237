/*
 * Shows the three high scores over a background image and lets the player enter a 3-character name
 * for a new score. addScore slots a score into the displayed rows and turns on editing. handleKey
 * then moves a cursor and cycles characters, and on FIRE in the last column it passes the name and
 * score to HighScoreStore.insertScore. paint draws the rows and, while editing, a blinking
 * underline under the selected character, timed by the frameCount that handleKey advances.
 */
package dk.fenrodor.midlets.blocks;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class HighScoreView {
  private static final int DIGITS = 7; // Digits to show in score
  /**
   * entries[row][0] holds the name and entries[row][1] the score as text left-padded with zeros to
   * DIGITS characters.
   */
  private StringBuffer[][] entries;
  private int[] scores;
  private int frameCount = 0;
  private boolean editing = false;
  private int selectedRow;
  private int selectedCol;
  private Image background;
  private HighScoreStore highScores;
  private boolean blinkOn;
  
  final protected static byte MODE_IDLE = 0;
  final protected static byte MODE_PLAY = 1;
  final protected static byte MODE_QUIT = 2;
  final protected static byte MODE_DONE = 3;

  protected HighScoreView() {
    entries = new StringBuffer[3][2];
    scores = new int[3];
    highScores = new HighScoreStore("blocks");
    try {
      background = Image.createImage("/res/chiscore.png");
    } catch (Exception e) {
      e.printStackTrace();
      main.quit();
    }
    loadScores();
  }

  /**
   * Copies the stored names and scores into the display rows; for example, a score of 1234 is
   * shown as "0001234".
   */
  private void loadScores() {
    StringBuffer[] names = highScores.getNames();
    int[] scr = highScores.getScores();
    int i = 3;
    for (; --i >= 0;) {
      entries[i][0] = new StringBuffer(3);
      entries[i][1] = new StringBuffer(DIGITS);
      entries[i][0].append(names[i]);
      entries[i][1].append(scr[i]);
      scores[i] = scr[i];

      while (entries[i][1].length() < DIGITS) {
        entries[i][1].insert(0, '0');
      }
    }
  }

  /**
   * When not editing, returns MODE_PLAY on FIRE, MODE_DONE once more than 40 calls have passed,
   * and MODE_IDLE otherwise. frameCount advances on each call that returns MODE_IDLE, and it also
   * drives the cursor blink.
   */
  protected byte handleKey(int key) {
    // While editing, LEFT and RIGHT move the cursor within columns 0-2, UP and DOWN cycle the
    // selected character, and FIRE moves right or, at the last column, commits the entry.
    if (editing) {
      char curr = entries[selectedRow][0].charAt(selectedCol);
      switch (key) {
      case Canvas.LEFT:
        if (selectedCol > 0) {
          selectedCol--;
        }
        break;
      case Canvas.UP:
        char next;
        // UP steps through A to Z, then '.', '!' and back to 'A'; DOWN walks the same cycle in
        // reverse.
        switch (curr) {
        case 'Z':
          next = '.';
          break;
        case '.':
          next = '!';
          break;
        case '!':
          next = 'A';
          break;
        default:
          next = (char) (curr + 1);
          break;
        }
        entries[selectedRow][0].setCharAt(selectedCol, next);
        break;
      case Canvas.DOWN:
        char next2;
        switch (curr) {
        case 'A':
          next2 = '!';
          break;
        case '!':
          next2 = '.';
          break;
        case '.':
          next2 = 'Z';
          break;
        default:
          next2 = (char) (curr - 1);
          break;
        }
        entries[selectedRow][0].setCharAt(selectedCol, next2);
        break;
      case Canvas.RIGHT:
        if (selectedCol < 2) {
          selectedCol++;
        }
        break;
      case Canvas.FIRE:
        if (selectedCol < 2) {
          selectedCol++;
          break;
        }

        editing = false;
        frameCount = 0;

        char[] chars = new char[3];
        entries[selectedRow][0].getChars(0, 3, chars, 0);
        // The store places the entry by its own saved scores, using the new score kept in
        // scores[selectedRow].
        highScores.insertScore(chars, scores[selectedRow]);

        break;
      }
    } else {
      if (key == Canvas.FIRE) {
        return MODE_PLAY;
      } else if (frameCount > 40) {
        return MODE_DONE;
      }
    }
    frameCount++;
    return MODE_IDLE;
  }

  protected void paint(Graphics g) {
    Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                          Font.SIZE_MEDIUM);
    g.setFont(f);
    g.setColor(0);
    // Clears a 96 x 65 area before drawing the background and the three rows, spaced 12 pixels
    // apart from y = 24.
    g.fillRect(0, 0, 96, 65);

    g.setColor(0xFFFFFF);
    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

    for (int i = 0; i < 3; i++) {
      g.drawString(entries[i][0].toString(), 4, 24 + i * 12,
                   Graphics.TOP | Graphics.LEFT);
      g.drawString(entries[i][1].toString(), 92, 24 + i * 12,
                   Graphics.TOP | Graphics.RIGHT);
    }

    if (editing) {
      // The underline starts at 4 plus the width of the characters before the cursor, spans the
      // selected character's width, and sits 10 pixels below its row's top.
      int charWidth = f.charWidth(entries[selectedRow][0].charAt(selectedCol));
      int prevWidth = 0;

      if (selectedCol > 0) {
        char[] chars = new char[3];
        entries[selectedRow][0].getChars(0, selectedCol, chars, 0);
        prevWidth = f.charsWidth(chars, 0, selectedCol);
      }
      // The blink flips whenever paint runs with frameCount at a multiple of 5.
      if (frameCount % 5 == 0) {
        blinkOn = !blinkOn;
      }
      int x = 4 + prevWidth;
      int y = 24 + (selectedRow * 12) + 10;
      g.setColor(blinkOn ? 0xFFFFFF : 0x000000);
      g.drawLine(x, y, x + charWidth - 2, y);
    }
  }

  /**
   * Uses the same strictly-greater rule as insertScore. For example, scores {500, 300, 0} with 300
   * give row 2, which becomes "..." and "0000300" with the cursor in column 0. If no row is
   * beaten, editing stays off.
   */
  protected void addScore(int score) {
    int i = -1;
    for (i = 0; i < 3; i++) {
      if (score <= scores[i]) {
        continue;
      }

      int j = 3;

      for (; --j > i;) {
        entries[j][0].delete(0, 3);
        entries[j][0].append(entries[j - 1][0]);
        entries[j][1].delete(0, DIGITS);
        entries[j][1].append(entries[j - 1][1]);
        scores[j] = scores[j - 1];
      }
      selectedRow = i;
      selectedCol = 0;
      editing = true;

      entries[i][0].delete(0, 3);
      entries[i][0].append("...");
      entries[i][1].delete(0, DIGITS);
      entries[i][1].append(score);
      scores[i] = score;

      while (entries[i][1].length() < DIGITS) {
        entries[i][1].insert(0, '0');
      }
      break;
    }
  }

  /**
   * Restarting frameCount also restarts the 40-call timeout in handleKey.
   */
  protected void resetBlink() {
    frameCount = 0;
  }

  protected void onHide() {

  }
}
