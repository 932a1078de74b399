/* Stand-in for the machine's tech console API (not the real one): the members this project calls. */
package com.ge.dspmicro.device.api.techconsole;

/**
 * The machine's tech console.
 */
public interface ITechconsole {

	/** @return true if the console is enabled */
	boolean isConsoleEnabled();

	/** @param restart whether to restart */
	void enableConsole(boolean restart);

	/** @param restart whether to restart */
	void disableConsole(boolean restart);

	/** @return true if the watchdog is active */
	boolean isWatchdogActive();
}
