/*
 * Puts a score in the store, then checks that a new HighScoreView lists it. It then waits for the
 * title cycle to reach the high scores, where FIRE starts a game.
 */
package dk.fenrodor.midlets.blocks;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class HighScoreScreenTest {
	@Test
	public void showsTheStoredScoresAndFireStartsAGame() throws Exception {
		Phone.start(main.class);
		new HighScoreStore("blocks").insertScore("XYZ".toCharArray(), 300);
		StringBuffer[][] entries = (StringBuffer[][]) Phone.get(new HighScoreView(), "entries");
		assertEquals("XYZ", entries[0][0].toString());
		// Scores are shown padded to seven digits, so 300 reads "0000300", and an empty place
		// shows "...".
		assertEquals("0000300", entries[0][1].toString());
		assertEquals("...", entries[1][0].toString());

		Phone.until("on the high scores", 12, () -> Play.state() == Play.STATE_MENU);
		Phone.press(Play.canvas(), Canvas.FIRE);
		Phone.until("playing", 2, () -> Play.state() == Play.STATE_GAME);
	}
}
