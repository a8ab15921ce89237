/*
 * Starts the game by loading every image from one resource file into a shared array, then runs a
 * game thread that moves between screens as a state machine. Each screen runs on its own thread
 * while runScreen waits for it, and the code it leaves with picks the next screen. One high score
 * screen is kept for the whole loop so that each race score can be submitted to it.
 */
package dk.fenrodor.midlets.speedster;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet implements Runnable {
	protected static main instance;

	// Setup Sprites
    protected static Image[] images;

	/** Indexes into images. */
	protected static final byte IMAGE_PLAYER = 18;
	protected static final byte IMAGE_SCORE_TABLE = 19;
	protected static final byte IMAGE_FIRST_VEHICLE = 20;
	protected static final byte IMAGE_FINISH_FLAG = 32;
	protected static final byte IMAGE_SPLASH = 35;
	protected static final byte IMAGE_TITLE = 37;
	protected static final byte IMAGE_COUNTDOWN = 39;
	protected static final byte IMAGE_START_FLAG = 43;
	protected static final byte IMAGE_LIVES_BANNER = 44;
	protected static final byte IMAGE_GAME_OVER_CAR = 45;
	protected static final byte IMAGE_GAME_OVER_SIGN = 46;
	protected static final byte IMAGE_GAME_OVER_FRAME = 47;
	protected static final byte IMAGE_LEVEL_BANNER = 48;
	protected static final byte IMAGE_DIGITS = 49;
	protected static final byte IMAGE_PROGRESS_METER = 50;
	protected static final byte IMAGE_GROUND = 51;
	protected static final byte IMAGE_SCORE_DIGITS = 52;
	protected static final byte IMAGE_SPEED_METER = 53;
	protected static final byte IMAGE_FINISH_BANNER = 54;
	protected static final byte IMAGE_PAUSE = 55;
	protected static final byte IMAGE_MENU = 56;

	/** Result codes of a screen that failed to start. */
	protected static final int ERROR_MEMORY = -1;
	protected static final int ERROR_IO = -2;
	protected static final int ERROR_OTHER = -3;

	private Thread gameThread;
	private boolean running;

	protected static boolean paused = false;

	public main() {
		// A second instance exits at once; instance refers to the one running MIDlet.
		if (instance != null) {
			System.exit(0);
		}

		instance = this;

		loadImages();
	}

	public void startApp() {
		// Only the first call starts the game thread; a restore after a pause resumes it.
		if (instance != null && gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
		paused = false;
	}

	public void pauseApp() {
		notifyPaused();
		paused = true;
	}

	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	public static void shutdown() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	/**
	 * Shows the screen, runs it on a new thread and polls every 100 ms until that thread ends,
	 * then returns the exit code the screen set.
	 */
	public int runScreen(BaseCanvas screen) {
		Display.getDisplay(this).setCurrent(screen);
		Thread thread = new Thread(screen);
		thread.start();

		while (thread.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}

		thread = null;
		screen.releaseSprites();
		int exitCode = screen.exitCode;
		screen = null;

		return exitCode;
	}

	private void loadImages() {
		DataInputStream stream;
		int number;
		int length;
		byte[] data;

		// images is static, so a set already loaded is reused and the file is read once.
		if (images != null) {
			return;
		}

		stream = null;

		try {
			// The file starts with an int count, then for each image a long byte length followed
			// by that many bytes of encoded image data.
			stream = new DataInputStream(getClass().getResourceAsStream("res/colgfx.bin"));
			number = stream.readInt();
			images = new Image[number];

			for (int i = 0; i < number; i++) {
				length = (int) stream.readLong();

				data = new byte[length];
				stream.readFully(data, 0, length);

				images[i] = Image.createImage(data, 0, length);
			}

			System.gc();
		} catch (Exception e) {
			// Any read or decode failure prints the error and shuts the MIDlet down.
			e.printStackTrace();
			shutdown();
		} finally {
			try { stream.close(); } catch (Exception e) {}
		}
	}

	public void run() {
		// States are 0 race, 1 title, 2 high scores, 3 quit, 4 splash and 5 menu. A negative exit
		// code such as ERROR_IO ends the inner loop, and the outer loop starts again at the splash
		// screen; only state 3 clears running and leads to shutdown.
		int state = 4;
		running = true;

		BaseCanvas canvas;
		HighScoreScreen scores = new HighScoreScreen();

		while (running) {
			state = 4;

			while (state >= 0) {
				switch (state) {
				case 0:
					canvas = new RaceCanvas();
					state = runScreen(canvas);
					// The score is submitted whatever code the race returned, which can put the
					// high score screen into name entry before it is next shown.
					int score = ((RaceCanvas) canvas).getScore();
					scores.submitScore(score);
					break;
				case 1:
					state = runScreen(new TitleScreen());
					break;
				case 2:
					state = runScreen(scores);
					break;
				case 3:
					running = false;
					state = -1;
					break;
				case 4:
					state = runScreen(new SplashScreen());
					break;
				case 5:
					state = runScreen(new MenuScreen());
					break;
				}
			}
		}

		scores = null;

		shutdown();
	}
}
