package dk.fenrodor.midlets.jetski;

import java.io.DataInputStream;

/** Class representing a level in a game. */
class LevelMap {

	/** Tile indeces for the level map. */
	protected static byte TILE_0 = 0;
	protected static byte TILE_1 = 1;
	protected static byte TILE_2 = 2;
	protected static byte TILE_3 = 3;
	protected static byte TILE_4 = 4;
	protected static byte TILE_5 = 5;
	protected static byte TILE_6 = 6;
	protected static byte TILE_7 = 7;
	protected static byte TILE_8 = 8;
	protected static byte TILE_9 = 9;
	protected static byte TILE_10 = 10;
	protected static byte TILE_11 = 11;
	protected static byte TILE_12 = 12;
	protected static byte TILE_13 = 13;
	protected static byte TILE_14 = 14;
	protected static byte TILE_15 = 15;
	protected static byte TILE_16 = 16;
	protected static byte TILE_17 = 17;
	protected static byte TILE_18 = 18;

	/** Dimensions of the level map. */
	protected static int COLUMNS = 90;

	/** Number of rows in the level map. */
	protected static int ROWS = 3;

	/** Number of levels. */
	protected static int MAX_LEVEL = 14;

	/** Tiles of the level, indexed by column and row. */
	protected byte[][] tiles;

	/** Time limits per level */
	protected static int[] levelTimeLimits = {
		2200
	};

	/**
	 * Starts at 0. nextLevel can raise it up to MAX_LEVEL - 1, which is 13.
	 */
	private int level;

	protected LevelMap() {
		tiles = new byte[COLUMNS][ROWS];
	}

	/** Load and set up the next level, if any, and return true if successful. */
	protected boolean nextLevel() {
		// E.g. from level 12 this loads 13 and returns true; from 13 it returns false.
		if (level + 1 < MAX_LEVEL) {
			loadLevel(level + 1);
			return true;
		}
		return false;
	}

	/** Method used to set up a specific level in the game. */
	protected void loadLevel(int level) {
		this.level = level;
		readLevelFile(level);
		System.gc();
	}

	/** Returns the current level. */
	protected int getLevel() { return level; }

	/** The method to read the level from file. */
	private void readLevelFile(final int levelNumber) {
		try {
			// The file is row by row, 90 bytes per row for 3 rows (270 bytes), stored into
			// tiles[x][y]. On error, tiles read so far are kept and the rest hold the previous
			// level.
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("res/level_" + levelNumber + ".bin"));
			for (int y = 0; y < ROWS; y++) {
				for (int x = 0; x < COLUMNS; x++) {
					tiles[x][y] = dis.readByte();
				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Get the tile for specific location, clamped to the map. */
	public byte getTile(int x, int y) {
		// Out-of-range coordinates snap to the nearest edge, e.g. x = -5 gives 0 and x = 120 gives
		// 89.
		if (x >= COLUMNS) x = COLUMNS - 1; 
			else if (x < 0) x = 0;

		if (y >= ROWS) y = ROWS - 1; 
			else if (y < 0) y = 0;

		return tiles[x][y];
	}

	/** Returns the number of columns. */
	public int getColumns() { return COLUMNS; }
}
