/*
 * A static model of the board: a 17-row by 10-column byte grid where -1 marks an empty cell and
 * any other value is a block that paint colours through BlockColors.colorOf. startLevel must run
 * first, because it clears the grid, draws the first pieces and sets the goal, fall delay and
 * score table through setupLines (a target number of rows) or setupTimed (a target number of
 * ticks). During play, fits tests a 4x4 piece at a position, place writes it, and clearFullRows
 * removes full rows through dropRowsAbove. dropRowsAbove and tick advance the counters that set
 * finished and feed getProgress. All state is shared static fields, and paint draws only after a
 * change has set redraw.
 */
package dk.fenrodor.midlets.blocks;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Board model for the Game screen.
 * Responsible for the game math of holding coordinates on the board
 */
class GameBoard {
  /**
   * Indexed grid[y][x], with y from 0 (top) to 16 and x from 0 to 9; paint never draws rows 0 and
   * 1, so pieces can sit there unseen.
   */
  static final byte[][] grid = new byte[17][10];
  
  private static int mode;
  private static int goal;
  private static int level = 0;
  /**
   * Returned by getSpeed; the level setups lower it from 8 to 3 as levels rise.
   */
  private static int fallDelay = 8;
  private static int rowsCleared;
  private static int ticks;
  private static int scoreStep = 5;
  /**
   * A five-entry table read through getLevelScore, refilled by setupLines or setupTimed on each
   * startLevel.
   */
  private static int[] levelScores = new int[5];
  private static boolean redraw;
  private static boolean paused;
  private static boolean finished;
  private static boolean bonusMode;
  
  private static Random random = new Random();
  
  private static int nextPiece;
  private static int currentPiece;
  private static int nextRotation;
  
  /**
   * Marks every one of the 17 x 10 cells empty (-1).
   */
  private static void clearGrid() {
    int y = 17;
    int x;
    for (; --y >= 0;) {
      x = 10;
      for (; --x >= 0;) {
        grid[y][x] = -1;
      }
    }
  }

  protected static void startLevel(int l) {
    level = l;
    clearGrid();
    redraw = true;
    finished = false;
    rowsCleared = 0;
    ticks = 0;
    // Piece indexes fall in 0-6 and rotations in 0-3.
    currentPiece = Math.abs(random.nextInt()) % 7;
    nextPiece = Math.abs(random.nextInt()) % 7;
    nextRotation = Math.abs(random.nextInt()) % 4;
    bonusMode = false;
    
    // Levels 3, 7, 11, 15 and 19 are timed and set bonusMode. Levels 2, 6, 10, 14 and 18 start
    // with preset blocks. Above 19 the setup repeats by level % 4.
    switch (level) {
    case 0:
      setupLines(10, 8);
      break;
    case 1:
      setupLines(15, 8);
      break;
    case 2:
      setupLines(10, 8);
      grid[13][2] = 1;
      grid[13][7] = 1;
      grid[15][4] = 1;
      grid[15][5] = 1;
      break;
    case 3:
      setupTimed(500, 8);
      bonusMode = true;
      break;
    case 4:
      setupLines(15, 6);
      break;
    case 5:
      setupLines(20, 6);
      break;
    case 6:
      setupLines(15, 6);
      grid[13][1] = 1;
      grid[13][3] = 1;
      grid[13][5] = 1;
      grid[13][7] = 1;
      grid[13][9] = 1;
      break;
    case 7:
      setupTimed(500, 6);
      bonusMode = true;
      break;
    case 8:
      setupLines(20, 5);
      break;
    case 9:
      setupLines(25, 5);
      break;
    case 10:
      setupLines(20, 5);
      grid[16][0] = 1;
      grid[16][9] = 1;
      
      grid[14][1] = 1;
      grid[14][3] = 1;
      grid[14][6] = 1;
      grid[14][8] = 1;

      grid[12][2] = 1;
      grid[12][7] = 1;
      break;
    case 11:
      setupTimed(500, 6);
      bonusMode = true;
      break;
    case 12:
      setupLines(25, 4);
      break;
    case 13:
      setupLines(30, 4);
      break;
    case 14:
      setupLines(25, 4);
      grid[11][1] = 1;
      grid[11][4] = 1;
      grid[11][5] = 1;
      grid[11][8] = 1;
      break;
    case 15:
      setupTimed(500, 4);
      bonusMode = true;
      break;
    case 16:
      setupLines(30, 3);
      break;
    case 17:
      setupLines(35, 3);
      break;
    case 18:
      setupLines(30, 3);
      for (int i = 0; i < 5; i++) {
        grid[16][i * 2] = 1;
        grid[15][i * 2 + 1] = 1;
        grid[14][i * 2] = 1;
      }
      break;
    case 19:
      setupTimed(500, 3);
      bonusMode = true;
      break;
    default:
      // For example, level 21 gives 21 % 4 = 1 and a goal of 45 rows, while level 23 gives 3, a
      // 400-tick timed level plus random blocks.
      switch (level % 4) {
      case 0:
        setupLines(40, 3);
        break;
      case 1:
        setupLines(45, 3);
        break;
      case 2:
        setupLines(40, 3);
        break;
      case 3:
        setupTimed(400, 3);
        for(int i = 0; i < 10; i++) {
          // 17 - (1..6) gives a row from 11 to 16, one of the six bottom rows, in any column from
          // 0 to 9; two draws can hit the same cell, so fewer than 10 blocks may appear.
          grid[17 - (Math.abs(random.nextInt()) % 6 + 1)][Math.abs(random.nextInt()) % 10] = 1;
        }
        break;
      }
      break;
    }
  }
  /**
   * Row mode: dropRowsAbove finishes the level once g rows are cleared, and d becomes the fall
   * delay.
   */
  private static void setupLines(int g, int d) {
    mode = MODE_ROWS;
    goal = g;
    fallDelay = d;
    scoreStep = 5;
    levelScores[0] = 0;
     levelScores[1] = 20;
     levelScores[2] = 50;
     levelScores[3] = 100;
     levelScores[4] = 300;
  }
  
  /**
   * Sets MODE_TIMED: tick counts game updates, and the level finishes after g of them.
   */
  private static void setupTimed(int g, int d) {
    mode = MODE_TIMED;
    goal = g;
    fallDelay = d;
    scoreStep = 10;
    levelScores[0] = 0;
     levelScores[1] = 50;
     levelScores[2] =  100;
     levelScores[3] = 400;
     levelScores[4] = 1000;
  }
  
  protected static int getLevelScore(int i) {
    return levelScores[i];
  }
  
  protected static int getScoreStep() {
    return scoreStep;
  }
  
  protected static void tick() {
    ticks++;
    // With goal 500, the 500th call sets finished.
    if (mode == MODE_TIMED && ticks >= goal) {
      finished = true;
    }
  }
  
  protected static boolean isFinished() {
    return finished;
  }
  
  protected static boolean isBonus() {
    return bonusMode;
  }
  
  /**
   * For example, 7 rows cleared of a goal of 20 gives 700 / 20 = 35; the result is capped at 100.
   */
  protected static int getProgress() {
    int perc = 100;
    
    if (mode == MODE_TIMED) {
      perc = ticks * 100 / goal;
    } else if (mode == MODE_ROWS) {
      perc = rowsCleared * 100 / goal;
    }
    return Math.min(perc, 100);
  }
  protected static int MODE_TIMED = 0;
  protected static int MODE_ROWS = 1;
  
  protected static int getMode() {
    return mode;
  }
  
  /**
   * Draws nothing unless redraw is set. Rows 2 to 16 map to 15 rows of 4 pixels (60 high) and the
   * 10 columns to 40 wide, so cell (yi, xi) lands at (x + 4*xi, y + 4*(yi-2)) as a coloured 4x4
   * outline with a white pixel inside.
   */
  protected static void paint(Graphics g, int x, int y) {
    if (redraw) {
      g.setColor(0);
      g.fillRect(x, y, 40, 60);
      byte b;
      int px, py;
      int yi = 17;
      int xi;
      
      for (; --yi >= 2;) {
        xi = 10;
        for (; --xi >= 0;) {
          b = grid[yi][xi];
          
          if (b != -1) {
            px = x + xi * 4;
            py = y + (yi - 2) * 4;
            
            g.setColor(BlockColors.colorOf(b));
            g.drawRect(px, py, 3, 3);
            g.setColor(0xFFFFFF);
            g.drawRect(px + 1, py + 1, 0, 0);
          }
        }
      }
      
      redraw = false;
    }
  }
  
  protected static int getLevel() {
    return level;
  }
  
  /**
   * The old next piece becomes current, and a fresh next piece and rotation are drawn for the
   * preview getters.
   */
  protected static int advancePiece() {
    currentPiece = nextPiece;
    nextPiece = Math.abs(random.nextInt()) % 7;
    nextRotation = Math.abs(random.nextInt()) % 4;
    
    return currentPiece;
  }
  
  protected static int getNextPiece() {
    return nextPiece;
  }
  
  protected static int getNextRotation() {
    return nextRotation;
  }
  
  protected static int getCurrentPiece() {
    return currentPiece;
  }
  
  protected static int getSpeed() {
    return fallDelay;
  }

  /**
   * Every non-empty cell of the 4x4 piece must land inside the board on an empty cell; for
   * example, a piece cell at px = 3 with x = 7 gives realX 10, which fails.
   */
  protected static boolean fits(byte[][] piece, int x, int y) {
    int py = 4;
    int px;
    byte b;
    for (; --py >= 0;) {
      px = 4;
      for (; --px >= 0;) {
        b = piece[py][px];
        
        if (b != -1) {
          int realX = x + px;
          int realY = y + py;
          
          if (realX < 0 || realX >= 10)
            return false;
          
          if (realY < 0 || realY >= 17)
            return false;
          
          if (grid[realY][realX] != -1)
            return false;
        }
      }
    }
    
    return true;
  }
  
  /**
   * There is no bounds check, so the position must already have passed fits. The board is redrawn
   * on the next paint.
   */
  protected static void place(byte[][] piece, int x, int y) {
    int py = 4;
    int px;
    byte b;
    
    for (; --py >= 0;) {
      px = 4;
      for (; --px >= 0;) {
        b = piece[py][px];
        
        if (b != -1) {
          grid[y + py][x + px] = b;
        }
      }
    }
    redraw = true;
  }
  
  /**
   * Rows are scanned top to bottom, and each row's inner loop runs from column 9 down to 0,
   * stopping at the first empty cell. Reaching column 0 without stopping means the row is full.
   * The return value is the number of rows removed in this call.
   */
  protected static int clearFullRows() {
    int removed = 0;
    int x;
    for (int y = 0; y < 17; y++) {
      x = 10;
      for (; --x >= 0;) {
        if (grid[y][x] == -1)
          break;
        
        if (x == 0) {
          dropRowsAbove(y);
          removed++;
          redraw = true;
        }
      }
    }
    return removed;
  }
  
  /**
   * Shifts every row above y down by one, overwriting row y, then counts the cleared row and
   * finishes a row-mode level when the goal is met.
   */
  private static void dropRowsAbove(int y) {
    int x;
    for (; --y >= 0;) {
      x = 10;
      for (; --x >= 0;) {
        grid[y + 1][x] = grid[y][x];
      }
    }
    rowsCleared++;
    
    if (mode == MODE_ROWS && rowsCleared >= goal) {
      finished = true;
    }
  }
}
