/*
 * Follows the start of the game by its state value. It is still 0 after 4000 ms, then comes the
 * title, then the high scores while idle, then the title again, and FIRE from there starts play.
 */
package dk.fenrodor.midlets.blocks;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class StartTest {
	@Test
	public void logoThenTitleWhereIdleShowsTheScoresAndFireStartsAGame() throws Exception {
		Phone.start(main.class);
		Thread.sleep(4000);
		assertEquals(0, Play.state());
		Phone.until("on the title", 3, () -> Play.state() == Play.STATE_TITLE);
		Phone.until("on the high scores", 4, () -> Play.state() == Play.STATE_MENU);
		Phone.until("back on the title", 4, () -> Play.state() == Play.STATE_TITLE);
		Phone.press(Play.canvas(), Canvas.FIRE);
		Phone.until("playing", 2, () -> Play.state() == Play.STATE_GAME);
	}
}
