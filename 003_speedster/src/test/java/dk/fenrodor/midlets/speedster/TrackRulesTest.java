package dk.fenrodor.midlets.speedster;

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
	private static RaceCanvas race;
	private static Track track;

	@BeforeClass
	public static void loadLevelOne() throws Exception {
		Play.start();
		race = new RaceCanvas();
		track = new Track();
		track.loadLevel(1);
	}

	@Test
	public void collisionBitsAreReadLeftmostPixelInTheHighBit() {
		// Every layer blocks x 32-63 on lines 3-14 of the 96x18 tile.
		assertTrue(race.isTileSolid(32, 3, 4));
		assertTrue(race.isTileSolid(63, 14, 5));
		assertFalse(race.isTileSolid(31, 3, 4));
		assertFalse(race.isTileSolid(64, 14, 4));
		assertFalse(race.isTileSolid(40, 2, 4));
		assertFalse(race.isTileSolid(40, 15, 4));
	}

	@Test
	public void tilesOutsideTheTrackClampToItsEdges() {
		assertEquals(track.getTile(0, 1), track.getTile(-5, 1));
		assertEquals(track.getTile(89, 2), track.getTile(120, 7));
		assertEquals(track.getTile(0, 0), track.getTile(-1, -1));
		assertEquals(9, track.getTile(6, 1));
	}

	@Test
	public void spawnsComeInTimeOrderAndReuseThePool() throws Exception {
		TrafficManager traffic = new TrafficManager(race, track);
		traffic.loadSpawns(1);
		traffic.spawnVehicles(99);
		assertEquals(1, Phone.get(traffic, "vehicleCount"));
		Vehicle first = traffic.vehicles[0];
		assertEquals(150, first.position);
		traffic.spawnVehicles(100);
		assertEquals(2, Phone.get(traffic, "vehicleCount"));
		assertEquals(300, traffic.vehicles[1].position);

		traffic.removeOffscreen(150 + 193);
		assertEquals(1, Phone.get(traffic, "vehicleCount"));
		assertSame(first, traffic.vehicles[1]);
		assertNotSame(first, traffic.vehicles[0]);
		traffic.spawnVehicles(400);
		assertSame(first, traffic.vehicles[1]);
		assertEquals(560, first.position);

		// Once all ten are out, a due spawn is passed over for good.
		traffic.spawnVehicles(Short.MAX_VALUE);
		assertEquals(10, Phone.get(traffic, "vehicleCount"));
		traffic.clearVehicles();
		traffic.spawnVehicles(Short.MAX_VALUE);
		assertEquals(0, Phone.get(traffic, "vehicleCount"));

		// A table that fills all 255 rows ends there too, and spawns from its first row.
		traffic.loadSpawns(99);
		traffic.spawnVehicles(0);
		assertEquals(1, Phone.get(traffic, "vehicleCount"));
		traffic.spawnVehicles(Short.MAX_VALUE);
		assertEquals(10, Phone.get(traffic, "vehicleCount"));
	}

	@Test
	public void carsTurnWithTheTrackAndStopOnHittingEachOther() throws Exception {
		TrafficManager traffic = new TrafficManager(race, track);
		// Lane 1 ahead of the barrier tile in row 6: the car turns up a lane.
		Vehicle avoiding = traffic.vehicles[0];
		avoiding.reset(4 * 96 + 80, 18, 300, main.images[27], 1, 7);
		// Lane 0 across the turning tile in row 9: the car turns down a lane.
		Vehicle turning = traffic.vehicles[1];
		turning.reset(8 * 96 + 80, 0, 300, main.images[27], 1, 7);
		// Two cars meeting head on in lane 2.
		Vehicle east = traffic.vehicles[2];
		east.reset(100, 36, 200, main.images[27], 1, 7);
		Vehicle west = traffic.vehicles[3];
		west.reset(160, 36, -200, main.images[28], 1, 8);
		// A faster car behind a slower one in lane 2, later in the pool.
		Vehicle ahead = traffic.vehicles[4];
		ahead.reset(500, 36, 100, main.images[27], 1, 7);
		Vehicle behind = traffic.vehicles[5];
		behind.reset(400, 36, 300, main.images[27], 1, 7);
		Phone.set(traffic, "vehicleCount", Integer.valueOf(6));
		for (int i = 0; i < 6; i++) {
			traffic.vehicles[i].setVisible(true);
		}
		for (int i = 0; i < 100; i++) {
			traffic.updateVehicles(0);
		}
		assertTrue(avoiding.position > 6 * 96);
		assertEquals(0, avoiding.laneY);
		assertTrue(turning.position > 10 * 96);
		assertEquals(18, turning.laneY);
		assertEquals(0, east.speed);
		assertEquals(0, west.speed);
		assertEquals(5, east.getFrameCount());
		assertTrue(east.position < west.position);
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
