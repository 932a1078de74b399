package com.ge.dspmicro.webconsole.techconsole;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Reference;

import com.ge.dspmicro.device.api.config.ConfigFileChangeType;
import com.ge.dspmicro.device.api.config.ICloudClient;
import com.ge.dspmicro.device.api.config.IConfigFileChangedListener;
import com.ge.dspmicro.device.api.config.IConfigurationsReadyCallback;
import com.ge.dspmicro.device.api.frameworkcomm.ICommandDispatcher;
import com.ge.dspmicro.device.api.techconsole.ITechconsole;
import com.ge.dspmicro.webconsole.techconsole.model.FileInfo;
import com.ge.predixmachine.datamodel.commandcomm.CommandStatus;
import com.ge.predixmachine.datamodel.commandcomm.EdgeCommand;
import com.ge.predixmachine.datamodel.gateway.TaskStatus;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;
import org.apache.tika.Tika;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service layer for listing, uploading and deleting config files on the Predix Machine
 */
@Component( name = TechConsoleConfigManager.SERVICE_PID, provide = {ITechConsoleConfigManager.class, EventHandler.class }, properties = "event.topics=com/ge/dspmicro/device/api/frameworkcomm/ICommandDispatcher/COMMAND_STATUS" )
public class TechConsoleConfigManager implements ITechConsoleConfigManager, EventHandler {
    
    /** Prefix for "uploadconfig" command id. **/
	private static final String PUSH_CONFIG_CMD_PREFIX = "pushConfig-";
	
	/** Prefix for "restart" command id. **/
	private static final String RESTART_CMD_PREFIX = "machineRestart-";
	
	/** Command for restarting the Predix Machine container. **/
	private static final String RESTART_COMMAND = "restart";

	/** Command for making the cloud client upload all configs to the cloud. **/
	private static final String UPLOAD_COMMAND = "uploadconfig";
    /** Command handler for machine specific functions. **/
    private static final String MACHINE_HANDLER_TYPE = "Machine";

    /** Root folder for all config folders. **/
    static String ROOT_FOLDER = System.getProperty("predix.data.dir") == null ? System.getProperty("user.dir"): System.getProperty("predix.data.dir");
	
	/** Service PID for the Tech Console config manager. **/
	protected static final String SERVICE_PID = "com.ge.dspmicro.webconsole.techconsole";

	/** Allowed Content Types for uploaded files. **/
	private static final String[] VALID_CONTENT_TYPES = {"text","xml"};

	/** Logger for Predix Machine. **/
	static Logger _logger = LoggerFactory.getLogger(TechConsoleConfigManager.class);

	/** Resources bundle for locale specific text. **/
	private static TechConsoleResources _resources = TechConsoleResources.getInstance();

	/** Used for validating content-types against the file's contents. **/
	private Tika tika;

	/** To hold the configReady callback which will be called when all initial configs have been downloaded. **/
	private IConfigurationsReadyCallback configReadyCallback; 

	/** Cloud client service. **/
	private ICloudClient cloudClient;

	/** Provides fast flag for pushing configs. **/
	private AtomicBoolean isPushingConfigs;

 	/** Listeners that listen for changes made to the local config files. **/
 	private List<IConfigFileChangedListener> configFileChangedListeners;

    private ICommandDispatcher dispatcher;
    
    private ITechconsole techconsole;

    // Shared between the event thread and request threads. Every access synchronizes on this
    // map itself: the synchronized map's own methods, and the blocks in waitForCommandCompletion
    // and handleEvent. It holds only the commands being waited for, with null until their status.
    private Map<String, CommandStatus> finishedCommands = Collections.synchronizedMap(new HashMap<String, CommandStatus>());
    
	/** Folder Name Regex Format **/ 
	public static final Pattern UPLOAD_FOLDER_NAME_PATTERN = Pattern
			.compile("^[\\w]+(?:([\\w\\s-/]*)([\\w-]+)|([\\w-]*))$");

	/** File Name Regex Format **/
	public static final Pattern UPLOAD_FILE_NAME_PATTERN = Pattern
			.compile("^[\\w]+(?:([\\w\\s\\.-]*)([\\w-]+)|([\\w-]*))");
	
	/** The temporary folder in the storage folder **/
	public static final String TMP_FOLDER = (System.getProperty("predix.home.dir") == null ? System.getProperty("user.dir") : System.getProperty("predix.home.dir"))  + 
        	                                File.separator + "machine" + File.separator + "bin" + File.separator + "vms" + 
					                        File.separator + "jdk" + File.separator + "storage" + File.separator + "tmp";
    /** Default waiting time for upload to complete. **/
    private static final int DEFAULT_PUSH_CONFIG_WAIT_TIMEOUT_MS = 120000;
    
    /** Default waiting time for restart command to complete. **/
    private static final int DEFAULT_RESTART_TIMEOUT_MS = 5000;
	
	/**
	 * Creates a new {@link TechConsoleConfigManager} instance.
	 */
	public TechConsoleConfigManager() {
		tika = new Tika();
		configFileChangedListeners = new CopyOnWriteArrayList<IConfigFileChangedListener>();
	}

    /**
     * DS activate.
     *
     * @param ctx
     */
	@Activate
	public void activate(ComponentContext ctx) {
		// The push-in-progress flag is recreated on each activation, so a new activation starts
		// with no push marked as running.
		isPushingConfigs = new AtomicBoolean(false);
		if (_logger.isDebugEnabled()) {
			_logger.debug("Techconsole service started.");
			
		}
	}

	/**
	 * DS deactivate.
	 * 
	 * @param ctx
	 */
	@Deactivate
	public void deactivate(ComponentContext ctx){
		if (_logger.isDebugEnabled()) {
			_logger.debug("Techconsole service deactivated.");
		}
		
	}
	
	/*
	 * REST Endpoint Functions
	 */

	@Override
	public List<String> getFolders() {
		return cloudClient.getFolders();
	}

	@Override
	public List<FileInfo> getFilesInFolder(final String folder) {
		if (_logger.isDebugEnabled()) {
			_logger.debug("loading files for folder: " + folder);
		}
		List<FileInfo> files = new ArrayList<FileInfo>();

		DirectoryStream<Path> stream = null;
		try {
			Path folderPath = buildPath(folder);
			if (folderPath == null) {
				// A null folder is reported with an empty name in the message.
				throw TechConsoleUtil.createException(_logger, "TechConsole.config.loadfiles.invalid.folder.error",
						null, folder == null ? "" : folder);
			} else {
				stream = Files.newDirectoryStream(folderPath, "*");

				for (Path entry : stream) {
					// Only regular, non-hidden entries are listed. Subfolders are skipped.
					if (!Files.isHidden(entry) && !Files.isDirectory(entry)) {
						FileInfo fileInfo = new FileInfo();
						fileInfo.setFileName(entry.getFileName().toString());
						File file = entry.toFile();
						fileInfo.setBytes(file.length());
						fileInfo.setTimestamp(file.lastModified());
						files.add(fileInfo);
					}
				}
			}
		} catch (IOException e) {
			// A configured folder that does not exist yet yields an empty list instead of an
			// error.
			if (!(e instanceof NoSuchFileException)) {
				throw TechConsoleUtil.createException(_logger, "TechConsole.config.loadfiles.error", e, folder);
			} else {
				// ignore this error as this is expected - folder doesn't exist
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// Ignore closing error
				}
			}
		}

		return files;
	}

	@Override
	public boolean setWebconsoleDisabled(boolean webconsoleDisabled){
		// Nothing is called when the console is already in the requested state.
		if (techconsole.isConsoleEnabled() == !webconsoleDisabled) return true;
		if (!webconsoleDisabled) {
			techconsole.enableConsole(false);
		} else {
			techconsole.disableConsole(false);
		}
		return true;
	}
	
	@Override
	public boolean getWebconsoleDisabled(){
		return !techconsole.isConsoleEnabled();
	}

	@Override
	public boolean isConfigReadyCallbackSet() {
		return configReadyCallback != null;
	}

	@Override
	public IConfigurationsReadyCallback getConfigReadyCallback() {
		return configReadyCallback;
	}
	

	@Override
	public URL getPredixCloudServiceUrl() {
		return cloudClient.getPredixCloudServiceUrl();
	}

	@Override
	public URL getExtraUploadServiceUrl() {
		return cloudClient.getExtraUploadServiceUrl();
	}
	
	/*
	 * File Upload functions
	 */
	
	@Override
    public FileInfo uploadFile(final String destDir,  final String fileName, final FileItem fileItem) {
	
		File tmpFile = null;
        try {

			Path destFolder = buildPath(destDir);

			if (destFolder == null) {
				throw TechConsoleUtil.createFileConfigException(_logger, fileItem.getName(),
						"TechConsole.config.upload.invalid.dir.error", null, destDir);
			} else {
				Path destPath = resolveInFolder(destFolder, fileName);
				if (destPath == null) {
					throw TechConsoleUtil.createFileConfigException(_logger, fileItem.getName(),
							"TechConsole.config.upload.error", null, fileName, "Invalid file name");
				}
				File destFile = destPath.toFile();
				
				File tmpFolder = new File(TMP_FOLDER);
				tmpFolder.mkdirs();
		    	// Checked before the move so the listeners can be told whether the file was ADDED
		    	// or REPLACED.
		    	boolean destFileExists = destFile.exists();
		    	// A fixed prefix: File.createTempFile refuses prefixes shorter than three characters
		    	// or holding a path.
		    	tmpFile = File.createTempFile("upload", null, tmpFolder);
	
		    	fileItem.write(tmpFile);
		    	// The type is detected from the bytes actually written, not from the type the
		    	// client declared.
		    	String contentType = tika.detect(tmpFile);
		    	if (contentType != null && validateContentType(contentType)) {
	
		    		if(!destFolder.toFile().exists()){
		    			destFolder.toFile().mkdirs();
		    		}
		    		
			    	// The upload is staged in the temp folder and only moved into place after its
			    	// type passes, so a rejected file never touches the config folder.
			    	Files.move(tmpFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		    		
			    	ConfigFileChangeType changeType = destFileExists ? ConfigFileChangeType.REPLACED : ConfigFileChangeType.ADDED; 
			    	notifyFileChanges(destDir, fileName, changeType);
			    	
		            FileInfo uploadedFile = new FileInfo();
		            uploadedFile.setFileName(fileName);
		            // Size comes from the uploaded item and the timestamp is the current time, not
		            // the moved file's attributes.
		            uploadedFile.setBytes(fileItem.getSize());
		            uploadedFile.setTimestamp(new Date().getTime());
		            
		            _logger.info(_resources.getString("TechConsole.config.uploaded", destDir, fileName));
	            
		            return uploadedFile;
		    	} else {
	                throw TechConsoleUtil.createFileConfigException(_logger, fileItem.getName(),
	                    "TechConsole.config.upload.unsupported.file.type.error", null, fileName, contentType == null ? "Unknown ContentType" : contentType);
		    	}
			}
        } catch (Exception e) {
    		// Removes the staged copy on any failure. After a successful move the temp file no
    		// longer exists.
    		if(tmpFile != null){
    			tmpFile.delete();
    		}
    		if (e instanceof FileConfigException) {
    			throw (FileConfigException) e;
    		} else {
                throw TechConsoleUtil.createFileConfigException(_logger, fileItem.getName(),
                    "TechConsole.config.upload.error", e, fileName, e.getMessage());
    		}
        }
    }

	@Override
    public FileInfo deleteFile(final String folder, final String file) {
		try {
			Path folderPath = buildPath(folder);
			if (folderPath == null) {
				throw TechConsoleUtil.createFileConfigException(_logger, file,
						"TechConsole.config.delete.file.invalid.folder.error", null, file, folder == null ? "" : folder);
			} else {
				Path filePath = resolveInFolder(folderPath, file);
				File fileToDelete = filePath == null ? null : filePath.toFile();
				
				if (fileToDelete == null || !fileToDelete.exists()) {
					throw TechConsoleUtil.createFileConfigException(_logger, file,
							"TechConsole.config.delete.file.not.found.error", null, file);
				}
				
				// Details are captured before deleting, because the length cannot be read
				// afterwards.
				FileInfo deletedFile = new FileInfo();
				deletedFile.setFileName(file);
				deletedFile.setBytes(fileToDelete.length());
				deletedFile.setTimestamp(new Date().getTime());
	
				Files.delete(filePath);
				// Listeners are notified after the file is removed.
				notifyFileChanges(folder, file, ConfigFileChangeType.DELETED);
	            _logger.info(_resources.getString("TechConsole.config.deleted", folder, file));
	
				return deletedFile;
			}
		} catch (IOException e) {
            throw TechConsoleUtil.createFileConfigException(_logger, file, 
            	    "TechConsole.config.delete.file.error", null, file, e.getMessage());
		}
	}

	/**
	 * Resolves a file name against a folder and makes sure the result stays inside that folder.
	 *
	 * @param folder the folder the file belongs to
	 * @param fileName the file name to resolve
	 * @return the resolved path, or null if the name does not denote a file inside the folder
	 */
	private Path resolveInFolder(Path folder, String fileName) {
		if (fileName == null || fileName.isEmpty()) {
			return null;
		}
		// Normalizing removes "." and ".." segments before the containment check. With a base of
		// /r/cfg, "a/../b.xml" resolves to /r/cfg/b.xml and is accepted, while "../x" resolves to
		// /r/x and is rejected.
		Path base = folder.toAbsolutePath().normalize();
		Path resolved = base.resolve(fileName).normalize();
		// A name that resolves to the folder itself, such as ".", is also rejected because it does
		// not denote a file.
		if (!resolved.startsWith(base) || resolved.equals(base)) {
			return null;
		}
		return resolved;
	}

	private void notifyFileChanges(String folder, String file, ConfigFileChangeType changeType) {
		try {
		  // The try wraps the whole loop, so an exception from one listener is logged and the
		  // remaining listeners are not called for this change.
		  for (IConfigFileChangedListener listener : configFileChangedListeners) {
		     listener.configFileChanged(folder, file, changeType);
		  }
		} catch (Exception ex) {
		   _logger.error(_resources.getString("TechConsole.config.change.notify.error"), ex);
		}
	}

    /**
     * Validates the specified contentType against a list of valid contentTypes and returns true if any are contained 
     * in the contentType param.
     *
     * @param contentType
     * @return true if the content type is allowed
     */
    private boolean validateContentType(String contentType){
    	boolean valid = false;

    	for (String validContentType : VALID_CONTENT_TYPES) {
    		// This is a substring match, so "text/plain" passes via "text" and "application/xml"
    		// passes via "xml".
    		if(contentType.contains(validContentType)){
    			valid = true;
    		}
		}

    	return valid;
    }
	
	/*
	 * Path resolution functions (for use of the Privilege Manager)
	 */

    /**
     * Resolution function for the Privilege manager to ensure that this particular consumer can only see the folders that we want exposed.
     * Any path traversal attempts (../../some_forbidden_path/my_secret_file.xzy) should fail.
     * @param path
     * @return the resolved path, or null if the path is not allowed
     * @throws IOException
     */
    private Path buildPath(final String path) throws IOException {
		// Only exact entries of the cloud client's folder list are accepted, which also rejects
		// null. Other names never reach the file system.
		if (path == null || !cloudClient.getFolders().contains(path)) {
			return null;
		}
		Path result = null;
		try {
			// Runs the file system checks with this class's own permissions rather than the
			// caller's.
			result = AccessController.doPrivileged(new PrivilegedExceptionAction<Path>() {

				@Override
				public Path run() throws IOException {
					Path result = Paths.get(ROOT_FOLDER).resolve(path);
					// Both paths are canonicalized and lower-cased, so the prefix check ignores
					// case.
					String fullPath = result.toFile().getCanonicalPath().toLowerCase();
					String rootPath = Paths.get(ROOT_FOLDER).toFile().getCanonicalPath().toLowerCase();
					// If fullPath starts with rootPath then it is safe to use resolved
					// path.
					if (fullPath.startsWith(rootPath)) {
						return result;
					} else {
						return null;
					}
				}

			});
		} catch (PrivilegedActionException pae) {
			if (pae.getException() instanceof IOException) {
				throw (IOException) pae.getException();
			}
			// Non-IO failures are logged, and the method then returns null, which callers treat as
			// an invalid folder.
			_logger.error("Exception processing path: " + path, pae.getException());
		}
		return result;
	}

	/*
	 * Cloud Integration
	 */

    @Override
	public boolean getMbsaStatus() {
		return techconsole.isWatchdogActive();
	}

    /**
     * Sends the proper restart command to the EdgeCommandDispatcher.
     *
     * @return always false
     */
    @Override
    @Deprecated
    public boolean restartContainer(){
		String cmdId = generateCommandId(RESTART_CMD_PREFIX);

		EdgeCommand restartCommand = EdgeCommand.newBuilder()
                .setId(cmdId)
				.setCommand(RESTART_COMMAND)
				.setCommandHandlerType(MACHINE_HANDLER_TYPE)
				.build();

		finishedCommands.put(cmdId, null);
		dispatcher.dispatchCommand(restartCommand);
		// Waits up to 5 seconds for a status, but the result is ignored and false is returned in
		// every case.
		waitForCommandCompletion(cmdId, DEFAULT_RESTART_TIMEOUT_MS);
		finishedCommands.remove(cmdId);
		return false;
	}

	/**
	 * Pushes the configs to the cloud.
	 *
     * @param cmdId id of the command to dispatch
	 */
	public void pushConfigCommand(String cmdId) {
		EdgeCommand pushConfigCommand = EdgeCommand.newBuilder()
                .setId(cmdId)
				.setCommand(UPLOAD_COMMAND)
				.setCommandHandlerType(MACHINE_HANDLER_TYPE)
				.build();
		dispatcher.dispatchCommand(pushConfigCommand);
	}

	@Override
	public String pushConfigFoldersToCloud() {

		// If there are no folders, throw exception
		if(cloudClient.getFolders() == null || cloudClient.getFolders().isEmpty()) {
			throw TechConsoleUtil.createException(_logger,
					"TechConsole.config.push.no.config.folders.error", null);
		}

		// No Predix Config Upload Service URL
		if(cloudClient.getPredixCloudServiceUrl() == null && cloudClient.getExtraUploadServiceUrl() == null) {
			throw TechConsoleUtil.createException(_logger,
					"TechConsole.config.upload.client.missing.error", null);
		}

		// Check if there is an push in progress
		if (isPushingConfigs.compareAndSet(false, true)) {
    		String cmdId = generateCommandId(PUSH_CONFIG_CMD_PREFIX);
			try {
            finishedCommands.put(cmdId, null);
            pushConfigCommand(cmdId);
            waitForCommandCompletion(cmdId, DEFAULT_PUSH_CONFIG_WAIT_TIMEOUT_MS);
            CommandStatus status = finishedCommands.get(cmdId);
	    	// No status after the wait means the command did not finish in time. A FAILURE status
	    	// is built so the error branch below reports it.
	    	if(status == null) {
	    	    status = CommandStatus.newBuilder().setStatus(TaskStatus.FAILURE).setStatusMessage(_resources.getString("TechConsole.command.timed.out")).build();
	    	}
	    	
	    	// Process the response
				if(status.getStatus().equals(TaskStatus.SUCCESS)) {

					if(cloudClient.getPredixCloudServiceUrl() != null && cloudClient.getExtraUploadServiceUrl() != null) {

						return _resources.getString("TechConsole.config.push.successful.both",
								cloudClient.getPredixCloudServiceUrl(), cloudClient.getExtraUploadServiceUrl());
					} else {

						return _resources.getString("TechConsole.config.push.successful",
								cloudClient.getPredixCloudServiceUrl() != null ? cloudClient.getPredixCloudServiceUrl() : cloudClient.getExtraUploadServiceUrl());

					}
				} else if (status.getStatus().equals(TaskStatus.DELIVERED)) {

					return _resources.getString("TechConsole.config.push.inprogress");

				} else {

					throw TechConsoleUtil.createException(_logger, "TechConsole.error_pushing", null,
						status.getStatusMessage());

				}
			} catch (TechConsoleException e) {
				throw e;
			} catch (Exception ex) {

				throw new TechConsoleException(ex.getMessage(), ex);

			} finally {
				// Clears the flag and the command's entry whatever the outcome of the dispatch,
				// the wait and processing, so later pushes are not blocked.
				finishedCommands.remove(cmdId);
				isPushingConfigs.compareAndSet(true, false);
			}
		} else {
			// Another process is running
			throw TechConsoleUtil.createException(_logger,
					"TechConsole.config.push.inprogress.error", null);
		}
		
	}

	protected String generateCommandId(String cmdPrefix) {
		// Ids are unique only to the millisecond, as the prefix plus the current time in ms. Two
		// commands with the same prefix in the same millisecond share an id and would see each
		// other's status.
		return cmdPrefix + Calendar.getInstance().getTimeInMillis();
	}

    protected void waitForCommandCompletion(String cmdId, int waitTimeoutMs) {
        synchronized (finishedCommands) {
            long waitTime;
            // The deadline is kept in nanoseconds from System.nanoTime, which wall-clock changes
            // do not move. For the 120000 ms push wait it lies 120,000,000,000 ns ahead.
            long timeout = System.nanoTime() + waitTimeoutMs * 1000000L;
            
            while (System.nanoTime() < timeout) {
                
                // Checked before each wait, so a status recorded before the first wait, which
                // wakes nobody, is seen too.
                CommandStatus status = finishedCommands.get(cmdId);
                // ACKNOWLEDGED counts as not finished, so waiting continues. Any other status for
                // this id ends the wait early. On timeout the method just returns, and the caller
                // reads whatever the map holds.
                if (status == null || status.getStatus().equals(TaskStatus.ACKNOWLEDGED)) {
                    // Remaining wait in milliseconds; wait(0) would block forever
                    waitTime = (timeout - System.nanoTime()) / 1000000L;
                    if (waitTime <= 0) {
                        break;
                    }
                } else {
                    break;
                }

                try {
                    // wait releases the finishedCommands monitor so handleEvent can record
                    // statuses. The loop re-checks after every wake-up, including spurious ones
                    // and wake-ups for other commands' statuses.
                    finishedCommands.wait(waitTime);
                } catch (InterruptedException e) {
                 // Current thread interrupted while waiting for command completion.
                    throw TechConsoleUtil.createException(_logger, "TechConsole.interrupted_waiting_for_command_completion", e);
                }
            }
        }
    }
    
    /**
     * OSGi setter for Command Dispatcher. May be run more than once.
     *
     * @param commandDispatcher
     */
    @Reference
    public void setCommandDispatcher(ICommandDispatcher commandDispatcher){
        this.dispatcher = commandDispatcher;
    }


    /**
     * OSGi unsetter of Command Dispatcher.
     *
     * @param commandDispatcher
     */
    public void unsetCommandDispatcher(ICommandDispatcher commandDispatcher){
        // The unsetters drop the reference entirely. The methods that use these services assume
        // the reference is set.
        this.dispatcher = null;
    }
    
    /**
     * OSGi setter for ConfigFileChangedListener. May be run more than once.
     * 
     */
    @Reference(type='*')
    public void addConfigFileChangedListener(IConfigFileChangedListener listener){
      this.configFileChangedListeners.add(listener);
    }

    /**
     * OSGi unsetter of ConfigFileChangedListener.
     * 
     */
    public void removeConfigFileChangedListener(IConfigFileChangedListener listener){
       this.configFileChangedListeners.remove(listener);
    }
	
    /**
     * OSGi setter for IConfigurationReadyCallback. May be run more than once.
     *
     * @param configReadyCallback
     */
    @Reference(type='?')
    public void setConfigReadyCallback(IConfigurationsReadyCallback configReadyCallback){
        this.configReadyCallback = configReadyCallback;
    }

    /**
     * OSGi unsetter of IConfigurationReadyCallback.
     *
     * @param configReadyCallback
     */
    public void unsetConfigReadyCallback(IConfigurationsReadyCallback configReadyCallback){
        this.configReadyCallback = null;
    }
	
    /**
     * OSGi setter for Cloud Client. May be run more than once.
     *
     * @param cloudClient
     */
    @Reference
    public void setCloudClient(ICloudClient cloudClient){
        this.cloudClient = cloudClient;
    }

    /**
     * OSGi unsetter of Cloud Client.
     *
     * @param cloudClient
     */
    public void unsetCloudClient(ICloudClient cloudClient){
        this.cloudClient = null;
    }

    /**
     * OSGi setter for Tech Console. May be run more than once.
     *
     * @param techconsole
     */
    @Reference
    public void setTechconsole(ITechconsole techconsole) {
        this.techconsole = techconsole;
    }

    /**
     * OSGi unsetter of Tech Console.
     *
     * @param techconsole
     */
    public void unsetTechconsole(ITechconsole techconsole) {
        this.techconsole = null;
    }

    @Override
    public void handleEvent(Event event) {
        if(event.getTopic().equals("com/ge/dspmicro/device/api/frameworkcomm/ICommandDispatcher/COMMAND_STATUS")) {
            CommandStatus status = (CommandStatus) event.getProperty("status");
            synchronized(finishedCommands) {
                // Statuses are keyed by task id and kept only for the commands being waited for,
                // which remove them after reading. Every waiter is woken and each checks for its
                // own id.
                if (finishedCommands.containsKey(status.getTaskId())) {
                    finishedCommands.put(status.getTaskId(), status);
                }
                finishedCommands.notifyAll();
            }
        }
    }

    
}
