package dk.fenrodor.midlets.jetski;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Base core classes for this game */
abstract class BaseGameCanvas extends FullCanvas implements Runnable {

	/** Back buffer */
	protected static Image backBuffer;

	/** List of sprites being used in this level */
	private Vector spriteList = new Vector();

	/** Reference to <code>Sound</code> object */
	private static Sound sound;

	/** Options stored in a persistent record store. */
	protected static OptionsStore options;

	/** Game action of the last key, or its key code if it has no game action */
	protected int keyAction;

	/** Current key state as set by keyPressed/keyReleased */
	protected int keyState;

	/** Flag indicating that the game should continue */
	protected boolean running;

	/** Hold the result of the game loop */
	protected int resultCode;

	/** Timer used to calculate equal framerate */
	protected long nextFrameTime;

	/** Delay time between two updates in ms */
	protected int frameDelay;

	/** Flag indicating that the frame images around the screen should be drawn */
	protected boolean needsAssets = true;

	/** Input code for the up action. */
	protected static final int ACTION_UP    = 1;

	/** Default input code */
	protected static final int ACTION_NONE  = 0;

	/** Result code of a screen. */
	protected static final int RESULT_RACE = 0;

	/** Result code of a screen. */
	protected static final int RESULT_TITLE = 1;

	/** Result code of a screen. */
	protected static final int RESULT_SCORE_ENTRY = 2;

	/** Result code of a screen. */
	protected static final int RESULT_QUIT = 3;

	/** Result code of a screen. */
	protected static final int RESULT_SPLASH = 4;

	/** Result code of a screen. */
	protected static final int RESULT_MENU = 5;

	/** Width of the game area. */
	protected static final int SCREEN_WIDTH   = 96;

	/** Height of the game area. */
	protected static final int SCREEN_HEIGHT  = 65;

	/** Initialize this screen and set variables to default values. */
	protected BaseGameCanvas() {
		// The back buffer is static and shared by every screen. && binds tighter than ||, so a
		// size other than 96x65 recreates it even when one already exists.
		if (backBuffer == null && !isDoubleBuffered()
				|| getWidth() != SCREEN_WIDTH || getHeight() != SCREEN_HEIGHT) {

			backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
			// Filled black because a new mutable image starts white.
			backBuffer.getGraphics().setColor(0x00000000);
			backBuffer.getGraphics().fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}

		frameDelay = 30;
		options = OptionsStore.getInstance();
	}

	/** Called before returning the control to caller after the game has finished. */
	protected abstract void finish();

	/** Returns the result code for the game loop. */
	protected int getResultCode() { return resultCode; }

	/**
	 * Fires when any key is pressed.
	 *
	 * @param keyCode The key that was pressed (looked up using getGameAction).
	 */
	protected void keyPressed(int keyCode) {
		// Starts as the raw key code, so a key with no listed game action keeps its code. The
		// listed ones are replaced by their game action, with UP becoming ACTION_UP (1).
		keyAction = keyCode;

		switch (getGameAction(keyCode))	{
		case UP:
			keyAction = ACTION_UP;
			break;

		case LEFT:
			keyAction = LEFT;
			break;

		case RIGHT:
			keyAction = RIGHT;
			break;

		case DOWN:
			keyAction = DOWN;
			break;

		case FIRE:
			keyAction = FIRE;
			break;

		case GAME_A:
			keyAction = GAME_A;
			break;
		}

		// Only one key is tracked: 1 from press until the next release.
		keyState = 1;
	}

	/**
	 * Fired when any key is released.
	 *
	 * @param keyCode The key that was released (looked up using getGameAction)
	 */
	protected void keyReleased(int keyCode) {
		// Mapped the same way as keyPressed, so a release reports the same action as its press.
		keyAction = keyCode;

		switch (getGameAction(keyCode)) {
		case UP:
			keyAction = ACTION_UP;
			break;

		case LEFT:
			keyAction = LEFT;
			break;

		case RIGHT:
			keyAction = RIGHT;
			break;

		case DOWN:
			keyAction = DOWN;
			break;

		case FIRE:
			keyAction = FIRE;
			break;

		case GAME_A:
			keyAction = GAME_A;
			break;
		}

		keyState = 0;
	}

	/** Method to repaint any new changes on the display. */
	protected void repaintNow() {
		// serviceRepaints blocks until paint has run, so the game loop never changes state while a
		// frame is being drawn.
		repaint();
		serviceRepaints();
	}

	/**
	 * Add a sprite to a list. The priority of the sprite determines where it is added
	 * in this list.
	 */
	protected void addSprite(Sprite s) {
		// Keeps the list sorted by ascending priority. An equal priority goes after the existing
		// ones, e.g. adding 3 to [1,3,3,5] inserts at index 3.
		int i = spriteList.size();
		while (--i >= 0) {
			if (((Sprite) spriteList.elementAt(i)).priority <= s.priority) {
				spriteList.insertElementAt(s, i + 1);
				return;
			}
		}

		// Reached when the list is empty or every sprite has a higher priority.
		spriteList.insertElementAt(s, 0);
	}

	/** Remove the specific sprite from the spriteList. */
	protected void removeSprite(Sprite s) {
		spriteList.removeElement(s);
	}

	/** Draw all visible sprites from the list onto the graphics object given as parameter. */
	protected void drawSprites(Graphics g) {
		// Painted in list order, so higher priority sprites end up on top.
		for (int i = 0; i < spriteList.size(); i++) {
			Sprite s = ((Sprite) spriteList.elementAt(i));
			if (s.isVisible()) {
				s.paint(g);
			}
		}
	}

	/**
	 * Draws the frame images once when requested, then the sprites, through the
	 * back buffer centred on the screen if there is one.
	 */
	public void paint(Graphics g) {
		// Offsets that centre the game area, e.g. on a 128x128 screen x = 16 and y = 32, where the
		// frame images below leave a gap.
		final int x = (getWidth() - SCREEN_WIDTH) / 2;
		final int y = (getHeight() - SCREEN_HEIGHT) / 2 + 1;

		// The frame is drawn straight to the screen once per request. Each image is loaded, drawn
		// and dropped, with gc around it to save memory. A load failure is ignored and not
		// retried.
		if (needsAssets) {
			System.gc();
			try {
				g.drawImage(Image.createImage("/dk/fenrodor/midlets/jetski/res/ft.png"), 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(Image.createImage("/dk/fenrodor/midlets/jetski/res/fb.png"), 0, 96, Graphics.LEFT | Graphics.TOP);
				g.drawImage(Image.createImage("/dk/fenrodor/midlets/jetski/res/fl.png"), 0, 32, Graphics.LEFT | Graphics.TOP);
				g.drawImage(Image.createImage("/dk/fenrodor/midlets/jetski/res/fr.png"), 112, 32, Graphics.LEFT | Graphics.TOP);
				System.gc();
			} catch (Exception e) {}

			needsAssets = false;
		}

		// With a back buffer, sprites are drawn off-screen and copied at (x, y); without one they
		// go to the screen at (0, 0).
		if (backBuffer != null) {
			drawSprites(backBuffer.getGraphics());
			g.drawImage(backBuffer, x, y, Graphics.LEFT | Graphics.TOP);

		} else {
			drawSprites(g);
		}
	}

	/** Method to sleep the thread until next frame time. */
	protected void waitForNextFrame() {
		// Always yields at least once. The next deadline is set from the end of the wait, so work
		// done before the next call uses up the delay, e.g. 10 ms of work with frameDelay 30
		// leaves about 20 ms of waiting.
		do {
			Thread.yield();
		} while (System.currentTimeMillis() < nextFrameTime);
		nextFrameTime = System.currentTimeMillis() + frameDelay;
	}

	/** Pause the current thread for a short time. */
	protected void sleepFrame() {
		try {
			Thread.sleep(20);
		} catch (Exception e) {}
	}

	/** Pause the current thread for the given time. */
	protected void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {}
	}

	/**
	 * Uses the Nokia vibra API to vibrate the phone, if vibration is enabled.
	 *
	 * @param intensity The intensity of the vibration.
	 * @param duration How long should the phone vibrate in ms.
	 */
	protected static void vibrate(int intensity, long duration) {
		// options is only set by the BaseGameCanvas constructor, so a canvas must have been built
		// before this is called.
		if (!options.isVibrationOn()) {
			return;
		}

		try {
			// If the vibra is unavailable, the vibration is skipped.
			DeviceControl.startVibra(intensity, duration);
		} catch (IllegalStateException ise) {}
	}

	/**
	 * Play a tone with the Nokia sound API, if sound is enabled.
	 *
	 * @param frequency Frequency of the tone.
	 * @param duration Duration of the tone in milliseconds.
	 */
	protected static void playTone(int frequency, long duration) {
		if (!options.isSoundOn()) {
			return; /* Sound is turned off */
		}

		if (sound == null) {
			/* Created once and re-initialised before each play */
			sound = new Sound(0, 1L);
		}

		// Full gain, played once.
		sound.init(frequency, duration);
		sound.setGain(255);
		sound.play(1);
	}

	/** Run thread that controls the game. */
	public abstract void run();
}
