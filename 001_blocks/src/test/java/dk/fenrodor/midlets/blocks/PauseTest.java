/*
 * Pausing the MIDlet must stop the falling piece, and resuming must start it again. After the
 * resume only one game loop may run, so resuming does not start a second one.
 */
package dk.fenrodor.midlets.blocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import dk.fenrodor.midlets.test.Phone;

public class PauseTest {
	@Test
	public void minimisingPausesAndRestoringResumesPlay() throws Exception {
		Play.game();
		MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
		access.pauseApp();
		// The short wait lets a step already under way finish before the position is read, so the
		// later comparison sees only what happens while paused.
		Thread.sleep(100);
		final int y = Piece.y;
		Thread.sleep(800);
		assertEquals(y, Piece.y);
		access.startApp();
		Phone.until("falling again", 2, () -> Piece.y != y);
		assertEquals(1, Play.gameLoops());
	}
}
