/*
 * Puts the player past the end of the level with a time left, so a time bonus is due. The race
 * must add the bonus and start level 2 back at the start position. It then forces the last level
 * and expects the game to be marked complete and the score table to open.
 */
package dk.fenrodor.midlets.jetski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class FinishTest {
	@Test
	public void theEndGivesTheTimeBonusThenTheNextLevelAndTheLastOneCompletesTheGame() throws Exception {
		final RaceScreen race = Play.race();
		int length = (Integer) Phone.get(race, "levelLength");
		Phone.set(race, "timer", Integer.valueOf(2190));
		// levelLength + PLAYER_X puts the player just past the end of the level.
		Phone.set(race, "position", Integer.valueOf(length + RaceScreen.PLAYER_X));
		Phone.until("on level 2", 20, () -> (Integer) Phone.get(race, "level") == 2);
		int bonus = (Integer) Phone.get(race, "pendingBonus");
		assertTrue(bonus > 0);
		// Nothing else is scored between the jump and level 2, so the whole score is the bonus.
		assertEquals(bonus, race.getScore());
		assertEquals(Integer.valueOf(12 * 100), Phone.get(race, "position"));

		Phone.until("racing", 20, () -> (Integer) Phone.get(race, "speed") > 0);
		// Setting the map's level to 13 makes the next finish count as the last level.
		Phone.set(Phone.get(race, "levelMap"), "level", Integer.valueOf(13));
		Phone.set(race, "timer", Integer.valueOf(2190));
		Phone.set(race, "position", Integer.valueOf(length + RaceScreen.PLAYER_X));
		Phone.until("the game complete", 20, () -> (Boolean) Phone.get(race, "gameComplete"));
		Phone.await(ScoreEntryScreen.class, 20);
	}
}
