/*
 * Builds the service directly, without a framework, before each test. join points the static
 * ROOT_FOLDER at the test's folder, binds a cloud client, the techconsole field and a command
 * dispatcher whose statuses pass the release latch before reaching handleEvent, adds a listener
 * recording changes and activates the component. Tests needing other cloud settings, another
 * console or a held-back status call join again, which builds a fresh manager. The home folder is
 * set once for the class, before any manager is built.
 */
package com.ge.dspmicro.webconsole.techconsole;

import static org.junit.jupiter.api.Assertions.*;

import com.ge.dspmicro.device.api.config.ICloudClient;
import com.ge.dspmicro.device.api.techconsole.ITechconsole;
import com.ge.predixmachine.datamodel.commandcomm.CommandStatus;
import com.ge.predixmachine.datamodel.gateway.TaskStatus;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.event.Event;

import host.CloudClient;
import host.CommandDispatcher;
import host.Techconsole;

/**
 * The rules the service's operations rest on, with the component joined to the stand-ins as the host
 * joins it.
 */
class TechConsoleConfigManagerTest {

	@TempDir
	static Path home;
	@TempDir
	Path root;
	TechConsoleConfigManager manager;
	final List<String> changes = new ArrayList<>();
	/** The tech console and the latch that holds the statuses back, as {@link #join} joins them. **/
	ITechconsole techconsole = new Techconsole(false);
	/**
	 * A count of zero lets statuses pass at once. The dispatcher lambda reads this field each time
	 * a status is posted, so replacing it takes effect for later pushes.
	 */
	CountDownLatch release = new CountDownLatch(0);
	/**
	 * Runs a push in the background while the test tries a second one.
	 */
	final ExecutorService executor = Executors.newSingleThreadExecutor();

	@BeforeAll
	static void home() {
		System.setProperty("predix.home.dir", home.toString());
	}

	@BeforeEach
	void join() throws Exception {
		join(new CloudClient(Arrays.asList("configs"), new URL("file:" + root.resolve("cloud")), null));
	}

	@AfterEach
	void stop() {
		executor.shutdownNow();
	}

	void join(ICloudClient cloudClient) {
		// ROOT_FOLDER is static, so each join resets it to this test's root before the manager is
		// built and activated.
		TechConsoleConfigManager.ROOT_FOLDER = root.toString();
		manager = new TechConsoleConfigManager();
		manager.setCloudClient(cloudClient);
		manager.setTechconsole(techconsole);
		// Each command runs on its own dispatcher thread. Its post waits on the current latch and
		// then hands the event to this manager's handleEvent. An interrupted wait drops the
		// status.
		manager.setCommandDispatcher(new CommandDispatcher(cloudClient, root, event -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				return;
			}
			manager.handleEvent(event);
		}));
		manager.addConfigFileChangedListener((folder, file, type) -> changes.add(file + " " + type));
		// Activated last, once every binding and the listener are in place.
		manager.activate(null);
	}

	FileItem item(String name, byte[] content) throws Exception {
		DiskFileItem item = new DiskFileItem("file", "text/plain", false, name, 1024, root.toFile());
		item.getOutputStream().write(content);
		item.getOutputStream().close();
		return item;
	}

	@Test
	void foldersNotListedAndNamesLeavingTheFolderAreRefused() throws Exception {
		FileItem text = item("a.txt", "a".getBytes(StandardCharsets.UTF_8));
		assertEquals("Folder other is not a configured config folder.",
				assertThrows(TechConsoleException.class, () -> manager.getFilesInFolder("other")).getMessage());
		assertEquals("Folder other is not a configured config folder.",
				assertThrows(FileConfigException.class, () -> manager.uploadFile("other", "a.txt", text)).getMessage());
		assertEquals("Could not delete file a.txt: folder other is not a configured config folder.",
				assertThrows(FileConfigException.class, () -> manager.deleteFile("other", "a.txt")).getMessage());
		// "../a.txt" and "." are refused on upload as invalid names and on delete as not found.
		for (String name : Arrays.asList("../a.txt", ".")) {
			assertEquals("Could not upload file " + name + ": Invalid file name",
					assertThrows(FileConfigException.class, () -> manager.uploadFile("configs", name, text)).getMessage());
			assertEquals("File " + name + " was not found.",
					assertThrows(FileConfigException.class, () -> manager.deleteFile("configs", name)).getMessage());
		}
		// No refused call may create anything: neither a.txt beside root nor the configs folder.
		assertFalse(Files.exists(root.resolve("a.txt")));
		assertFalse(Files.exists(root.resolve("configs")));
	}

	@Test
	void shortNamesAndNamesResolvingInsideTheFolderAreUploaded() throws Exception {
		// A two-letter name is accepted, and x/../c.xml is stored as c.xml because it resolves
		// inside configs; the first upload also creates configs.
		assertEquals("ab", manager.uploadFile("configs", "ab", item("ab", "a".getBytes(StandardCharsets.UTF_8))).getFileName());
		manager.uploadFile("configs", "x/../c.xml", item("c.xml", "<c/>".getBytes(StandardCharsets.UTF_8)));
		String[] names = root.resolve("configs").toFile().list();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"ab", "c.xml"}, names);
	}

	@Test
	void contentNeitherTextNorXmlIsRefusedAndLeavesNothing() throws Exception {
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
		// The name ends in .txt, yet the refusal names image/png, so the type is expected to come
		// from the content, not the name.
		FileConfigException refused = assertThrows(FileConfigException.class,
				() -> manager.uploadFile("configs", "image.txt", item("image.txt", png)));
		assertEquals("File image.txt has the unsupported content type image/png.", refused.getMessage());
		assertEquals("image.txt", refused.getFileName());
		assertFalse(Files.exists(root.resolve("configs/image.txt")));
		// The temporary folder must be empty afterwards, so a refused upload leaves no copy
		// behind, and no change is reported.
		assertArrayEquals(new String[0], new File(TechConsoleConfigManager.TMP_FOLDER).list());
		assertEquals(Collections.emptyList(), changes);
	}

	@Test
	void deleteOfAMissingFileIsRefused() {
		assertEquals("File gone.txt was not found.",
				assertThrows(FileConfigException.class, () -> manager.deleteFile("configs", "gone.txt")).getMessage());
		assertEquals(Collections.emptyList(), changes);
	}

	@Test
	void pushIsRefusedWithoutFoldersOrUrls() throws Exception {
		// An empty folder list gives one message, a missing main URL another; each join builds a
		// new manager.
		join(new CloudClient(Collections.<String>emptyList(), new URL("file:/tmp"), null));
		assertEquals("No config folders are configured to push.",
				assertThrows(TechConsoleException.class, manager::pushConfigFoldersToCloud).getMessage());
		join(new CloudClient(Arrays.asList("configs"), null, null));
		assertEquals("No cloud upload service URL is configured.",
				assertThrows(TechConsoleException.class, manager::pushConfigFoldersToCloud).getMessage());
	}

	@Test
	void pushCarriesTheMessageOfAFailedCommand() throws Exception {
		Files.createDirectories(root.resolve("configs"));
		// The dispatcher fails the upload for an http URL with an IOException, and the push's
		// message is expected to carry that status message after its own prefix.
		join(new CloudClient(Arrays.asList("configs"), new URL("http://localhost/upload"), null));
		assertEquals("Error pushing the config folders: java.io.IOException: Not a file: URL: http://localhost/upload",
				assertThrows(TechConsoleException.class, manager::pushConfigFoldersToCloud).getMessage());
	}

	@Test
	void pushIsRefusedOnlyWhileAnotherRuns() throws Exception {
		// A count of one holds back the first push's status, so that push stays running through
		// the 300 ms pause while the second is refused; countDown then lets it finish.
		release = new CountDownLatch(1);
		URL url = new URL("file:" + root.resolve("cloud"));
		join(new CloudClient(Arrays.asList("configs"), url, null));
		Future<String> first = executor.submit(manager::pushConfigFoldersToCloud);
		Thread.sleep(300);
		assertEquals("A push of the config folders is already running.",
				assertThrows(TechConsoleException.class, manager::pushConfigFoldersToCloud).getMessage());
		release.countDown();
		assertEquals("Pushed the config folders to " + url + ".", first.get());
		// A dispatch that throws ends that push; a status given before the wait begins ends the next.
		boolean[] refuse = {true};
		// The flag makes only the first dispatch throw. The next dispatch calls handleEvent before
		// dispatchCommand returns, and the timeout checks that this push still ends.
		manager.setCommandDispatcher(command -> {
			if (refuse[0]) {
				refuse[0] = false;
				throw new IllegalStateException("refused");
			}
			manager.handleEvent(new Event(CommandDispatcher.TOPIC, Collections.singletonMap("status",
					CommandStatus.newBuilder().setTaskId(command.getId()).setStatus(TaskStatus.SUCCESS).build())));
		});
		// The dispatcher's exception reaches the caller with its own message.
		assertEquals("refused", assertThrows(RuntimeException.class, manager::pushConfigFoldersToCloud).getMessage());
		assertEquals("Pushed the config folders to " + url + ".",
				assertTimeoutPreemptively(Duration.ofSeconds(10), manager::pushConfigFoldersToCloud));
	}

	@Test
	void pushNamesBothUrls() throws Exception {
		URL url = new URL("file:" + root.resolve("cloud"));
		URL extra = new URL("file:" + root.resolve("extra"));
		Files.createDirectories(root.resolve("configs"));
		Files.write(root.resolve("configs/a.txt"), "a".getBytes(StandardCharsets.UTF_8));
		join(new CloudClient(Arrays.asList("configs"), url, extra));
		// With both URLs set, the message names both, joined by "and", and the extra URL gets its
		// own copy of the folders.
		assertEquals("Pushed the config folders to " + url + " and " + extra + ".", manager.pushConfigFoldersToCloud());
		assertTrue(Files.exists(root.resolve("extra/configs/a.txt")));
	}

	@Test
	void turningTheConsoleToItsStateCallsNothing() throws Exception {
		List<String> calls = new ArrayList<>();
		// The overrides record any enable or disable call instead of making it.
		techconsole = new Techconsole(false) {
			@Override
			public void enableConsole(boolean restart) {
				calls.add("enable");
			}

			@Override
			public void disableConsole(boolean restart) {
				calls.add("disable");
			}
		};
		// The new console is bound only through join, so the manager is rebuilt after the field is
		// replaced.
		join(new CloudClient(Arrays.asList("configs"), null, null));
		// Expected to return true while calling neither method, as the console already has the
		// requested state.
		assertTrue(manager.setWebconsoleDisabled(false));
		assertEquals(Collections.emptyList(), calls);
	}
}
