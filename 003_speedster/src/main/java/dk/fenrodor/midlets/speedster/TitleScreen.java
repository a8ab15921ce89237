/*
 * Slides two title images in from x 96 to x 0, 12 pixels per frame over eight frames, then holds
 * them in place. The loop ends with exitCode 5 once FIRE is seen released, or with exitCode 2
 * after the frame count passes 200.
 */
package dk.fenrodor.midlets.speedster;

class TitleScreen extends BaseCanvas
{
	public void releaseSprites() 
	{
	}
	
	public void run()
	{					
		/* Loop */
		running = true;
		
		int progress = 0;
		int slideX = 96;
			
		/* Show wallpaper */
		Sprite wallpaper1 = new Sprite(main.images[main.IMAGE_TITLE]);
		Sprite wallpaper2 = new Sprite(main.images[38]);
		wallpaper1.setPosition(0, 0);
		wallpaper2.setPosition(0, 32);
		addSprite(wallpaper1);
		addSprite(wallpaper2);
		
		while (running)
		{
			/* Update sprite positioning */
			if (slideX > 0)
			{
				slideX -= 12;
			}
			
			wallpaper1.setPosition(slideX, 0);
			wallpaper2.setPosition(slideX, 32);
	
			/* Check command keys */
			if (lastKey == FIRE && keyDown == KEY_RELEASED)
			{
				exitCode = 5;
				running = false;
			}

			/* Check progress */
			if (progress++ >= 200)
			{
				exitCode = 2;
				running = false;
			}
			
			/* Wait for frame */
			repaintNow();
			waitForFrame();
		}
			
		/* Destroy UI */
		removeSprite(wallpaper1);
		removeSprite(wallpaper2);
		wallpaper1 = wallpaper2 = null;
			
		System.gc();
	}
}
