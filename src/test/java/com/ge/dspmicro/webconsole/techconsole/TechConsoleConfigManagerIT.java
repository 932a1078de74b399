/*
 * Starts one framework for all tests, with a temporary data folder set through system properties,
 * then drives the service registered under ITechConsoleConfigManager's name by reflection through
 * call. Setup writes a.xml, a hidden file and a subfolder under configs. It also registers a
 * config file listener and an EventHandler on the command status topic, and what they receive goes
 * into the shared lists changes and statuses for the tests to check. All tests share one framework
 * and one data folder, so files written by one test stay for the others, and stop ends the
 * framework after the last test.
 */
package com.ge.dspmicro.webconsole.techconsole;

import static org.junit.jupiter.api.Assertions.*;

import com.ge.dspmicro.device.api.config.IConfigFileChangedListener;
import com.ge.dspmicro.device.api.config.IConfigurationsReadyCallback;
import com.ge.dspmicro.device.api.techconsole.ITechconsole;
import com.ge.predixmachine.datamodel.commandcomm.CommandStatus;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

import host.CommandDispatcher;
import host.Host;

/**
 * One test per operation of the service, through the packaged bundle running in its host. The service's
 * classes are the bundle's own, so it is called by reflection, as through the registry from another bundle.
 */
class TechConsoleConfigManagerIT {

	@TempDir
	static Path dir;
	static Framework framework;
	static BundleContext context;
	static ServiceReference<?> reference;
	static Object manager;
	/**
	 * Filled on framework threads by the registered listener and handler while tests read them,
	 * hence copy-on-write lists; an entry of changes looks like "later/b.txt ADDED".
	 */
	static final List<String> changes = new CopyOnWriteArrayList<>();
	static final List<CommandStatus> statuses = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		// configs gets one four-byte file, a hidden file and a subfolder, so the listing test can
		// check that only a.xml comes back; the folder later is not created here.
		Files.createDirectories(dir.resolve("data/configs/sub"));
		Files.write(dir.resolve("data/configs/a.xml"), "<a/>".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("data/configs/.hidden"), "x".getBytes(StandardCharsets.UTF_8));
		// These settings must be in place before Host.start, which reads them when it builds the
		// cloud client, the console and the dispatcher: two config folders, a file: URL whose path
		// receives the pushed copies, and watchdog.active set to true, which getMbsaStatus should
		// report.
		System.setProperty("predix.data.dir", dir.resolve("data").toString());
		System.setProperty("predix.home.dir", dir.toString());
		System.setProperty("config.folders", "configs,later");
		System.setProperty("cloud.url", "file:" + dir.resolve("cloud"));
		System.setProperty("watchdog.active", "true");
		// Keeps the Gogo shell from reading the console and from shutting the framework down.
		System.setProperty("gosh.args", "--nointeractive --noshutdown");
		framework = Host.start();
		context = framework.getBundleContext();
		// Joins the host's own logging listener and records each change as folder/file type.
		context.registerService(IConfigFileChangedListener.class, (folder, file, type) -> changes.add(folder + "/" + file + " " + type), null);
		// The topic property limits this handler to command status events; it keeps the event's
		// status property.
		context.registerService(EventHandler.class, event -> statuses.add((CommandStatus) event.getProperty("status")),
				new Hashtable<>(Collections.singletonMap(EventConstants.EVENT_TOPIC, CommandDispatcher.TOPIC)));
		// Not filtered by class: the test sees its own copy of the bundle's classes.
		reference = context.getAllServiceReferences(ITechConsoleConfigManager.class.getName(), null)[0];
		// Held as Object and used only through call, because a cast to the test's
		// ITechConsoleConfigManager would fail across the two class loaders.
		manager = context.getService(reference);
	}

	@AfterAll
	static void stop() throws Exception {
		framework.stop();
		// Waits at most ten seconds for the framework to finish stopping.
		framework.waitForStop(10000);
	}

	/**
	 * Takes the first public method with a matching name and argument count, ignoring parameter
	 * types. It unwraps InvocationTargetException, so a test sees the service's own exception and
	 * message, e.g. the refusal from getFilesInFolder("other").
	 */
	static Object call(Object target, String method, Object... args) throws Throwable {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	static FileItem item(String name, String content) throws Exception {
		// With a threshold of 1024 bytes the small test contents stay in memory; closing the
		// stream completes the item before it is uploaded.
		DiskFileItem item = new DiskFileItem("file", "text/plain", false, name, 1024, dir.toFile());
		item.getOutputStream().write(content.getBytes(StandardCharsets.UTF_8));
		item.getOutputStream().close();
		return item;
	}

	@Test
	void start_activatesTheComponentWithItsServices() throws Throwable {
		Bundle bundle = reference.getBundle();
		assertEquals("com.ge.dspmicro.webconsole.techconsole", bundle.getSymbolicName());
		assertEquals(Bundle.ACTIVE, bundle.getState());
		// The reference must list both interfaces in this order and subscribe to the command
		// status topic.
		assertEquals(Arrays.asList(ITechConsoleConfigManager.class.getName(), EventHandler.class.getName()),
				Arrays.asList((String[]) reference.getProperty("objectClass")));
		assertEquals(CommandDispatcher.TOPIC, reference.getProperty("event.topics"));
		// Confirms that the service's interface is a different Class from the test's copy.
		assertNotSame(ITechConsoleConfigManager.class, manager.getClass().getInterfaces()[0]);
	}

	@Test
	void listsTheFolders() throws Throwable {
		// The order follows config.folders.
		assertEquals(Arrays.asList("configs", "later"), call(manager, "getFolders"));
	}

	@Test
	void listsThePlainVisibleFilesOfAFolder() throws Throwable {
		List<?> files = (List<?>) call(manager, "getFilesInFolder", "configs");
		assertEquals(1, files.size());
		assertEquals("a.xml", call(files.get(0), "getFileName"));
		// "<a/>" is four bytes in UTF-8.
		assertEquals(4L, call(files.get(0), "getBytes"));
		assertEquals(new File(dir.toFile(), "data/configs/a.xml").lastModified(), call(files.get(0), "getTimestamp"));
		assertEquals(Collections.emptyList(), call(manager, "getFilesInFolder", "later"));
		// Caught as RuntimeException because the bundle's exception class is not the test's.
		Throwable refused = assertThrows(RuntimeException.class, () -> call(manager, "getFilesInFolder", "other"));
		assertEquals("Folder other is not a configured config folder.", refused.getMessage());
	}

	@Test
	void uploadsTextAndXmlFiles() throws Throwable {
		// The first upload creates data/later and is expected as ADDED, the second to the same
		// name as REPLACED, after which the file holds the second content.
		assertEquals("b.txt", call(call(manager, "uploadFile", "later", "b.txt", item("b.txt", "hello")), "getFileName"));
		call(manager, "uploadFile", "later", "b.txt", item("b.txt", "<b>hello</b>"));
		assertEquals("<b>hello</b>", new String(Files.readAllBytes(dir.resolve("data/later/b.txt")), StandardCharsets.UTF_8));
		assertTrue(changes.containsAll(Arrays.asList("later/b.txt ADDED", "later/b.txt REPLACED")), changes.toString());
	}

	@Test
	void deletesAFile() throws Throwable {
		// Created here as well, in case this test runs before any upload has made the folder.
		Files.createDirectories(dir.resolve("data/later"));
		Files.write(dir.resolve("data/later/c.txt"), "abc".getBytes(StandardCharsets.UTF_8));
		// The returned details describe the file before deletion: three bytes for "abc".
		Object deleted = call(manager, "deleteFile", "later", "c.txt");
		assertEquals("c.txt", call(deleted, "getFileName"));
		assertEquals(3L, call(deleted, "getBytes"));
		assertFalse(Files.exists(dir.resolve("data/later/c.txt")));
		assertTrue(changes.contains("later/c.txt DELETED"), changes.toString());
	}

	@Test
	void turnsTheConsoleOffAndOn() throws Throwable {
		// The host's ITechconsole, read directly to see that the setting reaches it.
		ITechconsole techconsole = context.getService(context.getServiceReference(ITechconsole.class));
		assertEquals(true, call(manager, "setWebconsoleDisabled", true));
		assertFalse(techconsole.isConsoleEnabled());
		assertEquals(true, call(manager, "getWebconsoleDisabled"));
		call(manager, "setWebconsoleDisabled", false);
		assertTrue(techconsole.isConsoleEnabled());
		assertEquals(false, call(manager, "getWebconsoleDisabled"));
	}

	@Test
	void readsTheWatchdogStatus() throws Throwable {
		assertEquals(true, call(manager, "getMbsaStatus"));
	}

	@Test
	void pushesTheConfigFoldersToTheCloud() throws Throwable {
		String url = System.getProperty("cloud.url");
		// The dispatcher copies each configured folder into the path of the file: URL, so a.xml
		// appears under cloud/configs.
		assertEquals("Pushed the config folders to " + url + ".", call(manager, "pushConfigFoldersToCloud"));
		assertEquals("<a/>", new String(Files.readAllBytes(dir.resolve("cloud/configs/a.xml")), StandardCharsets.UTF_8));
	}

	@Test
	void restartGoesThroughTheDispatcher() throws Throwable {
		// The restart status arrives later, on a dispatcher thread.
		assertEquals(false, call(manager, "restartContainer"));
		Predicate<CommandStatus> restart = status -> status.getTaskId().startsWith("machineRestart-");
		// EventAdmin hands the status to this handler apart from the component's.
		for (int i = 0; i < 50 && statuses.stream().noneMatch(restart); i++) {
			Thread.sleep(100);
		}
		assertTrue(statuses.stream().anyMatch(restart), statuses.toString());
	}

	@Test
	void givesTheCloudUrls() throws Throwable {
		assertEquals(System.getProperty("cloud.url"), call(manager, "getPredixCloudServiceUrl").toString());
		// cloud.extra.url is never set, so the host passes null.
		assertNull(call(manager, "getExtraUploadServiceUrl"));
	}

	@Test
	void givesTheBoundReadyCallback() throws Throwable {
		IConfigurationsReadyCallback callback = context.getService(context.getServiceReference(IConfigurationsReadyCallback.class));
		// Must be the very instance the host registered, not a copy.
		assertSame(callback, call(manager, "getConfigReadyCallback"));
		assertEquals(true, call(manager, "isConfigReadyCallbackSet"));
	}
}
