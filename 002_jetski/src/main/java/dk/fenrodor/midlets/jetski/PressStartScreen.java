package dk.fenrodor.midlets.jetski;

import javax.microedition.lcdui.Image;

/**
 * The PressStartScreen class tells the player to press start.
 *
 */
class PressStartScreen extends BaseGameCanvas {

	/** Creates a new instance of PressStartScreen */
	public PressStartScreen() {
	}


	public void finish() {
		//Do nothing!
	}


	public void run() {

		Sprite pressStart;
		super.running = true;


		//Create the background
		Image image = null;
		try {
			image = Image.createImage("/dk/fenrodor/midlets/jetski/res/press.png");
		} catch (Exception e) { }
		// The image starts 96 px to the right and moves 12 px per frame, so it reaches 0 after 8
		// frames.
		int xPos = 96;

		int i = 0;

		//Create sprite and align tiles for background
		pressStart = new Sprite(image);
		pressStart.setPosition(0, 0);


		//Add sprites to game
		addSprite(pressStart);
		image = null;

		//Process input
		while (super.running) {

			//Slide the image in from the right
			if(xPos > 0)  xPos-=12;
			pressStart.setPosition(xPos, 0);

			// FIRE counts only while keyState is 0.
			if(keyAction == FIRE && keyState == 0) {
				resultCode = RESULT_MENU;
				super.running = false;
			}
			
			//Time out after 200 frames
			if(i++ >= 200) {
				resultCode = RESULT_SCORE_ENTRY;
				super.running = false;
			}

			repaintNow();

			//Build frames in buffer
			waitForNextFrame();

		}


		//Cleanup
		removeSprite(pressStart);
		pressStart = null;

		//Try to collect garbage
		System.gc();
	}
}
