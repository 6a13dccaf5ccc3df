package unnamed;

/**
 * 日志
 */
public final class Platform {
	/**
	 * Level 2 applies until init() sets another one.
	 */
	private static int logLevel = 2;

	/**
	 * 设置日志级别
	 * 
	 * @param level
	 */
	public static void init(int level) {
		logLevel = level;
	}
}
