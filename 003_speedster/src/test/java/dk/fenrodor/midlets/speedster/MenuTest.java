/*
 * Changes settings through the menu and reads each one back through a new SettingsStore, so the
 * test sees what was saved, not what the screen holds. From the starting item, two DOWNs reach the
 * music toggle, one more reaches sound, and two UPs from there reach the item that opens the high
 * scores.
 */
package dk.fenrodor.midlets.speedster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

public class MenuTest {
	@Test
	public void togglesAreKeptAcrossARestartAndItemTwoShowsTheScores() throws Exception {
		Play.start();
		Phone.press(Phone.await(TitleScreen.class, 10), Canvas.FIRE);
		MenuScreen menu = Phone.await(MenuScreen.class, 5);
		Phone.press(menu, Canvas.DOWN);
		Phone.press(menu, Canvas.DOWN);
		Phone.press(menu, Canvas.FIRE);
		assertFalse(new SettingsStore().getMusic());
		assertTrue(new SettingsStore().getSound());
		Phone.press(menu, Canvas.DOWN);
		Phone.press(menu, Canvas.FIRE);
		assertFalse(new SettingsStore().getSound());
		// A second FIRE on the same item switches sound back on, so each press toggles it.
		Phone.press(menu, Canvas.FIRE);
		assertTrue(new SettingsStore().getSound());
		Phone.press(menu, Canvas.UP);
		Phone.press(menu, Canvas.UP);
		Phone.press(menu, Canvas.FIRE);
		Phone.await(HighScoreScreen.class, 5);
	}
}
