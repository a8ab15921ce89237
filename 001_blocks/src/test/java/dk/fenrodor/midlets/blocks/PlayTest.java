/*
 * Plays one piece through the keys: LEFT and RIGHT move it a column, UP turns it a quarter, and
 * DOWN drops it, after which the next piece enters and the score grows. It then checks that a turn
 * which would leave the board is refused.
 */
package dk.fenrodor.midlets.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class PlayTest {
	@Test
	public void piecesFallMoveTurnUnlessTheyWouldLeaveTheBoardDropAndScore() throws Exception {
		GameCanvas game = Play.game();
		// The test waits until y reaches 2, the top row drawn, so the piece has room to move and
		// turn.
		Phone.until("falling", 3, () -> Piece.y >= 2);
		int x = Piece.x;
		Phone.press(game, Canvas.LEFT);
		assertEquals(x - 1, Piece.x);
		Phone.press(game, Canvas.RIGHT);
		assertEquals(x, Piece.x);
		int rotation = Piece.getRotation();
		Phone.press(game, Canvas.UP);
		// Rotations run 0-3, so a turn from 3 wraps to 0.
		assertEquals((rotation + 1) % 4, Piece.getRotation());

		final int next = GameBoard.getNextPiece();
		Phone.press(game, Canvas.DOWN);
		assertTrue(Piece.y >= 13);
		// A new piece starts at y 0 or above it, so y <= 0 shows the next piece has entered.
		Phone.until("the next piece in play", 2, () -> Piece.y <= 0);
		assertEquals(next, Piece.getType());
		assertEquals(5, Phone.get(game, "score"));

		// An upright I against the left wall cannot lie down.
		Piece.set(0, 1);
		Piece.y = 4;
		Piece.x = -2;
		Phone.press(game, Canvas.UP);
		assertEquals(1, Piece.getRotation());
		Phone.press(game, Canvas.RIGHT);
		Phone.press(game, Canvas.RIGHT);
		Phone.press(game, Canvas.UP);
		assertEquals(2, Piece.getRotation());
	}
}
