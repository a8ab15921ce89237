/*
 * Follows the screens from launch: the splash, then the press-start screen, the score table when
 * left idle, and the press-start screen again, where FIRE opens the menu.
 */
package dk.fenrodor.midlets.jetski;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class StartTest {
	@Test
	public void splashThenPressStartWhereFireOpensTheMenuAndIdleShowsTheScores() throws Exception {
		Play.start();
		Phone.await(SplashScreen.class, 5);
		Phone.await(PressStartScreen.class, 10);
		Phone.await(ScoreEntryScreen.class, 10);
		Phone.press(Phone.await(PressStartScreen.class, 10), Canvas.FIRE);
		Phone.await(MenuScreen.class, 5);
	}
}
