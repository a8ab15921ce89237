/*
 * Tests GameBoard's rules directly on its static grid and counters, with no game running: where a
 * piece fits, how full rows clear and let the rows above drop, when a round ends, and what each
 * level sets up. Each test calls startLevel before it writes to the grid, and every assertion that
 * follows relies on that setup.
 */
package dk.fenrodor.midlets.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameBoardTest {
	/**
	 * The O piece (type 1, rotation 0) is solid only in rows 0-1 and columns 0-1 of its 4x4 shape,
	 * so fits(O, x, y) tests the board cells from (x, y) to (x + 1, y + 1).
	 */
	private static final byte[][] O = Piece.getShape(new byte[4][4], 1, 0);

	/**
	 * The board is ten columns wide, so this fills the whole row; any value but -1 counts as a
	 * block.
	 */
	private static void fillRow(int row) {
		for (int col = 0; col < 10; col++) {
			GameBoard.grid[row][col] = 3;
		}
	}

	@Test
	public void aPieceFitsInsideTheWallsAboveTheFloorAndBesideOtherBlocks() {
		GameBoard.startLevel(0);
		assertTrue(GameBoard.fits(O, 0, 0));
		assertFalse(GameBoard.fits(O, -1, 0));
		// With cells x to x + 1 and y to y + 1, column 9 and row 16 are the last ones inside: (8,
		// 15) fits, but (9, 15) reaches column 10 and (8, 16) reaches row 17.
		assertTrue(GameBoard.fits(O, 8, 15));
		assertFalse(GameBoard.fits(O, 9, 15));
		assertFalse(GameBoard.fits(O, 8, 16));
		assertFalse(GameBoard.fits(O, 0, -1));
		// The block at row 10, column 4 lies under the O at (3, 9), which covers columns 3-4 on
		// rows 9-10; it is clear of the O at (5, 9) and of the O at (3, 7).
		GameBoard.grid[10][4] = 2;
		assertFalse(GameBoard.fits(O, 3, 9));
		assertTrue(GameBoard.fits(O, 5, 9));
		assertTrue(GameBoard.fits(O, 3, 7));
	}

	@Test
	public void fullRowsClearAndTheRowsAboveDropByAsMany() {
		GameBoard.startLevel(0);
		fillRow(16);
		fillRow(14);
		GameBoard.grid[15][2] = 4;
		GameBoard.grid[13][7] = 5;
		// Clearing full rows 16 and 14 lets the block on row 15 drop one row to 16 and the block
		// on row 13 drop two rows to 15. Progress reads 20 after two of level 0's ten rows, and a
		// second call finds no full row and returns 0.
		assertEquals(2, GameBoard.clearFullRows());
		assertEquals(4, GameBoard.grid[16][2]);
		assertEquals(5, GameBoard.grid[15][7]);
		assertEquals(-1, GameBoard.grid[16][0]);
		assertEquals(-1, GameBoard.grid[14][7]);
		assertEquals(20, GameBoard.getProgress());
		assertEquals(0, GameBoard.clearFullRows());
	}

	@Test
	public void aRowRoundFinishesAtItsGoalAndATimedOneAfterItsTicks() {
		GameBoard.startLevel(0);
		// Nine cleared rows leave level 0 unfinished, and the tenth finishes it.
		for (int i = 0; i < 9; i++) {
			fillRow(16);
			GameBoard.clearFullRows();
		}
		assertFalse(GameBoard.isFinished());
		fillRow(16);
		GameBoard.clearFullRows();
		assertTrue(GameBoard.isFinished());
		assertEquals(300, GameBoard.getLevelScore(4));

		// Level 3 is a timed bonus round; it finishes on its 500th tick, not its 499th.
		GameBoard.startLevel(3);
		assertTrue(GameBoard.isBonus());
		assertEquals(GameBoard.MODE_TIMED, GameBoard.getMode());
		assertEquals(10, GameBoard.getScoreStep());
		assertEquals(1000, GameBoard.getLevelScore(4));
		for (int i = 0; i < 499; i++) {
			GameBoard.tick();
		}
		assertFalse(GameBoard.isFinished());
		GameBoard.tick();
		assertTrue(GameBoard.isFinished());
	}

	@Test
	public void levelsSetUpPresetBlocksAndRepeatBeyondNineteen() {
		// Level 2 starts with preset blocks, which hold 1, at some cells and leaves others empty.
		GameBoard.startLevel(2);
		assertEquals(1, GameBoard.grid[13][2]);
		assertEquals(1, GameBoard.grid[15][5]);
		assertEquals(-1, GameBoard.grid[14][0]);
		// Level 23 is timed but, unlike level 3, not a bonus, and its speed is 3.
		GameBoard.startLevel(23);
		assertFalse(GameBoard.isBonus());
		assertEquals(GameBoard.MODE_TIMED, GameBoard.getMode());
		assertEquals(3, GameBoard.getSpeed());
	}
}
