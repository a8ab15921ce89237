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

	protected static final byte CODE_18 = (byte) 18;
	protected static final byte CODE_19 = (byte) 19;
	protected static final byte CODE_20 = (byte) 20;
	protected static final byte CODE_32 = (byte) 32;
	protected static final byte CODE_35 = (byte) 35;
	protected static final byte CODE_39 = (byte) 39;
	protected static final byte CODE_40 = (byte) 40;
	protected static final byte CODE_41 = (byte) 41;
	protected static final byte CODE_42 = (byte) 42;
	protected static final byte CODE_43 = (byte) 43;
	protected static final byte CODE_44 = (byte) 44;
	protected static final byte CODE_45 = (byte) 45;
	protected static final byte CODE_46 = (byte) 46;
	protected static final byte CODE_47 = (byte) 47;
	protected static final byte CODE_48 = (byte) 48;
	protected static final byte CODE_49 = (byte) 49;
	protected static final byte CODE_50 = (byte) 50;
	protected static final byte CODE_51 = (byte) 51;
	protected static final byte CODE_52 = (byte) 52;

	protected static final int CODE_NEG3 = -3;
	protected static final int CODE_NEG2 = -2;
	protected static final int CODE_NEG1 = -1;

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
