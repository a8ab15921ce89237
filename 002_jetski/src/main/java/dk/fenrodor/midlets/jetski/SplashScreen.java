package dk.fenrodor.midlets.jetski;

import javax.microedition.lcdui.Image;

class SplashScreen extends BaseGameCanvas {


	/** Creates a new instance of SplashScreen */
	public SplashScreen() {

	}

	public void finish() {
		//Do nothing!
	}


	public void run() {

		Image splash = null;
		try {
			// If loading fails, splash stays null and is passed to Sprite as is.
			splash = Image.createImage("/dk/fenrodor/midlets/jetski/res/overloaded.png");
		} catch (Exception e) { }

		Sprite spl = new Sprite(splash);
		splash = null;

		//Align splash screen
		spl.setPosition(0, 0);

		//Add logo
		addSprite(spl);
		repaintNow();
		// The result is set before the three second pause, so the next screen is decided by then.
		resultCode = RESULT_TITLE;

		//Idle time
        sleep(3000);

		//Cleanup
		removeSprite(spl);
		spl = null;

		//Try to collect garbage
		System.gc();
	}

}
