/*
 * Builds a four-row menu from sprites and runs a per-frame loop that polls keyDown and lastKey,
 * moving a selection index kept between 0 and 3. FIRE on row 0 or 1 ends the loop with exitCode 0
 * or 2. FIRE on row 2 or 3 flips the music or sound flag in settings and swaps that row's image to
 * match. When the loop ends, every sprite is removed from the canvas and a garbage collection is
 * requested; paint clears the screen grey and the back buffer black before BaseCanvas draws.
 */
package dk.fenrodor.midlets.speedster;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Four options, one per 10-pixel row. UP moves up, DOWN moves down and FIRE activates the selected
 * option.
 */
class MenuScreen extends BaseCanvas
{
	/**
	 * Highlighted row. run never resets it, so a second run on the same instance starts on the row
	 * left last time.
	 */
	private int selection = 0;
	
	public void releaseSprites() 
	{
	}
	
	public void run()
	{					
		/* Initialize menu */
		Sprite menuOptions = new Sprite(main.images[main.IMAGE_MENU]);
		Sprite menuOptions2 = new Sprite(main.images[57]);
		// The music row uses the image at IMAGE_MENU + 3 when music is on and + 2 when off. Case 2
		// recomputes the same pair after a toggle.
		Image musicImage = main.images[main.IMAGE_MENU + (settings.getMusic() ? 3 : 2)];
		Sprite menuOptions3 = new Sprite(musicImage);
		// The sound row uses IMAGE_MENU + 5 when sound is on and + 4 when off.
		Image soundImage = main.images[main.IMAGE_MENU + (settings.getSound() ? 5 : 4)];
		Sprite menuOptions4 = new Sprite(soundImage);
		Sprite selector = new Sprite(main.images[62]);
		
		/* Set positions */
		menuOptions.setPosition(25, 8);
		menuOptions2.setPosition(25, 18);
		menuOptions3.setPosition(25, 28);
		menuOptions4.setPosition(25, 38);
		selector.setPosition(17, 8);
		
		/* Add sprites */
		addSprite(menuOptions);
		addSprite(menuOptions2);
		addSprite(menuOptions3);
		addSprite(menuOptions4);
		addSprite(selector);
		
		/* Wait for input */
		running = true;
		
		// Each pass handles at most one pending key, then places the selector at y = 8 + 10 *
		// selection. Selection 2 gives y 28, level with the music row.
		while (running)
		{
			if (keyDown == KEY_PRESSED)
			{
				if (lastKey == ACTION_UP)
				{
					// Move selection up
					if (selection > 0)
					{
						selection--;
					}
					
					// Clearing both key fields consumes the press. Without this, a key still
					// marked KEY_PRESSED would move the selection again on every frame.
					keyDown = KEY_RELEASED;
					lastKey = 0;
				}
				else if (lastKey == DOWN)
				{
					// Move selection down
					if (selection < 3)
					{
						selection++;
					}
					
					keyDown = KEY_RELEASED;
					lastKey = 0;
				}
				else if (lastKey == FIRE)
				{
					// Rows 0 and 1 leave the key state as it is, because the loop ends. Rows 2 and
					// 3 clear it so each press toggles only once.
					switch (selection)
					{
						case 0:
						{
							exitCode = 0;
							running = false;
							break;
						}
						case 1:
						{
							exitCode = 2;
							running = false;
							break;
						}
						case 2:
						{
							settings.setMusic(!settings.getMusic());
							keyDown = KEY_RELEASED;
							lastKey = 0;
							
							musicImage = main.images[main.IMAGE_MENU + (settings.getMusic() ? 3 : 2)];
							menuOptions3.setImage(musicImage, 0);
							
							break;
						}
						case 3:
						{
							settings.setSound(!settings.getSound());
							keyDown = KEY_RELEASED;
							lastKey = 0;
							
							soundImage = main.images[main.IMAGE_MENU + (settings.getSound() ? 5 : 4)];
							menuOptions4.setImage(soundImage, 0);
							
							break;
						}
					}
				}
			}
			
			/* Update selector position */
			selector.setPosition(17, 8 + (10 * selection));
			
			/* Wait for frame */
			repaintNow();
			waitForFrame();
		}
	   	
		/* Destroy UI */
	   	removeSprite(menuOptions);
	   	removeSprite(menuOptions2);
	   	removeSprite(menuOptions3);
	   	removeSprite(menuOptions4);
	   	removeSprite(selector);
		// Drops the local references once the sprites are off the canvas, so the System.gc call
		// that follows can reclaim them.
		menuOptions = menuOptions2 = menuOptions3 = menuOptions4 = selector = null;
			
		System.gc();
	}
	
	public void paint(Graphics g)
	{
		// Grey fills the whole canvas, which can be larger than the SCREEN_WIDTH x SCREEN_HEIGHT
		// back buffer that is then cleared to black.
		g.setColor(0x00444444);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if (backBuffer != null) 
		{
			backBuffer.getGraphics().setColor(0x00000000);
			backBuffer.getGraphics().fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}
			
		super.paint(g);
	}
}
