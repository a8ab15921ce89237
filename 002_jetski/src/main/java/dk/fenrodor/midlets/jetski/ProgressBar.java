/*
 * Paints its image, then covers the top in black so only value/maximum of its height shows from
 * the bottom.
 */
package dk.fenrodor.midlets.jetski;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ProgressBar extends Sprite {

	//Integer math
	private int maximum = 1;
	private int value = 0;


	public ProgressBar(Image image) {
		super(image);
	}


	protected void paint(Graphics g) {
		super.paint(g);
		
		g.setColor(0x000000);

		// Integer math: value 3, maximum 4, height 20 leaves 15 pixels visible.
		int progressHeight = (value * getHeight()) / maximum;

		int progressTop = getHeight() - progressHeight;

		g.fillRect(posX, posY, getWidth(), progressTop);
	}


	protected void setMaximum(int value) {
		maximum = value;
	}


	protected void setValue(int value) {
		this.value = value;
	}

}
