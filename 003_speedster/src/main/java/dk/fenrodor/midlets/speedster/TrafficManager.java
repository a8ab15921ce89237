/*
 * Runs a fixed pool of ten Vehicle sprites from a per-stage spawn table. loadSpawns fills the
 * table from a resource. spawnVehicles then activates pooled vehicles as the clock reaches each
 * record, updateVehicles steers, moves and collides them every frame, and removeOffscreen returns
 * distant ones to the pool. Active vehicles sit in vehicles[0..vehicleCount-1] and are added to or
 * removed from the screen's sprite list as they change state. loadSpawns must run before
 * spawnVehicles, because the spawn loop stops only on the -1 end marker that loadSpawns writes.
 */
package dk.fenrodor.midlets.speedster;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

class TrafficManager
{
	private BaseCanvas screen;
	private Track track;
	
	/**
	 * Pool of vehicles. Entries before vehicleCount are active, and spawnVehicles reuses the slots
	 * after it.
	 */
	protected Vehicle[] vehicles = new Vehicle[10];
	
	/**
	 * Each row holds five values: a spawn time compared with the clock, then position, laneY and
	 * speed for Vehicle.reset, and a type. A -1 in column 0 ends the table.
	 */
	private short[][] spawnTable = new short[256][5];
	private Sprite overlay;
	/**
	 * Next row not yet spawned. It only moves forward until loadSpawns sets it back to 0.
	 */
	private int spawnIndex;
	private int vehicleCount = 0;
	
	protected static final byte KIND_NONE = 0;
	protected static final byte KIND_LEFT = 1;
	protected static final byte KIND_RIGHT = 2;
	protected static final byte KIND_UP = 3;
	protected static final byte KIND_DOWN = 4;
	
	protected static final int VEHICLE_TYPE_0 = 0;
	protected static final int VEHICLE_TYPE_1 = 1;
	protected static final int VEHICLE_TYPE_2 = 2;
	protected static final int VEHICLE_TYPE_3 = 3;
	protected static final int VEHICLE_TYPE_4 = 4;
	protected static final int VEHICLE_TYPE_5 = 5;
	protected static final int VEHICLE_TYPE_6 = 6;
	protected static final int VEHICLE_TYPE_7 = 7;
	protected static final int VEHICLE_TYPE_8 = 8;
	protected static final int VEHICLE_TYPE_9 = 9;
	protected static final int VEHICLE_TYPE_10 = 10;
	protected static final int VEHICLE_TYPE_11 = 11;
	protected static final int VEHICLE_TYPE_12 = 12;
	protected static final int VEHICLE_TYPE_13 = 13;
	protected static final int VEHICLE_TYPE_14 = 14;
	protected static final int VEHICLE_TYPE_15 = 15;
	
	protected static final byte STATE_A = 0;
	protected static final byte STATE_B = 1;
	protected static final byte STATE_C = 2;
	protected static final byte STATE_D = 3;
	protected static final byte STATE_E = 10;
	
	/**
	 * Frame count for each vehicle type, indexed by type.
	 */
	protected static final int[] typeSizes = { 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 5, 1, 2, 1 };
	/**
	 * Indexed by the tile value that track.getTile returns. updateVehicles reads it to decide how
	 * a vehicle entering that tile changes lane.
	 */
	protected static final byte[] laneRules = { KIND_NONE,  // type 0
						    KIND_NONE,  // type 1
						    KIND_NONE,  // type 2
						    KIND_LEFT,  // type 3
						    KIND_LEFT,  // type 4
						    KIND_UP,    // type 5
						    KIND_UP,    // type 6
						    KIND_RIGHT, // type 7
						    KIND_RIGHT, // type 8
						    KIND_UP,    // type 9
						    KIND_UP,    // type 10
						    KIND_UP,    // type 11
						    KIND_UP,    // type 12
						    KIND_UP,    // type 13
						    KIND_UP,    // type 14
						    KIND_UP,    // type 15
						    KIND_UP,    // type 16
						    KIND_UP     // type 17
						  };
	
	protected TrafficManager(BaseCanvas screen, Track track) throws IOException
	{
		this.screen = screen;
		this.track = track;
		
		for (int i = vehicles.length; --i >= 0;)
		{
		    // Every slot starts hidden with a one-frame image. reset replaces the image, frame
		    // count and type when the slot is spawned.
		    vehicles[i] = new Vehicle(main.images[main.IMAGE_FIRST_VEHICLE], typeSizes[VEHICLE_TYPE_7]);
		    vehicles[i].setVisible(false);
		}
	}
	
	protected void loadSpawns(int stage)
	{
  		DataInputStream dataIn = null;
  		int i = 0;

  		try
		{
  			dataIn = new DataInputStream(getClass().getResourceAsStream("res/spawn_" + stage + ".bin"));
  			
			// At most 255 records are read, so a row is always left free for the end marker. If
			// EOF cuts a record short, the marker overwrites that partial row, so it is never
			// spawned.
			for (; i < 255; i++)
			{
			    spawnTable[i][0] = dataIn.readShort();
			    spawnTable[i][1] = dataIn.readShort();
			    spawnTable[i][2] = dataIn.readShort();
			    spawnTable[i][3] = dataIn.readShort();
			    spawnTable[i][4] = dataIn.readShort();
			}
		}
  		catch (EOFException eofex) 
		{
  			// The data ran out before the table was full.
		}
  		catch (Exception ex)
		{
  			ex.printStackTrace();
  			main.shutdown();
		}
  		finally
		{
  			// Errors from close are ignored, so cleanup never throws out of loadSpawns.
  			try { dataIn.close(); } catch (Exception ex) {}
		}

  		// Marks the row after the last record read as the end of the table, and restarts the
  		// spawn and vehicle counts.
  		spawnTable[i][0] = -1;
  		spawnIndex = 0;
  		vehicleCount = 0;
	}
	
	protected void spawnVehicles(int clock)
	{
  		// Every record whose time is at or below clock is taken in one call. With records at 10,
  		// 40 and 60 and clock 50, two are spawned and spawnIndex stops on the row for 60.
  		for (short[] specs = spawnTable[spawnIndex];
     	     specs[0] != -1 && specs[0] <= clock;
     	     specs = spawnTable[++spawnIndex])
  		{
			// A record that arrives while all ten slots are active is still consumed, but no
			// vehicle appears for it.
			if (vehicleCount < vehicles.length)
			{
				Vehicle next = vehicles[vehicleCount];
			    // specs[4] selects the image offset from IMAGE_FIRST_VEHICLE and the typeSizes
			    // entry, and is stored as the vehicle's type.
			    next.reset(specs[1], specs[2], specs[3], main.images[main.IMAGE_FIRST_VEHICLE + specs[4]], typeSizes[specs[4]], specs[4]);
			    next.setVisible(true);
			    screen.addSprite(next);
			    vehicleCount++;
			}
  		}
	}
	
	protected void removeOffscreen(int distance)
	{
  		// The scan runs from the top down, so the entries shifted left past index i have already
  		// been checked and none are skipped.
  		for (int i = vehicleCount; --i >= 0;)
  		{
    		Vehicle next = vehicles[i];
    		
			// A vehicle is kept while its position lies within distance - 192 to distance + 288.
			// For distance 1000, positions from 808 to 1288 stay active.
			if (next.position < distance - 192 || next.position > distance + 288)
			{
				next.setVisible(false);
				screen.removeSprite(next);
				
				for (int j = i; j < vehicleCount - 1; j++) 
				{
					vehicles[j] = vehicles[j + 1];
				}
				
				// The removed vehicle moves to the slot just past the new active range, ready for
				// reuse. The remaining vehicles keep their relative order.
				vehicles[vehicleCount - 1] = next;
				this.vehicleCount--;
			}
  		}
	}
	
	protected void clearVehicles()
	{
		// Hides and detaches each active vehicle but leaves spawnIndex unchanged, so spawning
		// later resumes from the same record.
		for (int i = vehicleCount; --i >= 0;)
		{
			Sprite next = vehicles[i];
			next.setVisible(false);
			screen.removeSprite(next);
		}
		
		vehicleCount = 0;
	}
	
	protected void updateVehicles(int scrollX)
	{
		int currentRow;
		int currentLane;
		boolean downward;
		
		for (int i = vehicleCount; --i >= 0;)
		{
    		Vehicle next = vehicles[i];
    		
    		if (next.isVisible())
    		{
    	        currentRow = next.row;
    	        // Lanes are 18 pixels apart, so laneY 36 is lane 2.
    	        currentLane = next.laneY / 18;
    	        
    	        // Steering runs only on the frame after advance moved the vehicle into a new row.
    	        // The direction chosen here is used by advance as it shifts the vehicle across the
    	        // following row.
    	        if (currentRow != next.previousRow)
    	        {
    	        	downward = currentRow > next.previousRow;
    	        	// downward is true when the row number grew. KIND_LEFT then sets direction to
    	        	// +1 and KIND_RIGHT to -1, and the opposite when moving up. Other tile kinds
    	        	// leave direction unchanged.
    	        	byte laneRule = laneRules[track.getTile(currentRow, currentLane)];
    	        	
    	        	if (laneRule == KIND_LEFT)
    	        	{
    	        		next.direction = (downward ? 1 : -1);
    	        	}
    	        	else if (laneRule == KIND_RIGHT)
    	        	{
    	        		next.direction = (downward ? -1 : 1);
    	        	}
    	          	else if (laneRule == KIND_NONE)
    	          	{
    	            	// For a KIND_NONE tile, the tile one row further in the direction of
    	            	// travel is checked. If that tile is KIND_UP, lane 2 and lane 0 steer in
    	            	// mirrored ways, lane 1 always gets -1, and any other lane is left alone.
    	            	// Any other next tile gives direction 0.
    	            	laneRule = laneRules[track.getTile(currentRow + (downward ? 1 : -1), currentLane)];
    	
    	            	if (laneRule == KIND_UP)
    	            	{
              				switch (currentLane)
              				{
              					case 2:
              					{
		            				next.direction = (downward ? -1 : 1);
		            				break;
              					}
              					case 1:
		            			{
		            				next.direction = -1;
		            				break;
              					}
              					case 0:
			            		{
			                				next.direction = (downward ? 1 : -1);
			                				break;
			            		}
			            	}
            	        }
                    	else
                    	{
                    		next.direction = 0;
                    	}
                	}
            	}
	            
    	        // Advancing first means the screen x is taken from this frame's updated position.
    	        next.advance();
    	        next.positionWithScroll(scrollX);
    		}
  		}
		
		// Each vehicle is checked against every other, so either one of a pair can slow down. Type
		// 13 vehicles take no part in following or collisions.
		for (int i = 0; i < vehicleCount; i++)
		{
    		Vehicle next = vehicles[i];
    		
    		if (next.isVisible() && next.type != VEHICLE_TYPE_13)
    		{
				for (int j = 0; j < vehicleCount; j++)
				{
		    		Vehicle opponent = vehicles[j];
		    		
		    		if (j != i && opponent.type != VEHICLE_TYPE_13)
		    		{
              			// Only vehicles whose posY values differ by less than 5 pixels are
              			// considered for following.
              			if (next.posY - opponent.posY < 5 && next.posY - opponent.posY > -5)
              			{
              				if (next.speed > 0 && opponent.speed >= 0)
              				{
              					// Forward travel: a faster vehicle takes the speed of one ahead of
              					// it that lies within its width plus 10 pixels. For x 20 and width
              					// 16, an opponent at x 40 is inside that reach, since 40 < 46.
              					if (next.speed > opponent.speed && next.posX < opponent.posX &&
              						opponent.posX < next.posX + next.getWidth() + 10)
              					{
              						// Match the speed of the slower vehicle ahead
              						next.speed = opponent.speed;
              					}
		                  	}
	                  		else if (next.speed < 0 && opponent.speed <= 0)
              				{
              					// Backward travel mirrors this, with an 8-pixel margin behind the
              					// opponent's far edge.
              					if (next.speed < opponent.speed && next.posX > opponent.posX &&
              						opponent.posX + opponent.getWidth() > next.posX - 8)
              					{
              						next.speed = opponent.speed;
              					}
              				}
              			}
              
	              		// Overlapping vehicles both stop and switch to the five-frame image at
	              		// index 31. The frame-count check keeps a vehicle that already has a
	              		// five-frame image from being given it again on each overlapping frame.
	              		if (opponent.isVisible() && opponent.collidesWith(next))
	              		{
		            		if (next.getFrameCount() != 5)
		            		{
		            			next.setImage(main.images[31], typeSizes[VEHICLE_TYPE_11]);
		            		}
		            		
		            		if (opponent.getFrameCount() != 5)
		            		{
		            			opponent.setImage(main.images[31], typeSizes[VEHICLE_TYPE_11]);
		            		}
		            		
		            		next.speed = 0;
		            		opponent.speed = 0;
	              		}
		    		}
				}
  		    }
		}
	}
	
	/**
	 * Returns true as soon as target overlaps any active vehicle, and false when none are active.
	 */
	protected boolean collidesWith(Sprite target)
	{
		for (int i = vehicleCount; --i >= 0;)
		{
			if (target.collidesWith(vehicles[i]))
			{
				return true;
			}
		}
		
		return false;
	}
}
