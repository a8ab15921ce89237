/*
 * Puts a score in the table and enters a name with the keys. The test checks through a new
 * HighScoreTable that name and score were saved, then presses FIRE to go on to the menu.
 */
package dk.fenrodor.midlets.jetski;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class ScoreTableTest {
	@Test
	public void aPlacingScoreTakesANameKeptAcrossARestartThenFireOpensTheMenu() throws Exception {
		Play.start();
		ScoreEntryScreen table = Phone.await(ScoreEntryScreen.class, 15);
		table.insertScore(1234);
		// The letters are stepped with 2, 3 and 4 UP presses, each confirmed with FIRE, and must
		// spell "ABC".
		int[] ups = {2, 3, 4};
		for (int letter = 0; letter < 3; letter++) {
			for (int i = 0; i < ups[letter]; i++) {
				Phone.press(table, Canvas.UP);
			}
			Phone.press(table, Canvas.FIRE);
		}
		HighScoreTable kept = new HighScoreTable("jetski");
		assertEquals("ABC", kept.getNames()[0].toString());
		assertEquals(1234, kept.getScores()[0]);
		Phone.press(table, Canvas.FIRE);
		Phone.await(MenuScreen.class, 5);
	}
}
