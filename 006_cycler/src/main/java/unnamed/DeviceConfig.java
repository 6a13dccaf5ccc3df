package unnamed;

/**
 * Device mode, set first by GameMidlet.old_init. Nothing in this game reads it back.
 */
public final class DeviceConfig {
	private static int mode = 0;

	public static void setMode(int m) {
		// The mode is only stored; nothing here reads it.
		mode = m;
	}
}
