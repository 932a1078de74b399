package com.ge.dspmicro.webconsole.techconsole;

import org.slf4j.Logger;

/**
 * Creates the Tech Console exceptions with their messages from {@link TechConsoleResources} and logs them.
 */
public final class TechConsoleUtil {

	private TechConsoleUtil() {
	}

	/**
	 * Creates a {@link TechConsoleException} and logs it as an error.
	 * @param logger logger to log the error on
	 * @param key key of the message
	 * @param cause the cause, or null
	 * @param args arguments of the message
	 * @return the exception, for the caller to throw
	 */
	public static TechConsoleException createException(Logger logger, String key, Throwable cause, Object... args) {
		String message = TechConsoleResources.getInstance().getString(key, args);
		logger.error(message, cause);
		return new TechConsoleException(message, cause);
	}

	/**
	 * Creates a {@link FileConfigException} and logs it as an error.
	 * @param logger logger to log the error on
	 * @param fileName name of the file the exception is about
	 * @param key key of the message
	 * @param cause the cause, or null
	 * @param args arguments of the message
	 * @return the exception, for the caller to throw
	 */
	public static FileConfigException createFileConfigException(Logger logger, String fileName, String key,
			Throwable cause, Object... args) {
		String message = TechConsoleResources.getInstance().getString(key, args);
		logger.error(message, cause);
		return new FileConfigException(fileName, message, cause);
	}
}
