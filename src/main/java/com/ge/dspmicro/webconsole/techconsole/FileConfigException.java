package com.ge.dspmicro.webconsole.techconsole;

/**
 * Thrown when a config file cannot be uploaded or deleted.
 */
public class FileConfigException extends TechConsoleException {

	private static final long serialVersionUID = 1L;

	/** Name of the file the exception is about. **/
	private final String fileName;

	/**
	 * @param fileName name of the file the exception is about
	 * @param message the message
	 * @param cause the cause, or null
	 */
	public FileConfigException(String fileName, String message, Throwable cause) {
		super(message, cause);
		this.fileName = fileName;
	}

	/**
	 * @return name of the file the exception is about
	 */
	public String getFileName() {
		return fileName;
	}
}
