package dk.fenrodor.midlets.blocks;

import javax.microedition.lcdui.Graphics;

/**
 * The falling piece: its type, rotation and place on the board, and the shapes of the seven
 * tetrominoes. A shape is a 4x4 grid where -1 is empty and a solid cell holds the piece type, as
 * GameBoard.fits and place read it.
 */
class Piece {
  /**
   * Board column and row of the shape's top-left cell.
   */
  protected static int x;
  protected static int y;

  private static int type;
  private static int rotation;
  private static byte[][] shape = new byte[4][4];

  /**
   * Rotation 0 of each type (I, O, T, S, Z, J, L), one row of bits per line with column 0 in bit
   * 3, and the size of the square the shape turns in.
   */
  private static final int[][] baseRows = {
    {0x0, 0xF, 0x0, 0x0}, {0xC, 0xC, 0x0, 0x0}, {0x4, 0xE, 0x0, 0x0}, {0x6, 0xC, 0x0, 0x0},
    {0xC, 0x6, 0x0, 0x0}, {0x8, 0xE, 0x0, 0x0}, {0x2, 0xE, 0x0, 0x0}
  };
  private static final int[] turnSize = {4, 2, 3, 3, 3, 3, 3};

  /**
   * masks[type][rotation] holds the 16 cells, row 0 column 0 in bit 15.
   */
  private static final int[][] masks = new int[7][4];

  /**
   * Pixel offsets that centre each shape in the 16x16 preview square of the next-piece bubble.
   */
  protected static final int[][] offsetX = new int[7][4];
  protected static final int[][] offsetY = new int[7][4];

  /**
   * The cells drawn on the board on the frame before, so the next paint can clear them.
   */
  private static boolean drawn;
  private static int drawnType, drawnRotation, drawnX, drawnY;

  static {
    for (int t = 0; t < 7; t++) {
      int n = turnSize[t];
      for (int r = 0; r < 4; r++) {
        int minX = 4, maxX = -1, minY = 4, maxY = -1;
        for (int row = 0; row < 4; row++) {
          for (int col = 0; col < 4; col++) {
            // Each turn is a quarter clockwise: the cell at (row, col) comes from
            // (n - 1 - col, row) of the turn before, applied r times.
            int sr = row, sc = col;
            for (int k = 0; k < r; k++) {
              int tmp = sr;
              sr = n - 1 - sc;
              sc = tmp;
            }
            if (sr < n && sc < n && sr >= 0 && sc >= 0 && (baseRows[t][sr] & (8 >> sc)) != 0) {
              masks[t][r] |= 1 << (15 - row * 4 - col);
              minX = Math.min(minX, col);
              maxX = Math.max(maxX, col);
              minY = Math.min(minY, row);
              maxY = Math.max(maxY, row);
            }
          }
        }
        offsetX[t][r] = (16 - (maxX - minX + 1) * 4) / 2 - minX * 4;
        offsetY[t][r] = (16 - (maxY - minY + 1) * 4) / 2 - minY * 4;
      }
    }
  }

  /**
   * Makes the new falling piece. It enters at the top of the board, its first solid row on row 0
   * and its square on columns 3-6, in the hidden rows where a piece that does not fit ends the
   * game. The cells drawn for the piece before stay: it now lies on the board.
   */
  protected static void set(int t, int r) {
    type = t;
    x = 3;
    y = 0;
    setRotation(r);
    while ((masks[t][r] & (0xF000 >>> (-y * 4))) == 0) {
      y--;
    }
    drawn = false;
  }

  protected static int getType() {
    return type;
  }

  protected static int getRotation() {
    return rotation;
  }

  protected static void setRotation(int r) {
    rotation = r;
    getShape(shape, type, r);
  }

  protected static byte[][] currentShape() {
    return shape;
  }

  /**
   * Fills buffer with the shape of type t in rotation r and returns it.
   */
  protected static byte[][] getShape(byte[][] buffer, int t, int r) {
    int mask = masks[t][r];
    for (int row = 0; row < 4; row++) {
      for (int col = 0; col < 4; col++) {
        buffer[row][col] = (mask & (1 << (15 - row * 4 - col))) != 0 ? (byte) t : -1;
      }
    }
    return buffer;
  }

  /**
   * Draws the shape with its top-left cell at pixel (px, py), each cell a 4x4 square as
   * GameBoard.paint draws blocks. With erase set the cells are filled black instead.
   */
  protected static void drawShape(Graphics g, int t, int r, int px, int py, boolean erase) {
    int mask = masks[t][r];
    for (int row = 0; row < 4; row++) {
      for (int col = 0; col < 4; col++) {
        if ((mask & (1 << (15 - row * 4 - col))) != 0) {
          int cx = px + col * 4;
          int cy = py + row * 4;
          if (erase) {
            g.setColor(0);
            g.fillRect(cx, cy, 4, 4);
          } else {
            g.setColor(BlockColors.colorOf((byte) t));
            g.drawRect(cx, cy, 3, 3);
            g.setColor(0xFFFFFF);
            g.drawRect(cx + 1, cy + 1, 0, 0);
          }
        }
      }
    }
  }

  /**
   * Draws the falling piece on the board whose top-left pixel is (bx, by), where row 2 is the
   * top line, and clears the cells it was drawn on the frame before. Rows 0-1 are never shown.
   */
  protected static void paint(Graphics g, int bx, int by) {
    int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
    g.clipRect(bx, by, 40, 60);

    if (drawn) {
      drawShape(g, drawnType, drawnRotation, bx + drawnX * 4, by + (drawnY - 2) * 4, true);
    }
    drawShape(g, type, rotation, bx + x * 4, by + (y - 2) * 4, false);

    drawn = true;
    drawnType = type;
    drawnRotation = rotation;
    drawnX = x;
    drawnY = y;

    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
}
