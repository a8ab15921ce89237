/*
 * Walks the start-up screens in order: splash, title, the high-score screen shown when idle, and
 * the title again, where FIRE opens the menu. Each await fails the test if its screen is not shown
 * in time.
 */
package dk.fenrodor.midlets.speedster;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class StartTest {
	@Test
	public void splashThenTitleWhereFireOpensTheMenuAndIdleShowsTheScores() throws Exception {
		Play.start();
		Phone.await(SplashScreen.class, 5);
		Phone.await(TitleScreen.class, 10);
		Phone.await(HighScoreScreen.class, 10);
		Phone.press(Phone.await(TitleScreen.class, 10), Canvas.FIRE);
		Phone.await(MenuScreen.class, 5);
	}
}
