package harness;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/*
 * Test helper shared by the parts' tests: runs MIDlets in MicroEmulator's headless context, at the
 * part's screen size and with the record stores in memory, and hands keys to the current canvas.
 */
public final class Emu {

	private static boolean booted;

	private Emu() {
	}

	/* Boots the headless emulator once per test JVM. */
	public static synchronized void boot(int width, int height) throws Exception {
		if (booted) {
			return;
		}
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		Common common = (Common) f.get(new Headless());
		common.initParams(new java.util.ArrayList(Arrays.asList("--rms", "memory", "--resizableDevice",
				String.valueOf(width), String.valueOf(height))),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		booted = true;
	}

	/* Builds a MIDlet of the given class in a fresh MIDlet context, as the emulator does. */
	public static MIDlet create(Class midletClass) throws Exception {
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
		MIDlet midlet = (MIDlet) midletClass.newInstance();
		MIDletBridge.setCurrentMIDlet(midlet);
		return midlet;
	}

	/* Builds and starts a MIDlet through the emulator's lifecycle call. */
	public static MIDlet start(Class midletClass) throws Exception {
		MIDlet midlet = create(midletClass);
		access(midlet).startApp();
		return midlet;
	}

	public static MIDletAccess access(MIDlet midlet) {
		return MIDletBridge.getMIDletAccess(midlet);
	}

	public static DisplayAccess display() {
		return access(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/* Presses and releases a key on the current displayable. */
	public static void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
	}

	/* The field declared on c or on the nearest superclass that has it, made accessible. */
	public static Field field(Class c, String name) throws Exception {
		for (Class k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/* Reads the field name of o, or the static field when o is a Class. */
	public static Object get(Object o, String name) throws Exception {
		return o instanceof Class ? field((Class) o, name).get(null) : field(o.getClass(), name).get(o);
	}

	/* Writes the field name of o, or the static field when o is a Class. */
	public static void set(Object o, String name, Object value) throws Exception {
		if (o instanceof Class) {
			field((Class) o, name).set(null, value);
		} else {
			field(o.getClass(), name).set(o, value);
		}
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	/* Waits up to ms milliseconds for the check to hold; returns whether it did. */
	public static boolean waitFor(Check check, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(5);
		}
		return true;
	}
}
