/*
 * Stand-in for the machine's OSGi container (not the real one): starts Apache Felix with Declarative
 * Services, EventAdmin and the Gogo shell, exports the stand-in API packages and the libraries that the
 * project's bundle imports from the system bundle, registers the stand-in services and starts the bundle.
 */
package host;

import com.ge.dspmicro.device.api.config.ICloudClient;
import com.ge.dspmicro.device.api.config.IConfigFileChangedListener;
import com.ge.dspmicro.device.api.config.IConfigurationsReadyCallback;
import com.ge.dspmicro.device.api.frameworkcomm.ICommandDispatcher;
import com.ge.dspmicro.device.api.techconsole.ITechconsole;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the host. Settings (system properties): predix.data.dir (the data folder), predix.home.dir (its
 * temp folder lies below), config.folders (comma-separated, relative to the data folder), cloud.url and
 * cloud.extra.url (upload URLs, file: URLs standing for the cloud), watchdog.active, host.bundles (folder of
 * the host's bundles, default target/host), bundle.jar (the project's bundle, default the jar in target).
 */
public final class Host {

	/** Packages the system bundle exports besides the JDK's and the framework's. **/
	static final String SYSTEM_PACKAGES_EXTRA = "com.ge.dspmicro.device.api.config,"
			+ "com.ge.dspmicro.device.api.frameworkcomm,com.ge.dspmicro.device.api.techconsole,"
			+ "com.ge.predixmachine.datamodel.commandcomm,com.ge.predixmachine.datamodel.gateway,"
			+ "org.osgi.service.event;version=1.4.1,org.apache.commons.fileupload;version=1.6.0,"
			+ "org.apache.tika;version=3.3.3,org.slf4j;version=2.0.17";

	private static final Logger LOG = LoggerFactory.getLogger(Host.class);

	private Host() {
	}

	/**
	 * Starts the framework with the host's bundles, the stand-in services and the project's bundle.
	 * @return the running framework
	 * @throws Exception if the framework or a bundle fails to start
	 */
	public static Framework start() throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, SYSTEM_PACKAGES_EXTRA);
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();

		List<Bundle> bundles = new ArrayList<>();
		for (File jar : jars(System.getProperty("host.bundles", "target/host"))) {
			bundles.add(context.installBundle(jar.toURI().toString()));
		}
		String bundleJar = System.getProperty("bundle.jar");
		File project = bundleJar == null ? jars("target").get(0) : new File(bundleJar);
		bundles.add(context.installBundle(project.toURI().toString()));
		for (Bundle bundle : bundles) {
			bundle.start();
		}

		String folders = System.getProperty("config.folders", "").trim();
		ICloudClient cloudClient = new CloudClient(folders.isEmpty() ? new ArrayList<String>()
				: Arrays.asList(folders.split("\\s*,\\s*")), url("cloud.url"), url("cloud.extra.url"));
		context.registerService(ICloudClient.class, cloudClient, null);
		context.registerService(ITechconsole.class, new Techconsole(Boolean.getBoolean("watchdog.active")), null);
		context.registerService(IConfigFileChangedListener.class,
				(folder, file, changeType) -> LOG.info("Config file changed: {}/{} {}", folder, file, changeType), null);
		context.registerService(IConfigurationsReadyCallback.class, new IConfigurationsReadyCallback() {
		}, null);
		EventAdmin eventAdmin = context.getService(context.getServiceReference(EventAdmin.class));
		String dataFolder = System.getProperty("predix.data.dir", System.getProperty("user.dir"));
		context.registerService(ICommandDispatcher.class,
				new CommandDispatcher(cloudClient, Paths.get(dataFolder), eventAdmin::postEvent), null);
		return framework;
	}

	/**
	 * Starts the host and waits until the framework stops.
	 * @param args not used
	 * @throws Exception if the start fails
	 */
	public static void main(String[] args) throws Exception {
		start().waitForStop(0);
	}

	private static List<File> jars(String folder) {
		File[] jars = new File(folder).listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null || jars.length == 0) {
			throw new IllegalStateException("No bundles in " + folder + ": run mvn package first");
		}
		Arrays.sort(jars);
		return Arrays.asList(jars);
	}

	private static URL url(String setting) throws MalformedURLException {
		String value = System.getProperty(setting);
		return value == null || value.isEmpty() ? null : new URL(value);
	}
}
