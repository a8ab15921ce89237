package dk.fenrodor.midlets.jetski;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * Race gameplay screen. It builds the level view, runs the frame loop in run(), and reports the
 * outcome in resultCode: 2 when the game ends, and -1, -2 or -3 when construction fails.
 */
class RaceScreen extends BaseGameCanvas
{
    // ---------------------------------------------------------------
    // constants
    //
    protected static final int COLLISION_ROW_BYTES = 216/18;
    /**
     * This is the Y of the HUD strip. It equals three tile rows (3*18), so the track covers y 0 to
     * 53 and the player may not move below it.
     */
    protected static final int WATER_LINE = 54;
    /**
     * This is the number of 96x18 collision bitmaps read from the collision resource.
     */
    protected static final int COLLISION_LAYERS = 7;
    /**
     * This is the player's fixed screen X. Because position starts at PLAYER_X*100, position/100
     * is the player's world X and position - PLAYER_X*100 is the scroll offset.
     */
    protected static final int PLAYER_X = 12;
    protected static final int TILE_HEIGHT = 18;
    /**
     * Bytes per collision layer: 12 bytes (96 bits) per row times 18 rows gives 216.
     */
    protected static final int COLLISION_LAYER_BYTES = 12*TILE_HEIGHT;

    // ---------------------------------------------------------------
    // variables
    //
    /** sprites  */
    private NumberDisplay scoreBar;
    private Sprite player;
    private Sprite finishFlag;
    private Sprite startFlag;
    private Sprite countdown;
    private Sprite hudLabel;

    private Sprite speedMeter;
    private ProgressBar distanceGauge;
    private Sprite pauseIcon;

    /**
     * Two tile columns of three rows each, indexed [column][row]. Column 1 sits 96 pixels right of
     * column 0, so together they cover the view as it scrolls.
     */
    private Sprite[][] tileSprites = new Sprite[2][3];

    /** player position */
    private int speed;
    /**
     * Speed and position are in hundredths of a world pixel, so a speed of 400 moves 4 pixels per
     * frame.
     */
    private int position;

    /** finish and start flag positions */
    private int finishX;
    private int startX;

    /** the total length of the game world (in game world pixels) */
    private int levelLength;

    /** number of lives left */
    private int lives = 3;

    /** timer for counting actions */
    private int timer;

    /** the game level map */
    private LevelMap levelMap;

    /** the sprite "spawn manager" */
    private SpawnManager scroller;

    /** game over if true */
    private boolean gameOver;

    /** crashed if true */
    private boolean crashed;
    
    /** game won if true */
    private boolean gameComplete;

    /** the current score */
    private int score;

    /** the last distance milestone reached */
    private int lastMilestone;

    /** the bonus after passing a level */
    private int pendingBonus;

    /** level number (starts off at 1) */
    private int level = 1;

    /** collision map matrix */
    protected byte[][] collisionMap = new byte[COLLISION_LAYERS][COLLISION_ROW_BYTES*TILE_HEIGHT];
    /** bitmasks used for bit extraction */
    protected int[] bitMasks = new int[]
    {
        128, 64, 32, 16, 8, 4, 2, 1
    };

    /**
     * Maps a tile code from the level map to the collision layer it is tested against; -1 means
     * the tile never blocks. There are 18 entries, so tile codes run from 0 to 17.
     */
    byte[] tileTypeFlags = new byte[]
        {-1, -1, -1, 0, -1, 1, 2, -1, 3, 4, 4, 5, 4, 4, 4, 4, 4, 5};

    // ---------------------------------------------------------------
    // methods
    //
    public RaceScreen()
    {
        // instantiate and configure the level map
        //
        try
        {
            levelMap = new LevelMap();
            levelMap.loadLevel(level);
            scroller = new SpawnManager(this, levelMap);
            scroller.loadSpawnTable(level);

            // instantiate and configure the player sprite
            //
            player = new Sprite(main.images[main.IMAGE_PLAYER]);
            player.setPosition(PLAYER_X, 22);

            // calculate player speed, position and level length
            //
            speed = 0;
            position = PLAYER_X*100;
            // the level width*96 (minus one screen width) in game world pixels
            levelLength = ((levelMap.getColumns()-1)*9600); // game world pixels

            // instantiate, configure and show the level finished flag sprite
            //
            finishX = (levelLength / 100) + player.getWidth() - 4;
            // finishX is in world pixels, because levelLength is in hundredths and is divided by
            // 100. The flag is drawn at finishX minus the scroll offset.
            startX = PLAYER_X + player.getWidth() + 19;

            finishFlag = new Sprite(main.images[main.IMAGE_FINISH_FLAG], 0, 1);
            finishFlag.setPosition(finishX, PLAYER_X/4);
            finishFlag.setVisible(true);

            startFlag = new Sprite(main.images[main.IMAGE_START_FLAG], 0, Sprite.DEFAULT_LAYER + 10);
            startFlag.setPosition(startX, PLAYER_X/4);
            startFlag.setVisible(true);

            // instantiate and hide the countdown sprite
            //
            countdown = new Sprite(main.images[main.IMAGE_FIRST_KIND], 0, Sprite.DEFAULT_LAYER + 10);
            countdown.setVisible(false);

            // create the tilemap view
            //
            tileSprites[0][0] = new Sprite(main.images[LevelMap.TILE_0], 0, 0);
            tileSprites[0][0].setPosition(0, 0);
            tileSprites[0][1] = new Sprite(main.images[LevelMap.TILE_1], 0, 0);
            tileSprites[0][1].setPosition(0, TILE_HEIGHT);
            tileSprites[0][2] = new Sprite(main.images[LevelMap.TILE_2], 0, 0);
            tileSprites[0][2].setPosition(0, TILE_HEIGHT*2);

            tileSprites[1][0] = new Sprite(main.images[LevelMap.TILE_0], 0, 0);
            tileSprites[1][0].setPosition(96, 0);
            tileSprites[1][1] = new Sprite(main.images[LevelMap.TILE_1], 0, 0);
            tileSprites[1][1].setPosition(96, TILE_HEIGHT);
            tileSprites[1][2] = new Sprite(main.images[LevelMap.TILE_2], 0, 0);
            tileSprites[1][2].setPosition(96, TILE_HEIGHT*2);

            // create the hud graphics (score, speedMeter etc.)
            //
            hudLabel = new Sprite(main.images[main.IMAGE_HUD], 0, 0);
            hudLabel.setPosition(0, WATER_LINE);
            scoreBar = new NumberDisplay(0, 5, 30, 6, main.images[main.IMAGE_SCORE_DIGITS]);
            scoreBar.setPosition(66, WATER_LINE+2);
            speedMeter = new Sprite(main.images[main.IMAGE_SPEED_METER], 5);
            speedMeter.setPosition(18, WATER_LINE+4);
            speedMeter.setFrame(0);
            speedMeter.animating = false;

            distanceGauge = new ProgressBar(main.images[main.IMAGE_DISTANCE_GAUGE]);
            distanceGauge.setPosition(59, WATER_LINE + 2);
            pauseIcon = new Sprite(main.images[main.IMAGE_PAUSE], 1, Sprite.DEFAULT_LAYER + 10);
            pauseIcon.setPosition(27, 20);
            pauseIcon.setVisible(false);

            // add all the sprite no matter their invisibility, they
            // will be shown when needed
            addSprite(tileSprites[0][0]);
            addSprite(tileSprites[0][1]);
            addSprite(tileSprites[0][2]);

            addSprite(tileSprites[1][0]);
            addSprite(tileSprites[1][1]);
            addSprite(tileSprites[1][2]);

            addSprite(hudLabel);
            addSprite(distanceGauge);
            addSprite(speedMeter);
            addSprite(scoreBar);
            addSprite(finishFlag);
            addSprite(player);
            addSprite(startFlag);
            addSprite(countdown);
            addSprite(pauseIcon);

            // load the collision map
            //
            DataInputStream idis = new DataInputStream(getClass().getResourceAsStream("res/collision_map.bin"));
            // The layers are stored back to back, 216 bytes each, so layer i starts at byte i*216
            // of the resource.
            for (int i = 0; i < COLLISION_LAYERS; i++)
                idis.readFully(collisionMap[i], 0, COLLISION_LAYER_BYTES);
            idis.close();

            resetLevel();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            resultCode = main.ERROR_IO;
        }
        catch (OutOfMemoryError e)
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own handler. The
            // distinct codes let the caller tell the failures apart.
            e.printStackTrace();
            resultCode = main.ERROR_MEMORY;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            resultCode = main.ERROR_OTHER;
        }
    }                           

    protected void finish()
    {
        player = null;
    }

    public void run()
    {
        running = true;

        runIntroSequence(true);

        while (running)
        {
            // While paused, only the pause icon is shown and the frame redrawn. Speed, position
            // and timer stay frozen because continue skips the timer step.
            if (main.paused)
            {
                pauseIcon.setVisible(true);
                waitForNextFrame();
                repaintNow();
                continue;
            }
            else
                pauseIcon.setVisible(false);

            // if currently game over or complete
            if (gameOver || gameComplete)
            {
                // wait a while and then end the game
                if (timer++ > 200)
                {
                    // timer is set to 0 when the game ends and also advances at the end of each
                    // pass, so this waits about 100 frames.
                    resultCode = RESULT_SCORE_ENTRY;
                    running = false;
                }
            }
            else if (crashed)
            {
                // if currently crashed, wait a while and then restart the level
                if (timer++ > 100)
                {
                    // timer counts twice per pass here too, so the crash pause lasts about 50
                    // frames before the level restarts from its beginning.
                    resetLevel();
                    runIntroSequence(false);
                    crashed = false;
                }
                else
                {
                    // scroll the background sprites into their new positions
                    //
                    int px = (position-(PLAYER_X*100));
                    // Background sprites keep moving during the crash pause, but no new ones
                    // spawn.
                    scroller.removeOffscreen(px/100);
                    scroller.updateSprites(px/100);
                }
            }
            else
            {
                // not game over and not crashed - play!
                //
                if (keyState == 1)
                {
                    // Speed changes by 10 per frame while keyState is 1 and stays within 0 to 400.
                    if (keyAction == Canvas.LEFT)
                    {
                        if (speed > 0)
                            speed -= 10;
                    }
                    else if (keyAction == Canvas.RIGHT)
                    {
                        if (speed < 400)
                            speed += 10;
                    }
                    else if (keyAction == Canvas.UP)
                    {
                        // The jet ski can steer only while moving, and it stays between y 0 and
                        // the water line.
                        if (speed > 0 && player.posY >= 2)
                            player.posY -= 2;
                    }
                    else if (keyAction == Canvas.DOWN)
                    {
                        if (speed > 0 && player.posY + player.getHeight() + 2 <= WATER_LINE)
                            player.posY += 2;
                    }
                }
                
                // At full speed 400/80 = 5, which is past the five meter frames; setFrame clamps
                // it to frame 4.
                speedMeter.setFrame(speed/80);
                distanceGauge.setValue(position);

                // if the finish line is reached
                if (position >= levelLength + PLAYER_X)
                {
                    // center the cleared banner
                    finishLevel();
                }
                else
                {
                    // else -> race along the track! :-)

                    // update the position and layout the visible tiles
                    position += speed;
                    // updateTiles takes the scroll offset in hundredths, while the scroller below
                    // takes it in whole pixels.
                    updateTiles(position - (PLAYER_X*100));

                    // scroll the background sprites into their new positions
                    //
                    int px = (position-(PLAYER_X*100));
                    scroller.removeOffscreen(px/100);
                    scroller.spawnDueSprites(px/100);
                    scroller.updateSprites(px/100);
                    
                    // collide? Lose a life
                    //
                    if (collidesWithPlayer() || scroller.collidesWithAny(player))
                    {
                        // On a hit, the player shows the crash image and loses a life. Then either
                        // the game ends or a timed restart begins.
                        player.setFrames(main.images[31], SpawnManager.kindSizes[SpawnManager.KIND_JUMP]);
                        lives--;
                        if (lives == 0)
                        {
                            gameOver = true;
                            runGameOverSequence();
                            timer = 0;
                        }
                        else
                        {
                            vibrate(50, 500);
                            playTone(523, 500);
                            crashed = true;
                            timer = 0;
                        }
                    }

                    // no collision, adjust finish and start markers
                    else
                    {
                        // The flags are placed in world pixels, so subtracting the scroll offset
                        // gives their screen X.
                        finishFlag.posX = finishX - px/100;
                        startFlag.posX = startX - px/100;
                        
                        // give a bonus of 50 points for every 200 pixels travelled
                        if (lastMilestone != (px/100)/200)
                        {
                            // Awards 50 points each time the scroll crosses another 200 pixels.
                            // For example, px 40000 (400 pixels) makes lastMilestone 2.
                            score += 50;
                            lastMilestone = (px/100)/200;
                            scoreBar.setValue(score);
                        }
                    }
                }
            }

            // Counts frames. finishLevel uses it to size the time bonus, and a crash restart does
            // not clear it.
            timer++;

            // repaint and wait for the next turn
            //
            repaintNow();
            waitForNextFrame();
        }
    }

    protected void keyPressed(int keyCode)
    {
        super.keyPressed(keyCode);

        // GAME_A toggles pause, and run() checks main.paused on each pass.
        if (keyAction == Canvas.GAME_A)
            main.paused = !main.paused;
    }

    /**
     * Returns the current score
     */
    public int getScore()
    {
        return score;
    }


    public void resetLevel()
    {
        // Drops all spawned sprites and reloads the current level's spawn table, so the level
        // restarts from its beginning.
        scroller.releaseAll();
        scroller.loadSpawnTable(level);

        speed = 0;
        position = PLAYER_X*100;
        finishFlag.posX = finishX;
        startFlag.posX = startX;

        speedMeter.setFrame(0);
        // This is the same limit the finish check in run() compares position against.
        distanceGauge.setMaximum(levelLength + PLAYER_X);
        distanceGauge.setValue(0);
    }

    /**
     * px is the scroll offset in hundredths of a pixel, and each map column is 96 pixels wide. The
     * two tile columns show map columns mapCol and mapCol+1, shifted left by the offset inside the
     * column. For example, px 25000 gives levelCol 250, mapCol 2, xa -58 and xb 38.
     */
    private void updateTiles(int px)
    {
        int mapRow = 0;

        // Since px stays below (columns-1)*9600, mapCol+1 is at most the last column. Past that
        // point the tiles stay where they were.
        if (px < levelLength)
        {
            int levelCol = (px/100);
            int xa = -(levelCol%96);
            int xb = xa + 96;
            int mapCol = levelCol/96;

            mapRow = 3;
            while (--mapRow >= 0)
            {
                tileSprites[0][mapRow].posX = xa;
                tileSprites[1][mapRow].posX = xb;
                tileSprites[0][mapRow].setFrames(main.images[levelMap.getTile(mapCol, mapRow)], 1);
                tileSprites[1][mapRow].setFrames(main.images[levelMap.getTile(mapCol + 1, mapRow)], 1);
            }
        }
    }


    /**
     * Tests the four corners of the player's box against the tile collision map in world pixels.
     * The right and bottom corners lie one pixel past the sprite.
     */
    private boolean collidesWithPlayer()
    {
        int x = position/100;
        int x1 = x;
        int y1 = player.posY;

        x = x + player.getWidth();
        int y2 = player.posY + player.getHeight();

        return isTileBlocked(x, y1)
            || isTileBlocked(x, y2)
            || isTileBlocked(x1, y1)
            || isTileBlocked(x1, y2);
    }


    /**
     * Tests a single world pixel. It finds the 96x18 map cell, looks up that cell's collision
     * layer, then reads the bit at the offset inside the cell.
     */
    private boolean isTileBlocked(int px, int py)
    {
        // translate pixels into map coordinates
        int mapCol = px/96;
        int mapRow = py/TILE_HEIGHT;

        byte tileCode = levelMap.getTile(mapCol, mapRow);
        byte flags = tileTypeFlags[tileCode];

        if (flags != -1)
        {
            px -= mapCol*96;
            py -= mapRow*TILE_HEIGHT;

            if (isCollisionBit(px, py, flags))
                return true;
        }
        return false;
    }


    /**
     * Each layer is a 96x18 bit image stored 12 bytes per row, with the leftmost pixel in the high
     * bit. For example, x 13, y 2 gives byte 1 + 24 = 25 and mask bitMasks[5] = 4.
     */
    protected boolean isCollisionBit(int x, int y, int layerIndex)
    {
        int byteIndex = x/8 + COLLISION_ROW_BYTES*y;
        return (collisionMap[layerIndex][byteIndex] & bitMasks[x%8]) != 0;
    }


    private void finishLevel()
    {
        int clearedX = 48;
        Sprite finishBanner = new Sprite(main.images[main.IMAGE_FINISH_BANNER]);
        finishBanner.setPosition(clearedX - finishBanner.getWidth()/2+10, PLAYER_X-1);
        addSprite(finishBanner);
        repaintNow();
        waitForNextFrame();
        sleep(800);

        // set the bonus indicator
        pendingBonus = (2200 - timer)*100;
        // The bonus is 100 points per frame under 2200 counted since the level began. For example,
        // timer 1500 gives 70000, and a zero or negative result gives no bonus.
        NumberDisplay bonus = new NumberDisplay(pendingBonus, 5, 30, 6, main.images[main.IMAGE_SCORE_DIGITS]);
        bonus.setPosition(clearedX - finishBanner.getWidth()/2+17, 11+22);
        addSprite(bonus);

        if (pendingBonus > 0)
        {
            // Counts the bonus up by 10 per frame, adding 10 to the score at each step.
            for (int b = 10; b <= pendingBonus; b += 10)
            {
                bonus.setValue(b);
                score += 10;
                scoreBar.setValue(score);
                repaintNow();
                waitForNextFrame();
            }
        }
        else
        {
            bonus.setValue(0);
            repaintNow();
            sleep(2000);
        }

        removeSprite(bonus);
        removeSprite(finishBanner);
        // resetLevel loads the spawn table of the level just finished. It is loaded again below
        // once level holds the next number.
        resetLevel();
        sleep(1000);

        if (levelMap.nextLevel())
        {
            // advance to the next level
            level = levelMap.getLevel();
            scroller.loadSpawnTable(level);
            levelLength = (levelMap.getColumns()-1)*9600;
            // The flag and the gauge follow the new level's length.
            finishX = (levelLength / 100) + player.getWidth() - 4;
            distanceGauge.setMaximum(levelLength + PLAYER_X);

            // show the intro sequence and reset the timer
            runIntroSequence(true);
            // The bonus clock restarts only after the intro, so the intro time does not count
            // against it.
            timer = 0;
        }
        else
        {
            // When nextLevel returns false there is no further level, and the game ends as won.
            gameComplete = true;
            runGameOverSequence();
            timer = 0;
        }
    }


    /**
     * Plays the level start and blocks until it is done: an optional level banner, the lives
     * display, the player moving to PLAYER_X, then a four step countdown. showLevel is false when
     * restarting after a crash.
     */
    private void runIntroSequence(boolean showLevel)
    {
        // layout the visible tiles
        updateTiles(0);

        // Restores the normal player image, which a crash replaces.
        player.setFrames(main.images[main.IMAGE_PLAYER], 1);

        Sprite introSprite = new Sprite(main.images[main.IMAGE_LEVEL_BANNER], 1, Sprite.DEFAULT_LAYER - 2);
        addSprite(introSprite);

        // show the intro screen with the level number
        if (showLevel)
        {
            Sprite levelIntro = new NumberDisplay(level, 2, 14, 7, main.images[main.IMAGE_LEVEL_DIGITS]);
            addSprite(levelIntro);
            player.setVisible(false);
            int i = 140;
            while (i > -96)
            {
                introSprite.setPosition(i, 20);
                levelIntro.setPosition(i + 40, 25);
                repaintNow();
                waitForNextFrame();
                i -= 2;
            }
            removeSprite(levelIntro);
            levelIntro = null;
        }

        introSprite.setFrames(main.images[main.IMAGE_LIVES_BANNER], 1);

        // show the lives left and remove the intro screen
        player.setVisible(true);
        Sprite livesLeft1 = new Sprite(main.images[main.IMAGE_PLAYER]);
        Sprite livesLeft2 = new Sprite(main.images[main.IMAGE_PLAYER]);
        addSprite(livesLeft1);
        addSprite(livesLeft2);

        // Spare lives are shown as icons beside the player: two at 3 lives, one at 2 and none at
        // 1.
        if (lives < 3)
            livesLeft2.setVisible(false);
        if (lives < 2)
            livesLeft1.setVisible(false);

        int i = -96;
        while (i < 30)
        {
            introSprite.setPosition(i, 20);
            player.setPosition(i + 11, 23);
            livesLeft1.setPosition(i + 23, 23);
            livesLeft2.setPosition(i + 35, 23);
            repaintNow();
            waitForNextFrame();
            i += 3;
        }
        sleep(300);

        // move the player back to the start line
        i = 41;
        while (i > PLAYER_X)
        {
            player.setPosition(i, 23);
            repaintNow();
            waitForNextFrame();
            i -= 2;
        }
        sleep(300);

        i = 30;
        while (i < 96)
        {
            introSprite.setPosition(i, 20);
            livesLeft1.setPosition(i + 23, 23);
            livesLeft2.setPosition(i + 35, 23);
            repaintNow();
            waitForNextFrame();
            i += 3;
        }

        // remove redundant sprites
        //
        removeSprite(introSprite);
        removeSprite(livesLeft1);
        removeSprite(livesLeft2);

        // count down
        //
        countdown.setPosition(PLAYER_X + player.getWidth() + 11, 18);
        countdown.setVisible(true);
        // Shows countdown images 35 to 38, each held for 750 ms; the last one plays a higher tone.
        for (int step = 0; step < 4; step++)
        {
            countdown.setFrames(main.images[main.IMAGE_COUNTDOWN + step], 0);
            repaintNow();

            // play the corresponding sound effect
            //
            switch (step)
            {
                case 3:
                    playTone(784, 400);
                    break;
                default:
                    playTone(523, 200);                    
            }

            sleep(750);
        }

        // hide the countdown and invite garbage collection
        //
        countdown.setVisible(false);

        System.gc();
    }
    

    /**
     * Blocks while the banner scrolls from x 140 to -96 one pixel per frame (236 frames), keeping
     * the background sprites moving.
     */
    private void runGameOverSequence()
    {
        Sprite gameOverBig = new Sprite(main.images[main.IMAGE_GAME_OVER_BIG], 1, Sprite.DEFAULT_LAYER + 10);
        Sprite gameOverMed = new Sprite(main.images[main.IMAGE_GAME_OVER_MEDIUM], 3, Sprite.DEFAULT_LAYER + 10);
        Sprite gameOverSml = new Sprite(main.images[main.IMAGE_GAME_OVER_SMALL], 1, Sprite.DEFAULT_LAYER + 10);
        addSprite(gameOverBig);
        addSprite(gameOverMed);
        addSprite(gameOverSml);

        // scroll the game over banner across the screen
        int i = 140;
        while (i > -96)
        {
            gameOverBig.setPosition(i + 2, 14);
            gameOverMed.setPosition(i, 23);
            gameOverSml.setPosition(i + 18, 21);

            // continue scrolling the background
            //
            int px = (position - (PLAYER_X*100));
            scroller.removeOffscreen(px/100);
            scroller.updateSprites(px/100);

            // repaint and wait
            repaintNow();
            waitForNextFrame();
            i--;
        }

        removeSprite(gameOverBig);
        removeSprite(gameOverMed);
        removeSprite(gameOverSml);
    }
}
