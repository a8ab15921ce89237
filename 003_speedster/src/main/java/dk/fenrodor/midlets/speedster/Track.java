/*
 * Holds the tile grid of one level, 90 rows by 3 columns of tile bytes, and loads it from a
 * resource for each level. Levels run from 0 to 13, and nextLevel steps through them until the
 * last.
 */
package dk.fenrodor.midlets.speedster;

import java.io.DataInputStream;

class Track {
	// Setup driveway in rows and columns
	protected static byte TILE_0 = 0, TILE_1 = 1, TILE_2 = 2, TILE_3 = 3,
			TILE_4 = 4, TILE_5 = 5, TILE_6 = 6, TILE_7 = 7, TILE_8 = 8,
			TILE_9 = 9, TILE_10 = 10, TILE_11 = 11, TILE_12 = 12, TILE_13 = 13,
			TILE_14 = 14, TILE_15 = 15, TILE_16 = 16, TILE_17 = 17, TILE_18 = 18;

	protected static int ROWS = 90, COLS = 3, LEVEL_COUNT = 14;

	protected byte[][] tiles = new byte[ROWS][COLS];

	protected static int LEVEL_TIMES[] = { 2200 };

	private int level;

	protected Track() {
	}

	protected boolean nextLevel() {
		// From level 13 it returns false and keeps the current grid.
		if (level + 1 < LEVEL_COUNT) {
			loadLevel(level + 1);
			return true;
		} else {
			return false;
		}
	}

	protected void loadLevel(int level) {
		this.level = level;
		readLevelFile(level);
		System.gc();
	}

	protected int getLevel() {
		return level;
	}

	private void readLevelFile(int level) {
		DataInputStream stream;
		String name;

		try {
			// Level 3 reads res/level_3.bin, which holds 270 bytes column by column: all 90 rows
			// of column 0, then column 1, then column 2. On failure the error is printed and the
			// grid keeps its earlier bytes, apart from any already read.
			name = new StringBuffer("res/level_").append(level).append(".bin").toString();
			stream = new DataInputStream(getClass().getResourceAsStream(name));

			for (int col = 0; col < COLS; col++) {
				for (int row = 0; row < ROWS; row++) {
					tiles[row][col] = stream.readByte();
				}
			}

			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte getTile(int row, int col) {
		// Out-of-range coordinates are clamped to the nearest edge, so row 95 reads row 89 and
		// column -1 reads column 0.
		if (row >= ROWS) {
			row = ROWS - 1;
		} else if (row < 0) {
			row = 0;
		}

		if (col >= COLS) {
			col = COLS - 1;
		} else if (col < 0) {
			col = 0;
		}

		return tiles[row][col];
	}

	public int getRows() {
		return ROWS;
	}
}
