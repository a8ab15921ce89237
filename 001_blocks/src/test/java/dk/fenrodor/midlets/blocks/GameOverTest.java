/*
 * Drives the game into game over and saves a name with the score. Rows 1-16 are filled in columns
 * 0-8 only. Column 9 stays open, so no row is ever full and nothing clears, and the next piece to
 * enter cannot fit.
 */
package dk.fenrodor.midlets.blocks;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class GameOverTest {
	@Test
	public void aPieceThatCannotEnterEndsTheGameAndTheScoreTakesAKeptName() throws Exception {
		GameCanvas game = Play.game();
		for (int row = 1; row < 17; row++) {
			for (int col = 0; col < 9; col++) {
				GameBoard.grid[row][col] = 1;
			}
		}
		// The game thread notices the full board on its own, so the test polls for gameOver rather
		// than calling anything.
		Phone.until("game over", 3, () -> (Boolean) Phone.get(game, "gameOver"));
		Phone.until("on the high scores", 6, () -> Play.state() == Play.STATE_MENU);
		// The game thread hands the score on just after it shows the high scores.
		HighScoreView scores = (HighScoreView) Phone.get(game, "menu");
		Phone.until("taking a name", 1, () -> (Boolean) Phone.get(scores, "editing"));

		// Each of the three letters is stepped with 2, 3 and 4 UP presses and confirmed with FIRE;
		// the store must then hold "ABC".
		int[] ups = {2, 3, 4};
		for (int letter = 0; letter < 3; letter++) {
			for (int i = 0; i < ups[letter]; i++) {
				Phone.press(game, Canvas.UP);
			}
			Phone.press(game, Canvas.FIRE);
		}
		// A new HighScoreStore reads back what the name entry saved, not what the screen holds.
		HighScoreStore kept = new HighScoreStore("blocks");
		assertEquals("ABC", kept.getNames()[0].toString());
		assertEquals(5, kept.getScores()[0]);
	}
}
