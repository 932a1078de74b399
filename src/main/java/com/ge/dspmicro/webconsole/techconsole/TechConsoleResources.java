package com.ge.dspmicro.webconsole.techconsole;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Locale specific texts of the Tech Console, read from the bundle's message resources.
 */
public class TechConsoleResources {

	/** Base name of the message resources. **/
	private static final String BUNDLE_NAME = "com.ge.dspmicro.webconsole.techconsole.messages";

	/** The single instance. **/
	private static final TechConsoleResources INSTANCE = new TechConsoleResources();

	/** The message resources. **/
	private final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Returns the single instance.
	 * @return the resources
	 */
	public static TechConsoleResources getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the text under a key, formatted with the arguments.
	 * @param key key of the text
	 * @param args arguments for the placeholders {0}, {1}, ...
	 * @return the formatted text
	 */
	public String getString(String key, Object... args) {
		return MessageFormat.format(bundle.getString(key), args);
	}
}
