/*
 * Checks that GAME_A pauses a running race: the static main.paused flag is set and the private
 * position field, read by reflection, stays the same over 300 ms. A second press clears the flag.
 */
package dk.fenrodor.midlets.speedster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class PauseTest {
	@Test
	public void keyOneFreezesTheRaceUntilPressedAgain() throws Exception {
		final RaceCanvas race = Play.race();
		Phone.press(race, Canvas.GAME_A);
		assertTrue(main.paused);
		Object position = Phone.get(race, "position");
		Thread.sleep(300);
		assertEquals(position, Phone.get(race, "position"));
		Phone.press(race, Canvas.GAME_A);
		assertFalse(main.paused);
		// Holding RIGHT after resuming must move position forward within 300 ms, so a race still
		// frozen would fail here.
		Phone.down(race, Canvas.RIGHT);
		Thread.sleep(300);
		assertTrue((Integer) Phone.get(race, "position") > (Integer) position);
	}
}
