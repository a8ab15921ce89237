package dk.fenrodor.midlets.jetski;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen extends BaseGameCanvas {

	private int selection;

	/** Creates a new instance of MenuScreen */
	public MenuScreen() {
		selection = 0;
	}


	public void finish() {
		//Do nothing!
	}


	public void run() {

		//Create the various sprites
		Sprite play = new Sprite(main.images[main.IMAGE_MENU]);
		Sprite highScores = new Sprite(main.images[53]);


		// The vibration option uses image 54 when off and 55 when on. The sound option uses 56 and
		// 57.
		int vibra = super.options.isVibrationOn() ? 3 : 2;
		Image vibraImg = main.images[main.IMAGE_MENU + vibra];
		Sprite vibraOpt = new Sprite(vibraImg);

		int sound = super.options.isSoundOn() ? 5 : 4;
		Image soundImg = main.images[main.IMAGE_MENU + sound];
		Sprite soundOpt = new Sprite(soundImg);

		Sprite arrow = new Sprite(main.images[58]);


		//Align menu items vertically
		play.setPosition(25,8);
		// Items are 10 px apart, matching the arrow position 8 + 10 * selection.
		highScores.setPosition(25,18);
		vibraOpt.setPosition(25,28);
		soundOpt.setPosition(25,38);
		arrow.setPosition(17,8);


		//Add sprites to game
		addSprite(play);
		addSprite(highScores);
		addSprite(vibraOpt);
		addSprite(soundOpt);
		addSprite(arrow);


		//Process input
		running = true;
		while (running) {

			//Handle keyboard/touchscreen events
			if(keyState == 1) {
				if(keyAction == UP) {
					if(selection > 0) selection--;
					keyState = 0;
					keyAction = ACTION_NONE;
				} else if(keyAction == DOWN) {
					// Selection runs from 0 to 3, one value per menu item.
					if(selection < 3) selection++;
					keyState = 0;
					keyAction = ACTION_NONE;
				} else if(keyAction == FIRE) {
					switch(selection) {
						case 0:
							// Neither path clears the key state.
							resultCode = RESULT_RACE;
							running = false;
						break;
						case 1:
							resultCode = RESULT_SCORE_ENTRY;
							running = false;
						break;
						case 2:
							options.setVibrationOn(!options.isVibrationOn());
							keyState = 0;
							keyAction = ACTION_NONE;

							vibra = options.isVibrationOn() ? 3 : 2;
							// The toggled option's image is swapped in place, so the menu keeps
							// the same sprite.
							vibraOpt.setFrames(main.images[main.IMAGE_MENU + vibra], 0);
						break;
						case 3:
							options.setSoundOn(!options.isSoundOn());
							keyState = 0;
							keyAction = ACTION_NONE;

							sound = options.isSoundOn() ? 5 : 4;
							soundOpt.setFrames(main.images[main.IMAGE_MENU + sound], 0);
						break;
					}
				}
			}

			arrow.setPosition(17,8 + 10*selection);

			repaintNow();
			waitForNextFrame();
		}


		//Cleanup
		removeSprite(play);
		removeSprite(highScores);
		removeSprite(vibraOpt);
		removeSprite(soundOpt);
		removeSprite(arrow);

		//Release images
		play = highScores = arrow = null;
		vibraOpt = null;
		soundOpt = null;

		//Try to collect garbage
		System.gc();
	}


	public void paint(Graphics g) {
		//Paint a black background
		if(backBuffer == null) {
			//Use supplied graphics
			g.setColor(0x000000);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			//Use backBuffer
			backBuffer.getGraphics().setColor(0x000000);
			backBuffer.getGraphics().fillRect(0, 0, getWidth(), getHeight());
		}

		//Invoke super.paint to paint background and sprites of this screen
		super.paint(g);
	}

}
