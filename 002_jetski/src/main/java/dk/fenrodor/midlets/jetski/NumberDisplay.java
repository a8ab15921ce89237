/*
 * Shows a number as fixed-width digit glyphs drawn into this sprite's own image; setValue redraws
 * through render only when the value changes.
 */
package dk.fenrodor.midlets.jetski;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class NumberDisplay extends Sprite {

	private int value;
	private int digitWidth;
	private int digitHeight;

	private Image digitSheet;
	private StringBuffer text;
	private int digitCount;


	NumberDisplay(int value, int maxDigits, int pWidth, int pHeight, Image digitSheet) {
		super(Image.createImage(pWidth, pHeight));

		this.digitSheet = digitSheet;
		this.value = value;

		// The sheet holds ten glyphs side by side, so each cell is a tenth of its width.
		digitWidth = digitSheet.getWidth() / 10;
		digitHeight = digitSheet.getHeight();

		// maxDigits sets how many digits are drawn, including padding zeroes.
		digitCount = maxDigits;
		text = new StringBuffer(maxDigits);

		//Draw initial display
		render(this.value);
	}


	protected void setValue(int value) {
		if(value != this.value) {
			this.value = value;
			render(value);
		}
	}


	protected void paint(Graphics g) {
		super.paint(g);
	}


	private void render(int number) {
		text.delete(0, text.length());
		text.append(number);

		//Prepend zeroes
		while(text.length() < digitCount) text.insert(0, '0');

		Graphics imgGraphics = getImage().getGraphics();

		for(int j = 0; j < digitCount; j++) {

			int x = j * digitWidth;

			imgGraphics.setClip(x, 0, digitWidth, digitHeight);
			int position = text.charAt(j) - '0';
			// Shifting the sheet left by digit times cell width puts that glyph under the clip;
			// with width 8, digit 3 in cell 1 draws the sheet at x -16.
			imgGraphics.drawImage(digitSheet, x - position * digitWidth, 0, Graphics.TOP | Graphics.LEFT);
		}

	}

}
