/* Stand-in for the machine's config API (not the real one): the values this project uses. */
package com.ge.dspmicro.device.api.config;

/**
 * Kinds of change to a config file.
 */
public enum ConfigFileChangeType {
	ADDED, REPLACED, DELETED
}
