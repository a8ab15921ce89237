package dk.fenrodor.midlets.jetski;

import javax.microedition.lcdui.Canvas;

import dk.fenrodor.midlets.test.Phone;

/** Starts the jet ski game in the emulator and brings it to a race. */
class Play {
	static void start() {
		Phone.start(main.class);
	}

	/** Starts the game and picks the race in the menu; returns once the race is under way. */
	static RaceScreen race() throws Exception {
		start();
		Phone.press(Phone.await(PressStartScreen.class, 10), Canvas.FIRE);
		Phone.press(Phone.await(MenuScreen.class, 5), Canvas.FIRE);
		final RaceScreen race = Phone.await(RaceScreen.class, 5);
		Phone.down(race, Canvas.RIGHT);
		Phone.until("racing", 20, () -> (Integer) Phone.get(race, "speed") > 0);
		return race;
	}

	static int gameLoops() {
		return Phone.gameLoops(main.class);
	}
}
