/*
 * Moves a vehicle in hundredths of a pixel. advance adds speed to subPosition, then derives the
 * pixel position, the 96-pixel row and a vertical lane-change offset. positionWithScroll turns
 * position into a screen x. Type 13 vehicles skip movement and are held at x 1 or x 87, depending
 * on the sign of speed.
 */
package dk.fenrodor.midlets.speedster;

import javax.microedition.lcdui.Image;

class Vehicle extends Sprite
{
	protected int position;
	protected int laneY;
	protected int subPosition;
	protected int speed;
	
	protected int previousRow;
	protected int row;
	protected int direction;
	
	protected int type;
	
	protected Vehicle(Image image, int frameCount)
	{
		super(image, frameCount);
	}
	
	protected void reset(int position, int laneY, int speed, Image image, int frameCount, int type)
	{
		// subPosition is kept at 100 times position, so the next advance continues from the same
		// pixel.
		this.subPosition = 100 * position;
		this.position = position;
		this.laneY = laneY;
		this.speed = speed;
		this.type = type;
		previousRow = row = direction = 0;
		setImage(image, frameCount);
	}
	
	protected void positionWithScroll(int scrollX)
	{
		if (type != TrafficManager.VEHICLE_TYPE_13)
		{
			setPosition(position - scrollX, posY);
		}
		else
		{
			if (speed < 0)
			{
				setPosition(1, posY);
			}
			else if (speed > 0)
			{
				setPosition(87, posY);
			}
		}
	}
	
	protected void advance()
	{
		if (type == TrafficManager.VEHICLE_TYPE_13)
		{
			posY = laneY;
			return;
		}
		
		subPosition += speed;
		position = subPosition / 100;
		previousRow = row;
		row = position / 96;
		int ty = position % 96;
		
		if (previousRow != row)
		{
			// On crossing into a new row the lane change is committed at 18 pixels per step, and
			// direction is cleared.
			laneY += (direction * 18);
			direction = 0;
			
			posY = laneY;
		}
		else if (direction == -1)
		{
			// Within a row the offset grows linearly to about 18 pixels, since 1875 * 96 / 10000 =
			// 18. At ty 48 the offset is 9 pixels.
			posY = laneY - 1875 * ty / 10000;
		}
		else if (direction == 1)
		{
			posY = laneY + 1875 * ty / 10000;
		}
		else
		{
			posY = laneY;
		}
	}
}
