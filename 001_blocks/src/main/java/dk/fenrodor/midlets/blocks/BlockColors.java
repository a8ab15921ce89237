package dk.fenrodor.midlets.blocks;

/**
 * The colour of each block value on the board. A placed piece leaves its type (0-6) in the grid,
 * and the preset blocks of a level are 1.
 */
class BlockColors {
  private static final int[] colors = {
    0x00FFFF, // 0: I
    0xFFFF00, // 1: O and preset blocks
    0xCC00FF, // 2: T
    0x00FF00, // 3: S
    0xFF0000, // 4: Z
    0x3366FF, // 5: J
    0xFF8800  // 6: L
  };

  protected static int colorOf(byte b) {
    return colors[b];
  }
}
