package dk.fenrodor.midlets.blocks;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet {
	private static main instance;

	private GameCanvas game;
	private Display display;
	
	/**
	 * Static so the game thread can read it through the class.
	 */
	protected static boolean paused;

	public main() {
		instance = this;
	}
	
	public void startApp() {
		// startApp is called again after a pause; only the first call builds the canvas and
		// thread, and every call resumes play.
		if(game == null) {	
			display = Display.getDisplay(this);

			game = new GameCanvas();
			display.setCurrent(game);

			game.start();
		}

		paused = false;
	}

	public void pauseApp() {
		super.notifyPaused();

		paused = true;
	}

	public void destroyApp(boolean unconditional) {
		if(game != null) {
			game.stop();
		}

		Display.getDisplay(this).setCurrent(null);

		super.notifyDestroyed();
	}

	/**
	 * Static so the canvas can end the MIDlet through the stored instance.
	 */
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		
		instance = null;
	}
}
