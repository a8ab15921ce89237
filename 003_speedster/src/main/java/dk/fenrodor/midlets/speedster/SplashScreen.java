/*
 * Shows two splash images stacked at y 0 and y 32 and repaints once. It sets exitCode to 1 and
 * blocks for 3000 ms, then removes both sprites and requests garbage collection.
 */
package dk.fenrodor.midlets.speedster;

class SplashScreen extends BaseCanvas
{
	public void releaseSprites() 
	{
	}
	
	public void run()
	{		
		/* Show splash images */
		Sprite wallpaper1 = new Sprite(main.images[main.IMAGE_SPLASH]);
		Sprite wallpaper2 = new Sprite(main.images[36]);
		wallpaper1.setPosition(0, 0);
		wallpaper2.setPosition(0, 32);
		addSprite(wallpaper1);
		addSprite(wallpaper2);
	
		/* Wait 3 seconds */
		repaintNow();
		exitCode = 1;
		sleep(3000);
	
		/* Destroy UI */
		removeSprite(wallpaper1);
		removeSprite(wallpaper2);
		wallpaper1 = wallpaper2 = null;
		System.gc();
	}
}
