package dk.fenrodor.midlets.speedster;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main class for the base threaded canvas of Speedster. It extends FullCanvas
 * and offers basic handling of animation frames and time control.
 * 
 */
abstract class BaseCanvas extends FullCanvas implements Runnable {

	/** Back buffer. */
	protected static Image backBuffer;

	/** Sprites to draw. */
	private Vector sprites = new Vector();

	/** Sound engine. */
	private static Sound sound;

	/** Settings storage. */
	protected static SettingsStore settings;

	/** Key pressed information. */
	protected int lastKey, keyDown;

	/** Running flag. */
	protected boolean running;

	/** Exit code. Defaults to STATE_NONE. */
	protected int exitCode;

	/** Time until next frame update. */
	protected long nextFrameTime;

	/** Frame delay. */
	protected int frameDelay;

	/** First time flag. */
	private boolean firstPaint = true;

	/** Key state for last pressed key. */
	protected static final int KEY_PRESSED = 1;

	/** The default state for midlets. */
	protected static final int STATE_NONE = 0;

	/** Key state for released key. */
	protected static final int KEY_RELEASED = 0;

	/** Action code for moving up. */
	protected static final int ACTION_UP = Canvas.UP;

	/** Action code for moving left. */
	protected static final int ACTION_LEFT = Canvas.LEFT;

	/** Action code for reserved. */
	protected static final int ACTION_RESERVED_3 = 3;

	/** Action code for reserved. */
	protected static final int ACTION_RESERVED_4 = 4;

	/** Action code for moving right. */
	protected static final int ACTION_RIGHT = Canvas.RIGHT;

	/**
	 * Logical screen size. All drawing targets this 96x65 area.
	 */
	protected static final int SCREEN_WIDTH = 96;
	protected static final int SCREEN_HEIGHT = 65;

	/**
	 * Releases all sprites when the canvas is destroyed.
	 */
	protected abstract void releaseSprites();

	/**
	 * Creates a new generic threaded canvas.
	 */
	protected BaseCanvas() {
		// Create back buffer only if needed
		if ((backBuffer == null && !isDoubleBuffered()) || getWidth() != SCREEN_WIDTH || getHeight() != SCREEN_HEIGHT) {
			backBuffer = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);
			backBuffer.getGraphics().setColor(0x000000);
			backBuffer.getGraphics().fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}
		frameDelay = 30;
		// settings is static, and vibrate and playTone read it, so a canvas must exist before they
		// are called.
		settings = SettingsStore.getInstance();
	}

	/**
	 * Returns the MIDlet exit code.
	 * 
	 * @return exit code
	 */
	protected int getExitCode() {
		return exitCode;
	}

	/**
	 * Event handler for key press events.
	 * 
	 * @param keyCode Code for key
	 */
	protected void keyPressed(int keyCode) {
		lastKey = keyCode;
		// Game-action keys are folded to Canvas action codes so subclasses compare against ACTION_
		// constants. Other keys keep their raw code.
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			lastKey = Canvas.UP;
			break;
		case Canvas.LEFT:
			lastKey = Canvas.LEFT;
			break;
		case Canvas.RIGHT:
			lastKey = Canvas.RIGHT;
			break;
		case Canvas.DOWN:
			lastKey = Canvas.DOWN;
			break;
		case Canvas.FIRE:
			lastKey = Canvas.FIRE;
			break;
		default:
			break;
		}
		// Stays KEY_PRESSED until keyReleased.
		keyDown = KEY_PRESSED;
	}

	/**
	 * Event handler for key release events.
	 * 
	 * @param keyCode Code for key released
	 */
	protected void keyReleased(int keyCode) {
		lastKey = keyCode;
		switch (getGameAction(keyCode)) {
		case Canvas.UP:
			lastKey = Canvas.UP;
			break;
		case Canvas.LEFT:
			lastKey = Canvas.LEFT;
			break;
		case Canvas.RIGHT:
			lastKey = Canvas.RIGHT;
			break;
		case Canvas.DOWN:
			lastKey = Canvas.DOWN;
			break;
		case Canvas.FIRE:
			lastKey = Canvas.FIRE;
			break;
		default:
			break;
		}
		keyDown = KEY_RELEASED;
	}

	/**
	 * Forces the animation to be repainted and service the request.
	 */
	protected void repaintNow() {
		repaint();
		serviceRepaints();
	}

	/**
	 * Adds a sprite to the list of sprites to be rendered by the canvas,
	 * after all sprites with the same or a lower layer.
	 * 
	 * @param newSprite Sprite to add
	 */
	protected void addSprite(Sprite newSprite) {
		// Inserts after the last sprite whose layer is no higher, keeping layers ascending and
		// equal layers in insertion order. For example, adding 10 to [0,10,10,20] lands after the
		// second 10.
		int id = sprites.size();
		while (--id >= 0) {
			Sprite sprite = (Sprite) sprites.elementAt(id);
			if (sprite.layer <= newSprite.layer) {
				sprites.insertElementAt(newSprite, id + 1);
				return;
			}
		}
		sprites.insertElementAt(newSprite, 0);
	}

	/**
	 * Removes a sprite from the list of sprites.
	 * 
	 * @param sprite Sprite to remove
	 */
	protected void removeSprite(Sprite sprite) {
		sprites.removeElement(sprite);
	}

	/**
	 * Paints sprites on the canvas.
	 * 
	 * @param g The graphics context to use
	 */
	protected void paintSprites(Graphics g) {
		int i = 0;
		while (i < sprites.size()) {
			Sprite sprite = (Sprite) sprites.elementAt(i);
			if (sprite.isVisible()) {
				sprite.paint(g);
			}
			i++;
		}
	}

	/**
	 * Handles the canvas paint event.
	 * 
	 * @param g Drawing canvas
	 */
	public void paint(Graphics g) {

		// Show border if display bigger
		int offsetX = (getWidth() - SCREEN_WIDTH) / 2;
		int offsetY = (getHeight() - SCREEN_HEIGHT) / 2;

		// The grey border is filled once. Later paints redraw only the game area.
		if (firstPaint) {
			g.setColor(0x444444);
			g.fillRect(0, 0, getWidth(), getHeight());
			firstPaint = false;
		}

		if (backBuffer != null) {
			// The buffer is never cleared between frames, so sprites must cover the whole area
			// every frame.
			paintSprites(backBuffer.getGraphics());
			g.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
		}
		else {
			paintSprites(g);
		}
	}

	/**
	 * Sleeps the thread until the time for the next frame to be drawn.
	 */
	protected void waitForFrame() {
		// Yields until the deadline. The next deadline counts from the end of this wait, so a
		// frame, work included, takes at least frameDelay (30 ms).
		do {
			Thread.yield();
		} while (System.currentTimeMillis() < nextFrameTime);
		nextFrameTime = System.currentTimeMillis() + frameDelay;
	}

	/**
	 * Sleeps the thread for a short interval of 20 milliseconds. Exceptions
	 * are ignored.
	 */
	protected void pauseShort() {
		try {
			// An interrupted sleep just returns early.
			Thread.sleep(20);
		} catch (Exception e) {}
	}

	/**
	 * Sleeps the thread for the specified milliseconds. Exceptions are ignored.
	 * 
	 * @param millis Number of milliseconds to pause
	 */
	protected void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {}
	}

	/**
	 * Vibrates the device with the given intensity and duration. The maximum
	 * intensity is 100 so select a value between 0 and 100. If disabled in the
	 * settings, this method does nothing.
	 * 
	 * @param intensity Intensity of vibration (0-100)
	 * @param duration Duration in milliseconds
	 */
	protected static void vibrate(int intensity, long duration) {
		// Runs only when settings.getMusic() is true.
		if (settings.getMusic()) {
			try {
				DeviceControl.startVibra(intensity, duration);
			} catch (IllegalStateException ex) {
				// No message
			}
		}
	}

	/**
	 * Plays an S40 sound at a specified frequency.
	 * 
	 * @param frequency The frequency in Hertz (1 - 20000)
	 * @param duration The duration in milliseconds
	 */
	protected static void playTone(int frequency, long duration) {
		if (settings.getSound()) {
			// One Sound is created on first use and shared by all canvases.
			if (sound == null) {
				sound = new Sound(0, 1L);
			}
			sound.init(frequency, duration);
			sound.setGain(255);
			sound.play(1);
		}
	}

	/**
	 * Main method for rendering.
	 */
	public abstract void run();

}
