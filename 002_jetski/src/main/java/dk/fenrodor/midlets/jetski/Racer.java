package dk.fenrodor.midlets.jetski;

import javax.microedition.lcdui.Image;

class Racer extends Sprite {

    protected int x;
    protected int baseY;
    protected int scaledX;
    protected int speed;
    protected int prevLane;
    protected int lane;
    protected int turnDir;
    protected int kind;


    /** Creates a new instance of Racer */
    protected Racer(Image image, int frameCount) {
        super(image, frameCount);
        // Updated in place()
    }

    protected void place(int x, int baseY, int speed, Image image, int frameCount, int kind) {
        this.x = x;
        this.baseY = baseY;
        this.speed = speed;
        this.kind = kind;

        prevLane = 0;
        turnDir = 0;
        lane = 0;

        // Position is held in hundredths of a pixel. A speed of 150 moves 1.5 px per frame.
        scaledX = x * 100;
        setFrames(image, frameCount);
    }

    protected void advance(int scrollOffsetX) {
        if(kind != SpawnManager.KIND_LANE) {
            setPosition(x - scrollOffsetX, posY);
        }
        //Lane separators stick to a screen edge depending on their direction
        else if(speed < 0) setPosition(1, posY);
        else if(speed > 0) setPosition(87, posY);
    }

    protected void updateLane() {
        //Lane separators keep their base position
        if(kind == SpawnManager.KIND_LANE) {
            posY = baseY;
            return;
        }

        //Position is kept with two decimals
        scaledX += speed;
        this.x = scaledX / 100;

        // Calculate lane...
        prevLane = lane;
        // Lanes are 96 px wide. For example, x 200 gives lane 2 and w 8.
        lane = x / 96;
        final int w = x % 96;

        if (prevLane != lane) {
            // Crossing into a new lane shifts the base row by one 18 px step and ends the turn.
            baseY += turnDir * 18;
            turnDir = 0;
            posY = baseY;
        } else if (turnDir == -1) {
            // The slope is 0.1875 px per px. At w 95 the offset is 17 px, just short of the 18 px
            // step.
            posY = baseY - 1875 * w / 10000;
        } else if (turnDir == 1) {
            posY = baseY + 1875 * w / 10000;
        } else {
            posY = baseY;
        }
    }
}
