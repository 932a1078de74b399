/*
 * Stand-in for the machine's command dispatcher and its "Machine" command handler (not the real ones):
 * "uploadconfig" copies the config folders into the folders of the file: upload URLs; "restart" is only
 * logged, as restarting the container is the host's part.
 */
package host;

import com.ge.dspmicro.device.api.config.ICloudClient;
import com.ge.dspmicro.device.api.frameworkcomm.ICommandDispatcher;
import com.ge.predixmachine.datamodel.commandcomm.CommandStatus;
import com.ge.predixmachine.datamodel.commandcomm.EdgeCommand;
import com.ge.predixmachine.datamodel.gateway.TaskStatus;

import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles each command on a thread of its own, then posts its {@link CommandStatus} under the property
 * "status" on the COMMAND_STATUS topic.
 */
public class CommandDispatcher implements ICommandDispatcher {

	/** Topic of the command status events. **/
	public static final String TOPIC = "com/ge/dspmicro/device/api/frameworkcomm/ICommandDispatcher/COMMAND_STATUS";

	private static final Logger LOG = LoggerFactory.getLogger(CommandDispatcher.class);

	private final ICloudClient cloudClient;
	private final Path dataFolder;
	private final Consumer<Event> post;

	/**
	 * @param cloudClient gives the config folders and upload URLs
	 * @param dataFolder the folder the config folders are relative to
	 * @param post posts the status events (EventAdmin)
	 */
	public CommandDispatcher(ICloudClient cloudClient, Path dataFolder, Consumer<Event> post) {
		this.cloudClient = cloudClient;
		this.dataFolder = dataFolder;
		this.post = post;
	}

	@Override
	public void dispatchCommand(EdgeCommand command) {
		new Thread(() -> post.accept(new Event(TOPIC, Collections.singletonMap("status", handle(command)))),
				command.getId()).start();
	}

	private CommandStatus handle(EdgeCommand command) {
		CommandStatus.Builder status = CommandStatus.newBuilder().setTaskId(command.getId()).setStatus(TaskStatus.SUCCESS);
		if (!"Machine".equals(command.getCommandHandlerType())) {
			return status.setStatus(TaskStatus.FAILURE).setStatusMessage("No handler " + command.getCommandHandlerType()).build();
		} else if ("restart".equals(command.getCommand())) {
			LOG.info("Container restart requested by {}", command.getId());
			return status.build();
		} else if (!"uploadconfig".equals(command.getCommand())) {
			return status.setStatus(TaskStatus.FAILURE).setStatusMessage("Unknown command " + command.getCommand()).build();
		}
		try {
			for (URL url : Arrays.asList(cloudClient.getPredixCloudServiceUrl(), cloudClient.getExtraUploadServiceUrl())) {
				if (url != null) {
					upload(url);
				}
			}
			return status.build();
		} catch (IOException e) {
			LOG.warn("Upload of the config folders failed", e);
			return status.setStatus(TaskStatus.FAILURE).setStatusMessage(e.toString()).build();
		}
	}

	private void upload(URL url) throws IOException {
		if (!"file".equals(url.getProtocol())) {
			throw new IOException("Not a file: URL: " + url);
		}
		for (String folder : cloudClient.getFolders()) {
			Path source = dataFolder.resolve(folder);
			if (!Files.isDirectory(source)) {
				continue;
			}
			Path target = Files.createDirectories(Paths.get(url.getPath()).resolve(folder));
			try (DirectoryStream<Path> files = Files.newDirectoryStream(source)) {
				for (Path file : files) {
					if (Files.isRegularFile(file)) {
						Files.copy(file, target.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		LOG.info("Config folders uploaded to {}", url);
	}
}
