package dk.fenrodor.midlets.speedster;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class NumberDisplay extends Sprite
{
	private int value;
	private int digitWidth;
	private int digitHeight;
	private Image digitImage;
	
	private StringBuffer digits;
	private int digitCount;
	
	/**
	 * Creates a new NumberDisplay instance with the specified value and digit count.
	 * @param value The numerical value to display.
	 * @param digits The number of digits to display.
	 * @param width The width of the image to draw on.
	 * @param height The height of the image to draw on.
	 * @param digitImage The digit image map to draw from.
	 */
	NumberDisplay(int value, int digits, int width, int height, Image digitImage)
	{
		super(Image.createImage(width, height));
		this.digitImage = digitImage;
		this.value = value;
		// The digit image holds ten equal-width glyphs for 0 to 9, side by side.
		digitWidth = digitImage.getWidth() / 10;
		digitHeight = digitImage.getHeight();
		
		// digits sets how many digits are drawn.
		digitCount = digits;
		this.digits = new StringBuffer(digits);
		renderDigits(this.value);
	}
	
	/**
	 * Sets the display value.
	 * @param value The new display value.
	 */
	protected void setValue(int value)
	{
		// The image is redrawn only when the value changes.
		if (value != this.value)
		{
			this.value = value;
			renderDigits(value);
		}
	}
	
	protected void paint(Graphics g)
	{
		super.paint(g);
	}
	
	private void renderDigits(int value)
	{
		// The value is left-padded with zeros up to the capacity, so 7 with three digits becomes
		// "007".
		this.digits.delete(0, digits.length());
		this.digits.append(value);
		while (this.digits.length() < digitCount) 
		{
			this.digits.insert(0, '0');
		}
		
		Graphics g = getImage().getGraphics();
		
		for (int i = 0; i < digitCount; i++) 
		{
			int x = i * digitWidth;
			g.setClip(x, 0, digitWidth, digitHeight);
			int intDigit = digits.charAt(i) - '0';
			// The clip limits drawing to one cell, and the strip is shifted left so the right
			// glyph falls inside it. Digit 4 with 6-pixel glyphs in the cell at x 12 draws the
			// strip from x -12.
			g.drawImage(digitImage, x - (intDigit * digitWidth), 0, Graphics.TOP | Graphics.LEFT);
		}
	}
}
