/*
 * Prints messages to standard error with a "[1] " prefix, but only when setLogLevel has set 1 or
 * lower; at the default 2 nothing prints.
 */
package unnamed;

/**
 * 日志
 */
public final class Logger {
	private static int logLevel = 2;

	/**
	 * 设置日志级别
	 * 
	 * @param level
	 */
	public static void setLogLevel(int level) {
		logLevel = level;
	}

	/**
	 * 记录日志
	 * 
	 * @param str
	 */
	public static void log(String str) {
		if (logLevel <= 1) {
			int level = 1;

			if (str == null) {
				str = "";
			}

			System.err.print('[');
			System.err.print(level);
			System.err.print("] ");

			System.err.println(str);
		}
	}

}
