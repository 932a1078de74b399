/* Stand-in for the machine's cloud client service (not the real one): answers with its settings. */
package host;

import com.ge.dspmicro.device.api.config.ICloudClient;

import java.net.URL;
import java.util.List;

/**
 * Cloud client with fixed config folders and upload URLs.
 */
public class CloudClient implements ICloudClient {

	private final List<String> folders;
	private final URL url;
	private final URL extraUrl;

	/**
	 * @param folders the config folders, relative to the data folder
	 * @param url the main upload URL, or null
	 * @param extraUrl the extra upload URL, or null
	 */
	public CloudClient(List<String> folders, URL url, URL extraUrl) {
		this.folders = folders;
		this.url = url;
		this.extraUrl = extraUrl;
	}

	@Override
	public List<String> getFolders() {
		return folders;
	}

	@Override
	public URL getPredixCloudServiceUrl() {
		return url;
	}

	@Override
	public URL getExtraUploadServiceUrl() {
		return extraUrl;
	}
}
