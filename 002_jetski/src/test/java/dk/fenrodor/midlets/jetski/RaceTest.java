/*
 * Holding DOWN moves the player's sprite down the screen, and holding RIGHT brings speed up to
 * 400. From the start at 12 * 100 hundredths, reaching 21200 means 200 px of travel, which must
 * score 50 and cost no life.
 */
package dk.fenrodor.midlets.jetski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class RaceTest {
	@Test
	public void rightSpeedsUpDownSteersAndEvery200PixelsScore50() throws Exception {
		final RaceScreen race = Play.race();
		Sprite player = (Sprite) Phone.get(race, "player");
		int y = player.posY;
		Phone.down(race, Canvas.DOWN);
		Thread.sleep(300);
		assertTrue(player.posY > y);
		Phone.down(race, Canvas.RIGHT);
		Phone.until("at full speed", 10, () -> (Integer) Phone.get(race, "speed") == 400);
		Phone.until("past 200 px", 10, () -> (Integer) Phone.get(race, "position") >= 21200);
		// The short wait lets the game award the points for passing 200 px before the score is
		// read.
		Thread.sleep(100);
		assertEquals(50, race.getScore());
		assertEquals(3, Phone.get(race, "lives"));
	}
}
