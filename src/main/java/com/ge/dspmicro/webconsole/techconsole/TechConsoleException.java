package com.ge.dspmicro.webconsole.techconsole;

/**
 * Unchecked exception for failures of the Tech Console services.
 */
public class TechConsoleException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 * @param cause the cause, or null
	 */
	public TechConsoleException(String message, Throwable cause) {
		super(message, cause);
	}
}
