/*
 * Draws its image as a bar, then paints black over the part beyond value/maximum. With width 40,
 * value 3 and maximum 4, 30 pixels stay visible and 10 are covered.
 */
package dk.fenrodor.midlets.speedster;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ProgressBar extends Sprite
{
	/**
	 * Starting at 1 keeps the division in paint defined until setMaximum is called.
	 */
	private int maximum = 1;
	private int value = 0;
	
	public ProgressBar(Image image) 
	{
		super(image);
	}
	
	protected void paint(Graphics g)
	{
		super.paint(g);

		g.setColor(0);
		
		int displaySize = ((getWidth() * value) / maximum);
		int blankSize = getWidth() - displaySize;
		g.fillRect(posX + displaySize, posY, blankSize, getHeight());
	}
	
	protected void setMaximum(int maximum) 
	{
		this.maximum = maximum;
	}
	
	protected void setValue(int value) 
	{
		this.value = value;
	}
}
