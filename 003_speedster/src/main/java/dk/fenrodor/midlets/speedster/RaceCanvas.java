package dk.fenrodor.midlets.speedster;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class implements the racing game.
 * 
 */
class RaceCanvas extends BaseCanvas {

	private NumberDisplay scoreBar;
	private Sprite player;
	private Sprite finishFlag;
	private Sprite countdown;
	private Sprite ground;
	private Sprite speedMeter;
	private ProgressBar progressMeter;
	private Sprite pauseIcon;
	private Sprite startFlag;
	private Sprite[][] trackTiles = new Sprite[2][3];
	/**
	 * position is in hundredths of a track pixel and speed is added to it each frame, so speed 400
	 * moves the car 4 pixels per frame.
	 */
	private int speed, position;
	private int finishX, startX;
	private int finishPosition;
	private int lives = 3;
	/**
	 * Counts frames. It is reset on a crash, at the finish and at game over, and it sets the
	 * finish bonus.
	 */
	private int timer;
	private Track level;
	private TrafficManager traffic;
	private boolean gameOver;
	private boolean crashed;
	private boolean gameComplete;
	private int score;
	private int lastScoreStep;
	private int pendingBonus;
	private int levelNumber = 1;

	/** X position of the player sprite */
	protected static final int PLAYER_X = 12;

	/** Maximum y position of the player sprite */
	protected static final int PLAYER_MAX_Y = 54;

	/** Number of tile types in the collision map */
	protected static final int MAP_ROWS = 7;

	/** Number of bytes per pixel line of a tile in the collision map */
	protected static final int MAP_BYTES_PER_LINE = 12;

	/** Height of a track tile */
	protected static final int TILE_HEIGHT = 18;

	/** Number of bytes per tile type in the collision map */
	protected static final int MAP_BYTES_PER_ROW = 216;

	/**
	 * One bitmap per tile type: 18 lines of 12 bytes, so 96 bits per line and one bit per pixel,
	 * leftmost pixel in the most significant bit.
	 */
	protected byte[][] collisionMap;
	protected int[] bitMasks;
	/**
	 * Maps a level tile id to a collisionMap row. -1 marks tiles that are never tested, and every
	 * other entry must stay below MAP_ROWS.
	 */
	byte[] tileSolidFlags = { -1, -1, -1, 0, -1, 1, 2, -1, 3, 4, 4, 5, 4, 4, 4, 4, 4, 5 };

	/**
	 * Creates a new race canvas and initializes all sprites.
	 */

	public RaceCanvas() {
		super();
		collisionMap = new byte[MAP_ROWS][MAP_BYTES_PER_ROW];
		bitMasks = new int[] { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
		try {
			// Load level 1 initially
			level = new Track();
			level.loadLevel(levelNumber);
			traffic = new TrafficManager(this, level);
			traffic.loadSpawns(levelNumber);
			// Create player car
			player = new Sprite(main.images[main.IMAGE_PLAYER]);
			player.setPosition(PLAYER_X, 22);
			speed = 0;
			// 1200 is 12 pixels, equal to PLAYER_X, so track x equals screen x plus the scroll
			// step.
			position = 100 * PLAYER_X;
			// Calculate finish position in track units
			finishPosition = (level.getRows() - 1) * 9600;
			// Calculate flag positions from finish position
			finishX = (finishPosition / 100) + player.getWidth() - 4;
			startX = PLAYER_X + player.getWidth() + 19;
			finishFlag = new Sprite(main.images[main.IMAGE_FINISH_FLAG], 0, 1);
			finishFlag.setPosition(finishX, 3);
			finishFlag.setVisible(true);
			startFlag = new Sprite(main.images[main.IMAGE_START_FLAG], 0, 20);
			startFlag.setPosition(startX, 3);
			startFlag.setVisible(true);
			countdown = new Sprite(main.images[main.IMAGE_FIRST_VEHICLE], 0, 20);
			countdown.setVisible(false);
			trackTiles[0][0] = new Sprite(main.images[Track.TILE_0], 0, 0);
			trackTiles[0][0].setPosition(0, 0);
			trackTiles[0][1] = new Sprite(main.images[Track.TILE_1], 0, 0);
			trackTiles[0][1].setPosition(0, TILE_HEIGHT);
			trackTiles[0][2] = new Sprite(main.images[Track.TILE_2], 0, 0);
			trackTiles[0][2].setPosition(0, 2 * TILE_HEIGHT);
			trackTiles[1][0] = new Sprite(main.images[Track.TILE_0], 0, 0);
			trackTiles[1][0].setPosition(96, 0);
			trackTiles[1][1] = new Sprite(main.images[Track.TILE_1], 0, 0);
			trackTiles[1][1].setPosition(96, TILE_HEIGHT);
			trackTiles[1][2] = new Sprite(main.images[Track.TILE_2], 0, 0);
			trackTiles[1][2].setPosition(96, 2 * TILE_HEIGHT);
			ground = new Sprite(main.images[main.IMAGE_GROUND], 0, 0);
			ground.setPosition(0, 54);
			scoreBar = new NumberDisplay(0, 6, 36, 6, main.images[main.IMAGE_SCORE_DIGITS]);
			scoreBar.setPosition(55, 57);
			speedMeter = new Sprite(main.images[main.IMAGE_SPEED_METER], 5);
			speedMeter.setPosition(38, 58);
			speedMeter.setFrame(0);
			speedMeter.animating = false; // Only step frames manually
			progressMeter = new ProgressBar(main.images[main.IMAGE_PROGRESS_METER]);
			progressMeter.setPosition(6, 59);
			pauseIcon = new Sprite(main.images[main.IMAGE_PAUSE], 1, 20);
			pauseIcon.setPosition(27, 20);
			pauseIcon.setVisible(false);
			// Add sprites to canvas for rendering in correct order
			addSprite(trackTiles[0][0]);
			addSprite(trackTiles[0][1]);
			addSprite(trackTiles[0][2]);
			addSprite(trackTiles[1][0]);
			addSprite(trackTiles[1][1]);
			addSprite(trackTiles[1][2]);
			addSprite(ground);
			addSprite(progressMeter);
			addSprite(speedMeter);
			addSprite(scoreBar);
			addSprite(finishFlag);
			addSprite(player);
			addSprite(startFlag);
			addSprite(countdown);
			addSprite(pauseIcon);

			// Load the collision map for each tile type
			DataInputStream dis;
			dis = new DataInputStream(this.getClass().getResourceAsStream("res/collision_map.bin"));
			// The file holds MAP_ROWS blocks of MAP_BYTES_PER_ROW bytes, in tile-type order.
			for (int i = 0; i < MAP_ROWS; i++) {
				dis.readFully(collisionMap[i], 0, MAP_BYTES_PER_ROW);
			}
			dis.close();
			// resetLevel touches the flags and meters, so it must run after they exist.
			resetLevel();
		} catch (IOException ex) {
			ex.printStackTrace();
			exitCode = main.ERROR_IO;
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			exitCode = main.ERROR_MEMORY;
		} catch (Exception ex) {
			ex.printStackTrace();
			exitCode = main.ERROR_OTHER;
		}
	}

	protected void releaseSprites() {
		player = null;
	}

	/**
	 * Run method for initiating and running the actual game.
	 */

	public void run() {

		running = true;
		playIntro(true);
		while (running) {
			if (main.paused) {
				pauseIcon.setVisible(true);
				waitForFrame();
				repaintNow();
				// Skips the timer++ below, so paused frames do not count against the finish bonus.
				continue;
			}
			else pauseIcon.setVisible(false);
			if (gameOver || gameComplete) {
				// End the game after a delay
				if (timer++ > 200) {
					exitCode = 2;
					running = false;
				}
			}
			else if (crashed) {
				// Restart after a crash
				if (timer++ > 100) {
					resetLevel();
					playIntro(false);
					crashed = false;
				}
				else {
					// During the restart wait, traffic keeps moving and leaving the screen, but
					// nothing new spawns.
					int step = (position - 1200) / 100;
					traffic.removeOffscreen(step);
					traffic.updateVehicles(step);
				}
			}
			else {
				// Game loop
				if (keyDown == KEY_PRESSED) {
					// keyDown stays pressed until release, so holding a key repeats its action
					// every frame. Speed changes in steps of 10 within 0 to 400.
					if (lastKey == ACTION_LEFT) {
						// Decrease speed
						if (speed > 0) speed -= 10;
					}
					else if (lastKey == ACTION_RIGHT) {
						// Increase speed
						if (speed < 400) speed += 10;
					}
					else if (lastKey == ACTION_UP) {
						// Move player up
						if (speed > 0 && player.posY >= 2) player.posY -= 2;
					}
					else if (lastKey == DOWN) {
						// Move player down
						if (speed > 0 && player.posY + player.getHeight() + 2 <= PLAYER_MAX_Y) player.posY += 2;
					}
				}
				// speed/80 gives 0 to 5. At 400 the value is 5, which setFrame clamps to 4 on the
				// 5-frame meter.
				speedMeter.setFrame(speed / 80);
				progressMeter.setValue(position);
				// Same bound as the progressMeter maximum set in resetLevel.
				if (position >= finishPosition + PLAYER_X) {
					// player crossed the finish
					finishLevel();
				}
				else {
					// Display, add/remove and try not to crash
					position += speed;
					updateTrack(position - 1200);
					int step = (position - 1200) / 100;
					traffic.removeOffscreen(step);
					traffic.spawnVehicles(step);
					traffic.updateVehicles(step);
					// Track and traffic are moved first, so the test uses this frame's positions.
					if (hitsObstacle() || traffic.collidesWith(player)) {
						// Oh no... take way one life and restart
						player.setImage(main.images[31], TrafficManager.typeSizes[TrafficManager.VEHICLE_TYPE_11]);
						lives -= 1;
						if (lives == 0) {
							gameOver = true;
							showGameOver();
							timer = 0;
						}
						else {
							vibrate(50, 500);
							playTone(523, 500);
							crashed = true;
							// timer is reset here and not when the restart ends, so restart-wait
							// frames count against the bonus.
							timer = 0;
						}
					}
					else {
						// Update flags relative to the current position
						finishFlag.posX = (finishX - step);
						startFlag.posX = (startX - step);
						// Adds 50 each time the scroll passes another multiple of 200 pixels.
						if (lastScoreStep != step / 200) {
							score += 50;
							lastScoreStep = step / 200;
							scoreBar.setValue(score);
						}
					}
				}
			}
			timer++;
			repaintNow();
			waitForFrame();
		}
   }

	protected void keyPressed(int keyCode) {
		// The key is still passed on so lastKey updates.
		if (keyCode == KEY_NUM1) {
			// pause
			main.paused = !main.paused;
		}
		super.keyPressed(keyCode);
	}

	/**
	 * Updates the track by placing two columns of track tiles for the given
	 * position.
	 * 
	 * @param pos Absolute track position
	 */
	private void updateTrack(int pos) {

		// Don't update after crossing the finish
		if (pos < finishPosition) {
			// Example: pos 25000 becomes 250 px. 250 % 96 = 58, so the columns sit at -58 and 38
			// and currentRow is 2.
			pos = pos / 100;
			// Move first set of tiles to the left, attach second set up on the right
			int narrowPos = -(pos % 96);
			int widePos = narrowPos + 96;
			// Define current row
			int currentRow = pos / 96;
			int row = 3;
			while (--row >= 0) {
				// Position the tiles and set their images
				trackTiles[0][row].posX = narrowPos;
				trackTiles[1][row].posX = widePos;
				trackTiles[0][row].setImage(main.images[level.getTile(currentRow, row)], 1);
				trackTiles[1][row].setImage(main.images[level.getTile(currentRow + 1, row)], 1);
			}
		}
	}

	/**
	 * Checks if the player car position crashes into a barrier according to the
	 * current track.
	 * 
	 * @return true if player crashes into a barrier
	 */
	private boolean hitsObstacle() {
		// Calculate track position from speed unit
		int x = position / 100;
		// position/100 is the car's left edge in track pixels, because position started at 12 *
		// 100.
		int leftX = x;
		int topY = player.posY;
		int rightX = x + player.getWidth();
		int bottomY = player.posY + player.getHeight();
		// Check if corners of player image are hitting an obstacle
		return isBlocked(rightX, topY) || isBlocked(rightX, bottomY) || isBlocked(leftX, topY) || isBlocked(leftX, bottomY);
	}

	/**
	 * Checks if the specified position is inside a blocked area where the user
	 * cannot move.
	 * 
	 * @param x Absolute X in track
	 * @param y Absolute Y in track
	 * @return true, if obstacle detected
	 */
	private boolean isBlocked(int x, int y) {
		// x/96 selects the level row (tile column) and y/18 selects the tile within it.
		int tileID = level.getTile(x / 96, y / TILE_HEIGHT);
		byte id = tileSolidFlags[tileID];
		return (id != -1 ? isTileSolid(x % 96, y % TILE_HEIGHT, id) : false);
	}

	/**
	 * Checks the collision map for the specified position inside a tile.
	 * 
	 * @param tileX Relative X inside 96x18 square
	 * @param tileY Relative Y inside 96x18 square
	 * @param id index to map
	 * @return true, if solid area
	 */
	protected boolean isTileSolid(int tileX, int tileY, int id) {
		// Example: tileX 21, tileY 2 gives byte 2 + 24 = 26 and mask bitMasks[5] = 0x04.
		return (collisionMap[id][(tileX / 8) + (MAP_BYTES_PER_LINE * tileY)] & bitMasks[tileX % 8]) != 0;
	}

	/**
	 * Handles actions at end of level including updating the speed meter, clearing
	 * the track, playing sounds and loading the next level.
	 */
	private void finishLevel() {

		final int leftPos = 48;

		// Create finish sprite
		Sprite finishSprite = new Sprite(main.images[main.IMAGE_FINISH_BANNER]);
		finishSprite.setPosition(leftPos - finishSprite.getWidth() / 2 + 10, 11);
		addSprite(finishSprite);
		repaintNow();
		waitForFrame();

		sleep(800);

		// Example: timer 2150 gives 5000. Past 2200 frames the bonus is negative and shown as 0.
		int bonus = (2200 - timer) * 100;

		// Show remaining bonus points
		NumberDisplay n = new NumberDisplay(bonus, 6, 42, 7, main.images[main.IMAGE_DIGITS]);
		n.setPosition(leftPos - finishSprite.getWidth() / 2 + 10, 33);
		addSprite(n);

		// Runs bonus/10 steps, one frame each, adding 10 to the score per step.
		if (bonus > 0) {
			int x = 10;
			while (x <= bonus) {
				n.setValue(x);
				x += 10;
				score += 10;
				scoreBar.setValue(score);
				repaintNow();
				waitForFrame();
			}
		}
		else {
			// Show 0 points
			n.setValue(0);
			repaintNow();
			sleep(2000);
		}
		removeSprite(n);
		removeSprite(finishSprite);

		resetLevel();
		sleep(1000);
		// Load next level and play intro
		if (level.nextLevel()) {
			levelNumber = level.getLevel();
			traffic.loadSpawns(levelNumber);
			finishPosition = (level.getRows() - 1) * 9600;
			// The finish flag and the progress bar follow the new level's length.
			finishX = (finishPosition / 100) + player.getWidth() - 4;
			progressMeter.setMaximum(finishPosition + PLAYER_X);
			playIntro(true);
		}
		else {
			gameComplete = true;
			showGameOver();
		}
		// Restarts frame counting for the next level's bonus.
		timer = 0;
	}

	/**
	 * Plays the intro animation for the game followed by the countdown.
	 */
	private void playIntro(boolean showLevel) {

		updateTrack(0);
		player.setImage(main.images[main.IMAGE_PLAYER], 1);
		final int leftPos = 4;
		final int topPos = 6;
		Sprite intro = new Sprite(main.images[main.IMAGE_LEVEL_BANNER], 1, 8);
		addSprite(intro);
		if (showLevel) {
			Sprite l = new NumberDisplay(levelNumber, 2, 14, 7, main.images[main.IMAGE_DIGITS]);
			addSprite(l);
			int x = 140;
			player.setVisible(false);
			while (x > -96) {
				intro.setPosition(x, 20);
				l.setPosition(x + 60, 24);
				repaintNow();
				waitForFrame();
				x -= 2;
			}
			removeSprite(l);
			l = null;
		}

		intro.setImage(main.images[main.IMAGE_LIVES_BANNER], 1);
		player.setVisible(true);
		Sprite livesLeft1 = new Sprite(main.images[main.IMAGE_PLAYER]);
		Sprite livesLeft2 = new Sprite(main.images[main.IMAGE_PLAYER]);
		addSprite(livesLeft1);
		addSprite(livesLeft2);
		// The lives icons show spare lives: both at 3 lives, one at 2, none at 1.
		if (lives < 3) livesLeft2.setVisible(false);
		if (lives < 2) livesLeft1.setVisible(false);

		int x = -96;
		while (x < 30) {
			intro.setPosition(x, 20);
			player.setPosition(leftPos + x + 7, topPos + 17);
			livesLeft1.setPosition(leftPos + x + 19, topPos + 17);
			livesLeft2.setPosition(leftPos + x + 31, topPos + 17);
			repaintNow();
			waitForFrame();
			x += 3;
		}
		sleep(300);

		x = 41;
		while (x > PLAYER_X) {
			player.setPosition(x, topPos + 17);
			repaintNow();
			waitForFrame();
			x -= 2;
		}
		sleep(300);

		x = 30;
		while (x < 96) {
			intro.setPosition(x, 20);
			livesLeft1.setPosition(leftPos + x + 19, topPos + 17);
			livesLeft2.setPosition(leftPos + x + 31, topPos + 17);
			repaintNow();
			waitForFrame();
			x += 3;
		}

		removeSprite(intro);
		removeSprite(livesLeft1);
		removeSprite(livesLeft2);

		// Show countdown
		countdown.setPosition(PLAYER_X + player.getWidth() + 11, 13 + 5);
		countdown.setVisible(true);
		x = 0;
		// Shows four images starting at index 39, 750 ms each. The last one gets the longer,
		// higher tone.
		while (x < 4) {
			countdown.setImage(main.images[main.IMAGE_COUNTDOWN + x], 0);
			repaintNow();
			switch (x) {
			case 3:
				playTone(784, 400);
				break;
			default:
				playTone(523, 200);
			}
			sleep(750);
			x++;
		}
		countdown.setVisible(false);
		System.gc();
	}

	/**
	 * Paints sprites rolling across the screen indicating the game is over.
	 */
	private void showGameOver() {
		Sprite sign = new Sprite(main.images[main.IMAGE_GAME_OVER_SIGN], 1, 20);
		Sprite car = new Sprite(main.images[main.IMAGE_GAME_OVER_CAR], 3, 20);
		Sprite frame = new Sprite(main.images[main.IMAGE_GAME_OVER_FRAME], 1, 20);
		addSprite(sign);
		addSprite(car);
		addSprite(frame);

		int x = 140;
		while (x > -96) {
			sign.setPosition(x + 2, 14);
			car.setPosition(x, 23);
			frame.setPosition(x + 18, 21);
			// Traffic keeps moving while the game-over sprites roll across.
			int step = (position - 1200) / 100;
			traffic.removeOffscreen(step);
			traffic.updateVehicles(step);
			repaintNow();
			waitForFrame();
			x--;
		}
		removeSprite(sign);
		removeSprite(car);
		removeSprite(frame);
	}

	/**
	 * Returns the player's score.
	 * 
	 * @return the score
	 */
	public int getScore() {
		return score;
	}

	/**
	 * Initializes game defaults to be able to restart.
	 */
	public void resetLevel() {
		// Clears and reloads traffic so a restart replays the level's spawns from the start.
		traffic.clearVehicles();
		traffic.loadSpawns(levelNumber);
		speed = 0;
		position = 100 * PLAYER_X;
		finishFlag.posX = finishX;
		startFlag.posX = startX;
		speedMeter.setFrame(0);
		progressMeter.setMaximum(finishPosition + PLAYER_X);
		progressMeter.setValue(0);
	}
}
