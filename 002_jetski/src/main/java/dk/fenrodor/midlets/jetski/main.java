package dk.fenrodor.midlets.jetski;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** 
 * Main class for jet ski game.
 */

public class main extends MIDlet implements Runnable {

	/** Main instance of this MIDlet (singleton pattern). */
	protected static main instance;

	/** All images used in this game. */
	protected static Image[] images;

	/** Indexes into images. */
	protected static final byte IMAGE_PLAYER = 18;
	protected static final byte IMAGE_SCORE_TABLE = 19;
	protected static final byte IMAGE_FIRST_KIND = 20;
	protected static final byte IMAGE_FINISH_FLAG = 32;
	protected static final byte IMAGE_COUNTDOWN = 35;
	protected static final byte IMAGE_START_FLAG = 39;
	protected static final byte IMAGE_LIVES_BANNER = 40;
	protected static final byte IMAGE_GAME_OVER_MEDIUM = 41;
	protected static final byte IMAGE_GAME_OVER_BIG = 42;
	protected static final byte IMAGE_GAME_OVER_SMALL = 43;
	protected static final byte IMAGE_LEVEL_BANNER = 44;
	protected static final byte IMAGE_LEVEL_DIGITS = 45;
	protected static final byte IMAGE_DISTANCE_GAUGE = 46;
	protected static final byte IMAGE_HUD = 47;
	protected static final byte IMAGE_SCORE_DIGITS = 48;
	protected static final byte IMAGE_SPEED_METER = 49;
	protected static final byte IMAGE_FINISH_BANNER = 50;
	protected static final byte IMAGE_PAUSE = 51;
	protected static final byte IMAGE_MENU = 52;

	/** Result codes of a screen that failed to start. */
	protected static final int ERROR_OTHER = -3;
	protected static final int ERROR_IO = -2;
	protected static final int ERROR_MEMORY = -1;

	/** Running main thread */
	private Thread gameThread;

	/** Flag indicating if the game can continue */
	private boolean running;

	/** Flag used to indicate if the game is paused (or started) */
	protected static boolean paused;

	/*
	 * public methods
	 */

	/** Constructor */
	public main() {
		// A second instance ends the VM at once.
		if (instance != null) {
			System.exit(0);
		}

		instance = this;
		loadImages();

		paused = false;
	}

	/** Start this MIDlet. A restore after a pause keeps the game thread that is running. */
	public void startApp() {
		if (instance != null && gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/** Go into pause state */
	public void pauseApp() {
		notifyPaused();
		paused = true;
	}

	/** Clean up. */
	public void destroyApp(boolean unconditional) {
		// Clears the display before notifying the platform.
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	/** Exit this main class after destroying the app (singleton pattern). */
	public static void exitGame() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		// Cleared last, after destroyApp has used the instance.
		instance = null; /* For singleton pattern */
	}

	/** Run one of the screens with current resource set. Returns result code for screen. */
	public int runScreen(BaseGameCanvas s) {
		// Blocks by polling every 100 ms until the screen's run returns, then calls finish before
		// reading the result.
		Display.getDisplay(this).setCurrent(s);

		Thread t = new Thread(s);
		t.start();

		while (t.isAlive()) {
			/* Just wait for screen to finish */
			try {
				Thread.sleep(100);
			} catch (Exception e) {}
		}

		s.finish();
		return s.resultCode;
	}

	/*
	 * private methods
	 */

	/** Load all images for the game. */
	private void loadImages() {
		if (images != null) {
			return;
		}

		DataInputStream dis = null;
		try {
			dis = new DataInputStream(getClass().getResourceAsStream("res/colgfx.bin"));

			// Layout: an int count, then per image a long byte length followed by that many bytes.
			// Any failure ends the game.
			final int count = dis.readInt();
			images = new Image[count];

			for (int i = 0; i < count; i++) {
				final int size = (int) dis.readLong();
				final byte[] buffer = new byte[size];
				dis.readFully(buffer, 0, size);
				images[i] = Image.createImage(buffer, 0, size);
			}

			System.gc();

		} catch (Exception e) {
			e.printStackTrace();
			exitGame();
		} finally {
			try { dis.close(); } catch (Exception e) {}
		}
	}

	/** Main thread: runs the screen chosen by the result code of the previous one. */
	public void run() {
		running = true;
		// One score screen for the whole session, so scores inserted after races stay until the
		// game ends.
		ScoreEntryScreen scoreEntry = new ScoreEntryScreen();

		while (running) {
			// Starts at the splash screen. A negative code ends the inner loop.
			int result = BaseGameCanvas.RESULT_SPLASH;
			while (result >= 0) {
				switch (result) {
				case BaseGameCanvas.RESULT_RACE:
					{
						final RaceScreen race = new RaceScreen();
						result = runScreen(race);
						// Called after every race; nothing changes unless the score beats a table
						// row.
						scoreEntry.insertScore(race.getScore());
						continue;
					}
				case BaseGameCanvas.RESULT_TITLE:
					result = runScreen(new PressStartScreen());
					continue;
				case BaseGameCanvas.RESULT_SCORE_ENTRY:
					result = runScreen(scoreEntry);
					continue;
				case BaseGameCanvas.RESULT_QUIT:
					running = false;
					result = -1;
					continue;
				case BaseGameCanvas.RESULT_SPLASH:
					result = runScreen(new SplashScreen());
					continue;
				case BaseGameCanvas.RESULT_MENU:
					result = runScreen(new MenuScreen());
					continue;
				default:
					continue;
				}
			}
		}

		exitGame();
	}
}
