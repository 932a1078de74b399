/* Stand-in for the machine's config API (not the real one): the members this project calls. */
package com.ge.dspmicro.device.api.config;

/**
 * Told of each change made to a local config file.
 */
public interface IConfigFileChangedListener {

	/**
	 * @param folder the config folder
	 * @param file the file name
	 * @param changeType what changed
	 */
	void configFileChanged(String folder, String file, ConfigFileChangeType changeType);
}
