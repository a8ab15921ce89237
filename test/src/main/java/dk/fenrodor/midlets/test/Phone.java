package dk.fenrodor.midlets.test;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the MIDlet in MicroEmulator's headless mode, started from its class name as the README's
 * start command does, and presses its keys the way the emulator hands them on.
 */
public class Phone {
	public static MIDlet midlet;

	public static void start(Class<? extends MIDlet> midletClass) {
		Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "128", "128", midletClass.getName()});
		midlet = MIDletBridge.getCurrentMIDlet();
	}

	public static Object screen() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits up to the given seconds for the shown screen to be of the given class. */
	public static <T> T await(Class<T> type, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			Object s = screen();
			if (type.isInstance(s)) {
				return type.cast(s);
			}
			Thread.sleep(20);
		}
		fail(type.getSimpleName() + " not shown, " + screen() + " is");
		return null;
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	/** Waits up to the given seconds for check to hold. */
	public static void until(String what, int seconds, Check check) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("never " + what);
			}
			Thread.sleep(20);
		}
	}

	public static void down(Canvas c, int gameAction) throws Exception {
		key(c, "keyPressed", c.getKeyCode(gameAction));
	}

	public static void up(Canvas c, int gameAction) throws Exception {
		key(c, "keyReleased", c.getKeyCode(gameAction));
	}

	/** Presses and releases a key, with a frame or two between. */
	public static void press(Canvas c, int gameAction) throws Exception {
		down(c, gameAction);
		Thread.sleep(80);
		up(c, gameAction);
		Thread.sleep(80);
	}

	private static void key(Canvas c, String method, int keyCode) throws Exception {
		Method m = Canvas.class.getDeclaredMethod(method, int.class);
		m.setAccessible(true);
		m.invoke(c, keyCode);
	}

	public static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					throw e;
				}
			}
		}
	}

	/** Counts the threads running the game loop, the run method of loop. */
	public static int gameLoops(Class<?> loop) {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(loop.getName()) && e.getMethodName().equals("run")) {
					n++;
				}
			}
		}
		return n;
	}
}
