/*
 * Brings level 0 to one row short of its goal and lets a real drop clear that last row. The game
 * must then move to level 1, start its intro again and reset the progress.
 */
package dk.fenrodor.midlets.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class RoundTest {
	@Test
	public void reachingTheGoalStartsTheNextRoundWithItsSetup() throws Exception {
		GameCanvas game = Play.game();
		// Level 0 ends after 10 rows; the piece's drop makes the tenth.
		Phone.set(GameBoard.class, "rowsCleared", Integer.valueOf(9));
		// Row 16 is filled everywhere except under the piece's lowest row, so the drop fills the
		// gaps and completes the row.
		Play.fillUnderPiece();
		Phone.press(game, Canvas.DOWN);
		Phone.until("on the next round", 3, () -> GameBoard.getLevel() == 1);
		assertEquals(5 + 20, Phone.get(game, "score"));
		// Play.game waits for counter to pass 80 before pieces fall, so a value below 80 shows the
		// intro of the new round is running.
		assertTrue((Integer) Phone.get(game, "counter") < 80);
		assertEquals(0, GameBoard.getProgress());
		assertEquals(8, GameBoard.getSpeed());
	}
}
