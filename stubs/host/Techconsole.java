/* Stand-in for the machine's tech console service (not the real one): keeps the console's state. */
package host;

import com.ge.dspmicro.device.api.techconsole.ITechconsole;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tech console whose console is enabled at start and whose watchdog state is a setting.
 */
public class Techconsole implements ITechconsole {

	private static final Logger LOG = LoggerFactory.getLogger(Techconsole.class);

	private volatile boolean consoleEnabled = true;
	private final boolean watchdogActive;

	/**
	 * @param watchdogActive the watchdog's state
	 */
	public Techconsole(boolean watchdogActive) {
		this.watchdogActive = watchdogActive;
	}

	@Override
	public boolean isConsoleEnabled() {
		return consoleEnabled;
	}

	@Override
	public void enableConsole(boolean restart) {
		LOG.info("Console enabled");
		consoleEnabled = true;
	}

	@Override
	public void disableConsole(boolean restart) {
		LOG.info("Console disabled");
		consoleEnabled = false;
	}

	@Override
	public boolean isWatchdogActive() {
		return watchdogActive;
	}
}
