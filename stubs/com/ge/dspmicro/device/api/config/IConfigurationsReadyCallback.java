/* Stand-in for the machine's config API (not the real one): this project calls nothing on it. */
package com.ge.dspmicro.device.api.config;

/**
 * Callback invoked when the configurations are ready.
 */
public interface IConfigurationsReadyCallback {
}
