/*
 * Groups integer key-code constants under names; the class has no behaviour of its own.
 */
package dk.fenrodor.midlets.blocks;

class GameKeys {
  static final int KEY_FIRE = 10;
  static final int KEY_ROTATE = 17;
  static final int KEY_LEFT = 4;
  static final int KEY_LEFT_ALT = 4;
  static final int KEY_UP = 2;
  static final int KEY_CLEAR = 67;
  static final int KEY_SOFT_RIGHT = 14;
  static final int KEY_NINE = 57;
  static final int KEY_RIGHT = 5;
  static final int KEY_TWO = 50;
  static final int KEY_DOWN = 1;
  static final int KEY_SEVEN = 7;
}
