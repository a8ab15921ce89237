/*
 * Puts the player 12 past finishPosition with the timer at 2190, so a time bonus is due. The race
 * must add it and start level 2 back at the start position. It then forces the last level and
 * expects the game to be marked complete and the high-score screen to open.
 */
package dk.fenrodor.midlets.speedster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class FinishTest {
	@Test
	public void theEndGivesTheTimeBonusThenTheNextLevelAndTheLastOneEndsTheGame() throws Exception {
		final RaceCanvas race = Play.race();
		int end = (Integer) Phone.get(race, "finishPosition") + 12;
		Phone.set(race, "timer", Integer.valueOf(2190));
		Phone.set(race, "position", Integer.valueOf(end));
		Phone.until("on level 2", 20, () -> (Integer) Phone.get(race, "levelNumber") == 2);
		// The bonus is 100 a frame under 2200, counted into the score in steps of 10.
		assertTrue(race.getScore() > 0 && race.getScore() <= 1000);
		assertEquals(0, race.getScore() % 100);
		assertEquals(Integer.valueOf(12 * 100), Phone.get(race, "position"));

		Phone.until("racing", 20, () -> (Integer) Phone.get(race, "speed") > 0);
		// Setting the level object's number to 13 makes the next finish count as the last level.
		Phone.set(Phone.get(race, "level"), "level", Integer.valueOf(13));
		Phone.set(race, "timer", Integer.valueOf(2190));
		Phone.set(race, "position", Integer.valueOf(end));
		Phone.until("the last level done", 20, () -> (Boolean) Phone.get(race, "gameComplete"));
		Phone.await(HighScoreScreen.class, 20);
	}
}
