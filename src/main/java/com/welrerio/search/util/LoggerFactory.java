package com.welrerio.search.util;

/**
 * Holds the logger shared by the search module, writing to the system console
 * by default.
 *
 */
public class LoggerFactory {
	/**
	 * Shared and replaceable at runtime; every caller reads this field when it logs.
	 */
	public static Logger logger = new SystemOutLogger();

	public static void setLogger(Logger arg) {
		logger = arg;
	}
}
