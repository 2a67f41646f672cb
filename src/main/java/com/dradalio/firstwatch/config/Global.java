package com.dradalio.firstwatch.config;

/**
 * The flag is static, so it lasts only as long as the process.
 */
public class Global {
	/** Set when a watch was bound; the map screen reloads its watch list on resume. */
	public static boolean watchBound = false;
}
