/*
 * Crashes the player twice, once into a craft and once into a map tile; each crash costs a life
 * and the level restarts. The crash that takes the last life ends the game, and the score then
 * goes into the score table.
 */
package dk.fenrodor.midlets.jetski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class CrashTest {
	@Test
	public void aCraftOrATileCostsALifeAndTheLastOneEndsTheGame() throws Exception {
		final RaceScreen race = Play.race();
		// The level opens with a still rock ahead in the player's lane.
		Phone.until("crashed into the rock", 10, () -> (Boolean) Phone.get(race, "crashed"));
		// Lives start at 3, as RaceTest shows, so one crash leaves 2.
		assertEquals(2, Phone.get(race, "lives"));
		Phone.until("the level restarts", 20, () -> !(Boolean) Phone.get(race, "crashed")
				&& (Integer) Phone.get(race, "speed") > 0);
		// Position counts hundredths of a pixel and restarts at 12 * 100. This bound allows at
		// most 20 px of travel since the restart, so the player must be back at the start.
		assertTrue((Integer) Phone.get(race, "position") < 12 * 100 + 2000);

		// Column 6 of the middle row is a rock tile; its collision layer blocks x 32-63.
		Phone.set(race, "position", Integer.valueOf(600 * 100));
		Phone.until("crashed into the tile", 5, () -> (Boolean) Phone.get(race, "crashed"));
		assertEquals(1, Phone.get(race, "lives"));
		Phone.until("the level restarts", 20, () -> !(Boolean) Phone.get(race, "crashed")
				&& (Integer) Phone.get(race, "speed") > 0);

		// A score of 100 is set before the last crash so the score table has a known value to show
		// at the top.
		Phone.set(race, "score", Integer.valueOf(100));
		Phone.until("game over", 10, () -> (Boolean) Phone.get(race, "gameOver"));
		ScoreEntryScreen table = Phone.await(ScoreEntryScreen.class, 20);
		assertTrue((Boolean) Phone.get(table, "editing"));
		assertEquals(100, ((int[]) Phone.get(table, "scores"))[0]);
	}
}
