package dk.fenrodor.midlets.jetski;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A drawable that is either an image strip of equal-width frames laid side by side, or text when
 * image is null.
 */
class Sprite 
{

    // =================================================================
    // variable definitions
    // -----------------------------------------------------------------
    /** image to draw, if null text will be drawn */
    private Image image;
    /** number of animation frames */
    private int frameCount;
    /** the current frame index */
    private int frame;
    /** the width of a single frame */
    private int frameWidth;
    //
    /** text to draw */
    private StringBuffer textBuffer;
    /** the int to string char array */
    private char[] textChars;
    /** the maximum number of char allocated for string to char conversion */
    private int textCapacity;
    //
    /** the text color to use */
    private int textColor;
    /** the current font */
    protected Font font;
    //
    /** animation delay */
    private int animDelay = 5;
    private int animTicks;
    //
    /** current priority */
    protected int priority;
    //
    /** visible if true */
    protected boolean visible = true;
    /** animating if true */
    protected boolean animating = true;
    //
    /** X position */
    protected int posX;
    /** Y position */
    protected int posY;


    // -----------------------------------------------------------------
    // constants & static defines
    // -----------------------------------------------------------------
    /** top-left anchor point */
    protected final static int ANCHOR_LEFT_TOP = Graphics.LEFT|Graphics.TOP;
    /** default values */
    protected final static int FLAG_NONE = 0;
    protected final static int DEFAULT_LAYER = 10;
    protected final static int ANCHOR_DEFAULT = ANCHOR_LEFT_TOP;



    // =================================================================
    // constructors
    // -----------------------------------------------------------------

    /**
     * Create a new Sprite with a single frame from an image
     * @param image     the image to draw
     */
    public Sprite(Image image)
    {
        this(image, 1, DEFAULT_LAYER);
    }


    /**
     * Create a new Sprite with a set of frames from an image
     * @param image     the image to draw
     * @param frames    the number of frames (if zero defaults to one)
     */
    public Sprite(Image image, int frames)
    {
        this(image, frames, DEFAULT_LAYER);
    }


    /**
     * Create a new Sprite with a set of frames from an image
     * @param image     the image to draw
     * @param frames    the number of frames (if zero defaults to one)
     * @param priority  the sprite priority relative to other sprites
     */
    public Sprite(Image image, int frames, int priority)
    {
        this.image = image;
        this.frameCount = (frames == 0) ? 1 : frames;
        this.frameWidth = (image.getWidth() / this.frameCount);
        this.frame = 0;
        this.animTicks = 0;
        this.priority = priority;
    }


    /**
     * Create a new sprite that draws some string text
     */
    protected Sprite(String text)
    {
        this(text.length());
        setText(text);
    }


    /**
     * A text sprite sized for maxLength characters; textChars has one spare slot.
     */
    protected Sprite(int maxLength)
    {
        textCapacity = maxLength;
        textBuffer = new StringBuffer(textCapacity);
        textChars = new char[textCapacity+1];
        textColor = 0xffffff;
        font = Font.getDefaultFont();
    }


    // =================================================================
    // methods
    // -----------------------------------------------------------------

    /**
     * Clears the sprite and initializes a new number of frames from the
     * given image.
     */
    protected void setFrames(Image image, int frames)
    {
        // Zero frames counts as one, so the frame width division never divides by zero.
        frameCount = (frames == 0) ? 1 : frames;
        this.image = image;
        frameWidth = image.getWidth()/frameCount;
        frame = 0;
        animTicks = 0;
    }


    /**
     * Returns the sprite image
     */
    protected Image getImage()
    {
        return image;
    }


    /**
     * Sets the text to draw
     */
    protected void setText(String text)
    {
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(text);
    }


    /**
     * Sets a number to draw
     */
    protected void setNumber(int number)
    {
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(number);
    }


    /**
     * Returns the number of animation frames
     */
    protected int getFrameCount()
    {
        return frameCount;
    }


    /**
     * Returns true if animated (has more than one frame)
     */
    protected boolean isAnimated()
    {
        return (frameCount > 1);
    }


    /**
     * Sets the animation frame to draw
     */
    protected void setFrame(int frame)
    {
        // Out-of-range frames are clamped to 0 or to the last frame rather than rejected.
        if (frame < 0)
            frame = 0;
        else if (frame >= frameCount)
            frame = frameCount - 1;
        this.frame = frame;
    }


    /**
     * Returns the current animation frame
     */
    protected int getFrame()
    {
        return frame;
    }


    /**
     * Returns the width of an animation frame in pixels
     */
    protected int getWidth()
    {
        // Returns the width of one frame, or of the current text in the font.
        return image != null
             ? image.getWidth()/frameCount
             : font.stringWidth(textBuffer.toString());
    }


    /**
     * Returns the height of an animation frame in pixels
     */
    protected int getHeight()
    {
        return image != null ? image.getHeight() : font.getHeight();
    }


    /**
     * Sets the sprite visible or invisible
     */
    protected void setVisible(boolean visible)
    {
        this.visible = visible;
    }


    /**
     * Returns true if visible, false otherwise
     */
    protected boolean isVisible()
    {
        return visible;
    }


    /**
     * Sets the drawing position
     */
    protected void setPosition(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }


    /**
     * Paints the sprite using the current frame only
     */
    protected void paint(Graphics g)
    {
        // draw some text
        //
        if (image == null)
        {
            g.setColor(textColor);
            g.setFont(font);
            // A text set longer than the sprite was made for gets a larger char array.
            if (textChars.length < textBuffer.length())
                textChars = new char[textBuffer.length()];
            textBuffer.getChars(0, textBuffer.length(), textChars, 0);
            g.drawChars(textChars, 0, textBuffer.length(), posX, posY, ANCHOR_DEFAULT);
        }

        // draw some still image
        //
        else if (frameCount == 1)
            g.drawImage(image, posX, posY, ANCHOR_DEFAULT);

        // draw the animation image and animate if necessary
        //
        else
        {
            // Advances one frame on the first of every animDelay paints (5 by default), wrapping
            // to frame 0 after the last.
            if (animating && animTicks++%animDelay == 0)
            {
                int newFrame = getFrame() + 1;
                if (newFrame >= getFrameCount())
                    newFrame = 0;
                setFrame(newFrame);
            }

            // only draws the visible portion of the frame:
            // Clip to the visible part and draw the clipped region
            //
            int frameStartX = Math.max(0, posX);
            int frameVisibleWidth = Math.max(0, frameWidth + (posX < 0 ? posX : 0));

            if (frameVisibleWidth > 0)
            {
                int oldClipX = g.getClipX();
                int oldClipY = g.getClipY();
                int oldClipWidth = g.getClipWidth();
                int oldClipHeight = g.getClipHeight();

                g.setClip(frameStartX, posY, frameVisibleWidth, image.getHeight());
                g.drawImage(image, posX - (frame*frameWidth), posY, ANCHOR_DEFAULT);
                // Restores the previous clip so later drawing is not cut off.
                g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
            }
        }
    }


    /**
    * Checks if two sprites collide using the bounding box collision detection
    * @return boolean true if the Sprites collide, otherwise false
    */
    protected boolean collidesWith(Sprite s)
    {
        // w and h are the overlap of the two boxes: the smaller right or bottom edge minus the
        // larger left or top edge. Edges that only touch give 0 and count as no collision; for
        // example, x 0 width 10 against x 10 gives w 0.
        int xa = (s.posX > posX) ? s.posX : posX;
        int ya = (s.posY > posY) ? s.posY : posY;

        int w1 = (s.posX + s.getWidth());
        int w2 = (posX + getWidth());
        int w = (w1 < w2) ? w1 - xa : w2 - xa;

        int h1 = (s.posY + s.getHeight());
        int h2 = (posY + getHeight());
        int h = (h1 < h2) ? h1 - ya : h2 - ya;

        return ((w < 1) | (h < 1)) == false;
    }
}
