/*
 * Pausing and resuming at once after launch must leave a single game loop running, with
 * main.paused still set, so the game waits for the player after a restore.
 */
package dk.fenrodor.midlets.jetski;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import dk.fenrodor.midlets.test.Phone;

public class RestoreTest {
	@Test
	public void minimiseAndRestoreLeaveOneGameRunningPaused() throws Exception {
		Play.start();
		MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
		access.pauseApp();
		access.startApp();
		Thread.sleep(200);
		assertEquals(1, Play.gameLoops());
		assertTrue(main.paused);
	}
}
