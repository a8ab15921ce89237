/*
 * Pauses and restarts the MIDlet through MicroEmulator's MIDletAccess. Afterwards exactly one
 * thread must be inside main's run method, and main.paused must be clear.
 */
package dk.fenrodor.midlets.speedster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import dk.fenrodor.midlets.test.Phone;

public class RestoreTest {
	@Test
	public void minimiseAndRestoreLeaveOneGameRunning() throws Exception {
		Play.start();
		MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
		access.pauseApp();
		access.startApp();
		// Waits 200 ms so any extra loop thread has started before the threads are counted.
		Thread.sleep(200);
		assertEquals(1, Play.gameLoops());
		assertFalse(main.paused);
	}
}
