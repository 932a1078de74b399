/* Stand-in for the machine's cloud client API (not the real one): the members this project calls. */
package com.ge.dspmicro.device.api.config;

import java.net.URL;
import java.util.List;

/**
 * The cloud client: its config folders and upload service URLs.
 */
public interface ICloudClient {

	/** @return the config folders, relative to the data folder */
	List<String> getFolders();

	/** @return the main upload service URL, or null */
	URL getPredixCloudServiceUrl();

	/** @return the extra upload service URL, or null */
	URL getExtraUploadServiceUrl();
}
