package dk.fenrodor.midlets.jetski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import dk.fenrodor.midlets.test.Phone;

/** The rules the race rests on, on level 1 as the game ships it and on a full spawn table. */
public class TrackRulesTest {
	private static RaceScreen race;
	private static LevelMap map;

	@BeforeClass
	public static void loadLevelOne() throws Exception {
		Play.start();
		race = new RaceScreen();
		map = new LevelMap();
		map.loadLevel(1);
	}

	@Test
	public void collisionBitsAreReadLeftmostPixelInTheHighBit() {
		// Every layer blocks x 32-63 on lines 3-14 of the 96x18 tile.
		assertTrue(race.isCollisionBit(32, 3, 4));
		assertTrue(race.isCollisionBit(63, 14, 5));
		assertFalse(race.isCollisionBit(31, 3, 4));
		assertFalse(race.isCollisionBit(64, 14, 4));
		assertFalse(race.isCollisionBit(40, 2, 4));
		assertFalse(race.isCollisionBit(40, 15, 4));
	}

	@Test
	public void tilesOutsideTheMapClampToItsEdges() {
		assertEquals(map.getTile(0, 1), map.getTile(-5, 1));
		assertEquals(map.getTile(89, 2), map.getTile(120, 7));
		assertEquals(map.getTile(0, 0), map.getTile(-1, -1));
		assertEquals(9, map.getTile(6, 1));
	}

	@Test
	public void spawnsComeInOffsetOrderAndReuseThePool() throws Exception {
		SpawnManager spawns = new SpawnManager(race, map);
		spawns.loadSpawnTable(1);
		spawns.spawnDueSprites(99);
		assertEquals(1, Phone.get(spawns, "activeCount"));
		Racer first = spawns.sprites[0];
		assertEquals(150, first.x);
		spawns.spawnDueSprites(100);
		assertEquals(2, Phone.get(spawns, "activeCount"));
		assertEquals(300, spawns.sprites[1].x);

		spawns.removeOffscreen(150 + 193);
		assertEquals(1, Phone.get(spawns, "activeCount"));
		assertSame(first, spawns.sprites[1]);
		assertNotSame(first, spawns.sprites[0]);
		spawns.spawnDueSprites(400);
		assertSame(first, spawns.sprites[1]);
		assertEquals(560, first.x);

		// Once all ten are out, a due spawn is passed over for good.
		spawns.spawnDueSprites(Short.MAX_VALUE);
		assertEquals(10, Phone.get(spawns, "activeCount"));
		spawns.releaseAll();
		spawns.spawnDueSprites(Short.MAX_VALUE);
		assertEquals(0, Phone.get(spawns, "activeCount"));

		// A table that fills all 255 rows ends there too, and spawns from its first row.
		spawns.loadSpawnTable(99);
		spawns.spawnDueSprites(0);
		assertEquals(1, Phone.get(spawns, "activeCount"));
		spawns.spawnDueSprites(Short.MAX_VALUE);
		assertEquals(10, Phone.get(spawns, "activeCount"));
	}

	@Test
	public void craftTurnWithTheTrackAndStopOnHittingEachOther() throws Exception {
		SpawnManager spawns = new SpawnManager(race, map);
		// Row 1 ahead of the rock tile in column 6: the craft turns up a row.
		Racer avoiding = spawns.sprites[0];
		avoiding.place(4 * 96 + 80, 18, 300, main.images[27], 1, 7);
		// Row 0 across the turning tile in column 9: the craft turns down a row.
		Racer turning = spawns.sprites[1];
		turning.place(8 * 96 + 80, 0, 300, main.images[27], 1, 7);
		// Two craft meeting head on in row 2.
		Racer east = spawns.sprites[2];
		east.place(100, 36, 200, main.images[27], 1, 7);
		Racer west = spawns.sprites[3];
		west.place(160, 36, -200, main.images[28], 1, 8);
		// A faster craft behind a slower one in row 2, later in the pool.
		Racer ahead = spawns.sprites[4];
		ahead.place(500, 36, 100, main.images[27], 1, 7);
		Racer behind = spawns.sprites[5];
		behind.place(400, 36, 300, main.images[27], 1, 7);
		Phone.set(spawns, "activeCount", Integer.valueOf(6));
		for (int i = 0; i < 6; i++) {
			spawns.sprites[i].setVisible(true);
		}
		for (int i = 0; i < 100; i++) {
			spawns.updateSprites(0);
		}
		assertTrue(avoiding.x > 6 * 96);
		assertEquals(0, avoiding.baseY);
		assertTrue(turning.x > 10 * 96);
		assertEquals(18, turning.baseY);
		assertEquals(0, east.speed);
		assertEquals(0, west.speed);
		assertEquals(5, east.getFrameCount());
		assertTrue(east.x < west.x);
		assertEquals(100, behind.speed);
		assertEquals(1, ahead.getFrameCount());
	}

	@Test
	public void aTextSpriteDrawsAllItsTextAtItsPosition() {
		Sprite label = new Sprite("go");
		label.setPosition(30, 20);
		label.setNumber(12345);
		final String[] drawn = new String[1];
		label.paint(new Graphics() {
			public void setColor(int rgb) {}
			public void setFont(Font font) {}
			public void drawString(String text, int x, int y, int anchor) {
				drawn[0] = text + " at " + x + "," + y;
			}
		});
		assertEquals("12345 at 30,20", drawn[0]);
	}
}
