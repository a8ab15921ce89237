package dk.fenrodor.midlets.speedster;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class implements a generic sprite for the game, which can handle both
 * still images and text and is able to animate still images.
 * 
 */
class Sprite {

	/** Sprite layer. */
	protected int layer;

	/** Sprite's X-position. */
	protected int posX;

	/** Sprite's Y-position. */
	protected int posY;

	/** Flag indicating if the sprite is visible or not. */
	protected boolean visible = true;

	/**
	 * Flag indicating if the sprite is animated. This can be used to freeze/unfreeze an
	 * animated sprite to avoid changes in animation.
	 */
	protected boolean animating = true;

	/** Image to use in the sprite. */
	private Image image;

	/** Number of frames for the sprite. */
	private int frameCount;

	/** Determines the current frame of the sprite's image. */
	private int frame;

	/** Width of each frame in number of pixels. */
	private int frameWidth;

	/** Text to display in the sprite. */
	private StringBuffer text;

	/** Chars for drawing the text. */
	private char[] textChars;

	/** Number of characters in the displayed text. */
	private int textLength;

	/** Color of the text (RGB). */
	private int color;

	/** Font for the text. */
	protected Font font;

	/** Animation delay. */
	private int animDelay = 5;

	/** Animation tick counter. */
	private int animTick;

	/** The top left anchor for drawing image or text. */
	protected static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	/** The bottom layer for sprites. */
	protected static final int BOTTOM_LAYER = 0;

	/** The default layer for sprites. */
	protected static final int DEFAULT_LAYER = 10;

	/** The default drawing anchor for sprites. */
	protected static final int ANCHOR_DEFAULT = ANCHOR_TOP_LEFT;

	/**
	 * Creates a new Sprite using the given image.
	 * 
	 * @param image Image to display
	 */
	public Sprite(Image image) {
		this(image, 1, 10);
	}

	/**
	 * Creates a new Sprite using the given image and number of frames.
	 * 
	 * @param image Image to display
	 * @param frames Frames in the animation
	 */
	public Sprite(Image image, int frames) {
		this(image, frames, 10);
	}

	/**
	 * Creates a new Sprite with the specified image, frames and layer.
	 * 
	 * @param image Image to show
	 * @param frames Number of animation frames
	 * @param layer Layer on the canvas
	 */
	public Sprite(Image image, int frames, int layer) {
		this.image = image;
		// A frame count of 0 is treated as 1, so frameWidth never divides by zero.
		this.frameCount = (frames == 0 ? 1 : frames);
		// Frames lie side by side: a 60 px image with 5 frames gives 12 px frames, and leftover
		// pixels are ignored.
		frameWidth = image.getWidth() / frameCount;
		frame = 0;
		animTick = 0;
		this.layer = layer;
	}

	/**
	 * Creates a Sprite object with the given data.
	 * 
	 * @param text Text to display
	 */
	protected Sprite(String text) {
		// The text buffer is sized from the initial text. image stays null, so the sprite paints
		// as text.
		this(text.length());
		setText(text);
	}

	/**
	 * Creates a new text-display sprite with the given length.
	 * 
	 * @param length Length of the text
	 */
	protected Sprite(int length) {
		this.textLength = length;
		this.text = new StringBuffer(textLength);
		this.textChars = new char[textLength + 1];
		this.color = 0xFFFFFF;
		this.font = Font.getDefaultFont();
	}

	/**
	 * Changes the image displayed in the sprite.
	 * 
	 * @param image Image to display in sprite
	 * @param frames Number of animation frames
	 */
	protected void setImage(Image image, int frames) {
		this.frameCount = (frames == 0 ? 1 : frames);
		this.image = image;
		frameWidth = image.getWidth() / frameCount;
		frame = 0;
		// A new image always starts at frame 0 with fresh animation timing.
		animTick = 0;
	}

	/**
	 * Returns the Image object associated with this sprite.
	 * 
	 * @return image
	 */
	protected Image getImage() {
		return image;
	}

	/**
	 * Sets the text to show in the sprite.
	 * 
	 * @param t Text to show
	 */
	protected void setText(String t) {
		// Reuses the one buffer rather than allocating a new one.
		text.delete(0, text.length());
		text.append(t);
	}

	/**
	 * Sets a number to show in the sprite.
	 * 
	 * @param value Value to show
	 */
	protected void setNumber(int value) {
		text.delete(0, text.length());
		text.append(value);
	}

	/**
	 * Returns the number of frames in the sprite's image animation.
	 * 
	 * @return number of frames in the sprite's animation
	 */
	protected int getFrameCount() {
		return frameCount;
	}

	/**
	 * Checks if the sprite is animated.
	 * 
	 * @return true if the sprite is animated
	 */
	protected boolean isAnimated() {
		return frameCount > 1;
	}

	/**
	 * Changes the frame displayed for the sprite's image.
	 * 
	 * @param frameNumber Number of frame to show
	 */
	protected void setFrame(int frameNumber) {
		// Out-of-range values pin to the first or last frame. For example, 7 on a 5-frame image
		// gives 4.
		if (frameNumber < 0) frameNumber = 0;
		else if (frameNumber >= frameCount) frameNumber = frameCount - 1;
		frame = frameNumber;
	}

	/**
	 * Returns the current frame for the sprite's image.
	 * 
	 * @return current frame
	 */
	protected int getFrame() {
		return frame;
	}

	/**
	 * Returns the width of the sprite image. If no image is associated with the
	 * sprite, the width is calculated for the drawn text.
	 * 
	 * @return sprite width in pixels
	 */
	protected int getWidth() {
		return (image != null ? image.getWidth() / frameCount : font.stringWidth(text.toString()));
	}

	/**
	 * Returns the height of the sprite image. If no image is associated with the
	 * sprite, the height is calculated for the drawn text.
	 * 
	 * @return sprite height in pixels
	 */
	protected int getHeight() {
		return (image != null ? image.getHeight() : font.getHeight());
	}

	/**
	 * Sets the visibility of the sprite.
	 * 
	 * @param visible Flag indicating if the sprite is visible (show/hide)
	 */
	protected void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Checks if the sprite is visible.
	 * 
	 * @return true if the sprite is visible
	 */
	protected boolean isVisible() {
		return visible;
	}

	/**
	 * Moves the sprite to the specified position.
	 * 
	 * @param x Sprite's new X-position
	 * @param y Sprite's new Y-position
	 */
	protected void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Draws the sprite on the canvas graphics context with its top left corner
	 * at its current position. This method offers a limited support to display
	 * animated sprites. It uses the posX field to track the left border of the
	 * sprite. If this is set to a negative value (=outside the clipping region
	 * of the canvas), the sprite is drawn so only the rightmost part of the
	 * sprite is visible.
	 * 
	 * @param graphics Graphics object to use
	 */
	protected void paint(Graphics graphics) {
		if (image == null) {
			// Display a text sprite
			graphics.setColor(color);
			graphics.setFont(font);
			// A text set longer than the sprite was made for gets a larger char array.
			if (textChars.length < text.length()) textChars = new char[text.length()];
			text.getChars(0, text.length(), textChars, 0);
			graphics.drawChars(textChars, 0, text.length(), posX, posY, Graphics.TOP | Graphics.LEFT);
		}
		else {
			// Animated sprite with limited clipping support
			if (frameCount == 1) {
				// A single-frame image is drawn whole, with no clipping here.
				graphics.drawImage(image, posX, posY, ANCHOR_DEFAULT);
			}
			else {
				// Update animation
				if (animating && animTick++ % animDelay == 0) {
					int frame = getFrame() + 1;
					if (frame >= getFrameCount()) frame = 0;
					setFrame(frame);
				}
				// Limited clipping of images
				int clipLeft = Math.max(0, frameWidth + (posX < 0 ? posX : 0));
				// The sprite is still visible - just draw the visible part
				if (clipLeft > 0) {
					int x = graphics.getClipX();
					int y = graphics.getClipY();
					int w = graphics.getClipWidth();
					int h = graphics.getClipHeight();
					// The clip shows one frame only. The strip is shifted left by
					// frame*frameWidth, so frame 2 of 12 px frames draws at posX - 24.
					graphics.setClip(Math.max(0, posX), posY, clipLeft, image.getHeight());
					graphics.drawImage(image, posX - (frame * frameWidth), posY, ANCHOR_DEFAULT);
					// Restores the previous clip so later sprites are not cut.
					graphics.setClip(x, y, w, h);
				}
			}
		}
	}

	/**
	 * Checks if the sprite's boundaries overlaps with another sprite.
	 * 
	 * @param sprite Sprite to check collision against
	 * @return true if the sprites are colliding
	 */
	protected boolean collidesWith(Sprite sprite) {
		// Overlap test. Boxes spanning x 0..10 and 8..20 overlap by 2. Edges that only touch give
		// 0, which is no collision.
		int x1 = (sprite.posX > posX ? sprite.posX : posX); // maximum x
		int y1 = (sprite.posY > posY ? sprite.posY : posY); // maximum y
		int x2 = sprite.posX + sprite.getWidth();
		int y2 = sprite.posY + sprite.getHeight();
		int width = (x2 < posX + getWidth() ? x2 - x1 : posX + getWidth() - x1);
		int height = (y2 < posY + getHeight() ? y2 - y1 : posY + getHeight() - y1);
		return !(width < 1 | height < 1);
	}

}
