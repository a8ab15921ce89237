package dk.fenrodor.midlets.jetski;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * The SpawnManager class spawns, moves and removes the track sprites
 * and provides collision detection for them.
 *
 */
class SpawnManager {

	private BaseGameCanvas canvas;
	private LevelMap track;

	protected Racer[] sprites; //Pool of sprites, the active ones come first
	private short[][] spawnTable; //Used to preload spawn data and keep track of sprite spawns
	private Sprite playerSprite;

	private int spawnIndex; //Keeps track of index in spawnTable for next spawn
	private int activeCount; //Keeps track of number of active sprites


	/* === Public constants === */

	//Sprite states
	protected final static byte STATE_NONE = 0;
	protected final static byte STATE_RUN = 1;
	protected final static byte STATE_JUMP = 2;
	protected final static byte STATE_DUCK = 3;
	protected final static byte STATE_CRASH = 4;

	//Sprite kinds
	protected final static int KIND_COIN = 0;
	protected final static int KIND_ROCK = 1;
	protected final static int KIND_RAMP = 2;
	protected final static int KIND_BARREL = 3;
	protected final static int KIND_BUOY = 4;
	protected final static int KIND_LOG = 5;
	protected final static int KIND_WAVE = 6;
	protected final static int KIND_SHARK = 7;
	protected final static int KIND_GATE = 8;
	protected final static int KIND_FLAG = 9;
	protected final static int KIND_TURN = 10;
	protected final static int KIND_JUMP = 11;
	protected final static int KIND_SPLASH = 12;
	protected final static int KIND_LANE = 13;
	protected final static int KIND_FINISH = 14;
	protected final static int KIND_END = 15;

	//Lanes
	protected final static byte LANE_LEFT = 0;
	protected final static byte LANE_MID = 1;
	protected final static byte LANE_RIGHT = 2;
	protected final static byte LANE_FAR = 3;
	protected final static byte LANE_LIMIT = 10;


	//Number of frames per sprite kind
	protected final static int[] kindSizes = {
		2, //COIN
		1, //ROCK
		1, //RAMP
		1, //BARREL
		1, //BUOY
		1, //LOG
		1, //WAVE
		1, //SHARK
		1, //GATE
		1, //FLAG
		1, //TURN
		5, //JUMP
		1, //SPLASH
		2, //LANE
		1  //FINISH
    };

	//Turn rule per track tile
	// 0 - depends on the neighbouring tile
	// 1 - turns along the lane change
	// 2 - turns against the lane change
	// 3 - keeps trajectory
	protected final static byte[] turnRules = {
		0, 0, 0, 1, 1, 3, 3, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3
    };


	/** Creates a new instance of SpawnManager */
	protected SpawnManager(BaseGameCanvas canvas, LevelMap track) throws IOException {
		this.canvas = canvas;
		this.track = track;

		//Initial number of sprites
		sprites = new Racer[10];
		// Each row holds spawn offset, x, y, speed and kind. The loader fills at most 255 rows, so
		// one row is left for the -1 end marker.
		spawnTable = new short[256][5];

		//Create a set of sprites that can be reused
		for(int i = sprites.length; --i >= 0;) {
			// Every pooled sprite starts with the shark image. place() swaps in the image and
			// frame count of the spawned kind.
			sprites[i] = new Racer(main.images[main.IMAGE_FIRST_KIND], kindSizes[KIND_SHARK]);
			sprites[i].setVisible(false);
		}

	}


	/**
	 * Reads records of five shorts until the stream ends or the table is full, then marks the end
	 * of the data and resets the spawn state. Any other failure exits the game.
	 */
	protected void loadSpawnTable(int level) {
		DataInputStream spawnStream = null;
		int index = 0;

		try {
			//Read spawn data from external file
			spawnStream = new DataInputStream(getClass().getResourceAsStream("res/spawn_" + level + ".bin"));

			//Move data into spawnTable
			// SHORT |CONTENTS
			// 0     |scroll offset at which the sprite spawns
			// 1     |x-position
			// 2     |y-position
			// 3     |speed
			// 4     |sprite kind (image offset)
			for(;index < spawnTable.length - 1;) {

				//Sorted by spawn offset
				spawnTable[index][0] = spawnStream.readShort();

				//x-position
				spawnTable[index][1] = spawnStream.readShort();

				//y-position
				spawnTable[index][2] = spawnStream.readShort();

				//Speed
				spawnTable[index][3] = spawnStream.readShort();

				//Kind
				spawnTable[index++][4] = spawnStream.readShort();

			}

		} catch(EOFException eof) {
			// The data ran out before the table was full.
		} catch (Exception e) {
			e.printStackTrace();
			//Exit game
			main.exitGame();
		} finally {
			//Close stream
			try { spawnStream.close(); } catch (Exception e) {}
		}

		//Mark the end of the spawn data
		spawnTable[index][0] = -1;

		//Reset spawn state
		spawnIndex = 0;
		// spawnDueSprites starts again from the first row of the new table.
		activeCount = 0;
	}


	/**
	 * Given the offset of the scrolling layer, sprites are spawned to the scrolling layer.
	 *
	 * @param scrollOffsetX The x-offset of the scrolling layer.
	 */
	protected void spawnDueSprites(int scrollOffsetX) {
		Racer sprite;
		// The loop stops only at the -1 marker, so rows must be sorted by ascending spawn offset.
		short[] spawnData = spawnTable[spawnIndex];

		//Spawn all sprites whose spawn offset has been reached
		while(spawnData[0] != -1 && spawnData[0] <= scrollOffsetX) {

			// When all pooled sprites are active, a due row is skipped for good, because
			// spawnIndex still advances.
			if(activeCount < sprites.length) {
				//Create and setup sprite with values from spawnTable
				sprite = sprites[activeCount];
				// The kind selects image IMAGE_FIRST_KIND + kind and its frame count from kindSizes,
				// so it must lie between 0 and 14.
				sprite.place(spawnData[1], spawnData[2], spawnData[3],
						main.images[main.IMAGE_FIRST_KIND + spawnData[4]], kindSizes[spawnData[4]], spawnData[4]);
				sprite.setVisible(true);
				canvas.addSprite(sprite);
				activeCount++;
			}

			//Fetch next sprite
			spawnData = spawnTable[++spawnIndex];
		}
	}


	/**
	 * Sprites that are far enough behind the player, are set as deactivated and moved to the end of the array.
	 *
	 * @param scrollOffsetX The x-offset of the scrolling layer.
	 */
	protected void removeOffscreen(int scrollOffsetX) {
		Racer sprite;
		int offsetX = scrollOffsetX;
		// Walking backwards means the shift below only moves entries that were already checked.
		for(int i = activeCount; --i >= 0;) {
			sprite = sprites[i];

			//Sprite far enough behind the player or in front of the screen
			if(sprite.x < offsetX - 192 || sprite.x > offsetX + 288) {
				//If we're here then this sprite has to be deactivated (removed from screen)
				sprite.setVisible(false);
				canvas.removeSprite(sprite);

				//Move this sprite to the end of the array by shifting the following elements back
				for(int k = i;k < activeCount - 1; k++) sprites[k] = sprites[k + 1];

				//Set last element in array to this sprite
				sprites[activeCount - 1] = sprite;

				// The removed sprite now sits just past the active block, so the next spawn reuses
				// it.
				activeCount--;
			}
		}
	}


	/**
	 * Removes whole array of sprites.
	 */
	protected void releaseAll() {
		Sprite sprite;
		// Sprites stay in the pool for reuse. spawnIndex is left unchanged.
		for(int i = activeCount; --i >= 0;) {
			sprite = sprites[i];

			sprite.setVisible(false);
			canvas.removeSprite(sprite);
		}

		activeCount = 0;
	}


	/**
	 * Updates speed, lane and image of all active sprites.
	 * In addition this method keeps track of collisions between sprites.
	 *
	 * @param scrollOffsetX The x-offset of the scrolling layer.
	 */
	protected void updateSprites(int scrollOffsetX) {
		Racer sprite;

		//Update sprite properties, detect lanes and turn-rules of background
		for(int i = activeCount; --i >= 0;) {
			//If sprite is active/visible
			sprite = sprites[i];
			if(sprite.isVisible()) {

				int lane = sprite.lane;
				// Track rows are 18 px tall, the same step Racer.updateLane uses. For example,
				// baseY 36 gives row 2.
				int baseY = sprite.baseY / 18;

				//If the sprite switches lanes
				if(lane != sprite.prevLane) {

					//Determine direction of lane change (true = towards higher lane)
					boolean right = lane > sprite.prevLane;
					// turnRules is indexed by tile value, so track tiles must stay between 0 and
					// 17.
					byte tile = turnRules[track.getTile(lane, baseY)];

					//Determine sprite turnDir based on this result
					if(sprite.speed == 0) {
						//If sprite is standing still, don't lower or lift it
						sprite.turnDir = 0;
					} else if(tile == 1) {
						//Absolute right
                        sprite.turnDir = (right ? 1 : -1);
					} else if(tile == 2) {
						//Absolute left
                        sprite.turnDir = (right ? -1 : 1);
					} else if(tile == 0) {
						//Depends on the neighbouring tile
						byte nextTile = turnRules[track.getTile(lane + (right ? 1 : -1), baseY)];
						if(nextTile == 3) {
							// On other rows turnDir keeps its previous value.
							switch(baseY) {
								case 0:
                                    sprite.turnDir = (right ? 1 : -1);
									break;
								case 1:
                                    // The middle row always turns to -1, whatever the direction of
                                    // the lane change.
                                    sprite.turnDir = -1;
									break;
								case 2:
                                    sprite.turnDir = (right ? -1 : 1);
									break;
							}
						} else sprite.turnDir = 0;
					} //Otherwise keep trajectory

				}

				//Update position of sprite
				sprite.updateLane();
				sprite.advance(scrollOffsetX);

			}
		}


		//Do collision detection between active sprites
		for(int i = 0; i < activeCount; i++) {
			// Each sprite is checked against every other, so either one of a pair can slow down.
			sprite = sprites[i];

			//If sprite is active/visible and not a lane separator
			if(sprite.isVisible() && sprite.kind != KIND_LANE) {

				//Loop through the other sprites
				for(int k = 0; k < activeCount; k++) {
					final Racer sprite2 = sprites[k];

					//Exclude lane seperators
					if(k != i && sprite2.kind != KIND_LANE) {

						//Detect obstacles in front of sprite
						if(sprite.posY - sprite2.posY < 5 && sprite.posY - sprite2.posY > -5) {
							// A faster sprite moving right, with a slower one ahead within its
							// width plus 10 px, drops to that speed.
							if(sprite.speed > 0 && sprite2.speed >= 0)	{
								if(sprite.speed > sprite2.speed &&
										sprite.posX < sprite2.posX &&
										sprite2.posX < sprite.posX + sprite.getWidth() + 10) {
										sprite.speed = sprite2.speed; //Set speed of sprite in front
								}
							} else if(sprite.speed < 0 && sprite2.speed <= 0)	{
								// The same rule applies to sprites moving left, with an 8 px
								// margin.
								if(sprite.speed < sprite2.speed &&
										sprite.posX > sprite2.posX &&
										sprite2.posX + sprite2.getWidth() > sprite.posX - 8) {
										sprite.speed = sprite2.speed; //Set speed of sprite in front
								}
							}
						}

						//Perform pixel collision detection only on visible sprites
						if(sprite2.isVisible() && sprite2.collidesWith(sprite)) {

							//Switch both sprites to the crash frames unless already set
							if(sprite.getFrameCount() != kindSizes[KIND_JUMP]) sprite.setFrames(main.images[31], kindSizes[KIND_JUMP]);
							if(sprite2.getFrameCount() != kindSizes[KIND_JUMP]) sprite2.setFrames(main.images[31], kindSizes[KIND_JUMP]);

							sprite.speed = 0;
							sprite2.speed = 0;
						}
					}

				}
			}
		}


	}


	/**
	 * Detects collision between the player and the active sprites.
	 *
	 * @return True if a collision is detected.
	 */
	protected boolean collidesWithAny(Sprite player) {

		// Every active sprite is tested, lane separators included.
		for(int i = activeCount; --i >= 0;) {
			if(player.collidesWith(sprites[i])) return true;
		}

		return false;
	}

}
