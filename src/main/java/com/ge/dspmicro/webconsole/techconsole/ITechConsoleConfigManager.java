package com.ge.dspmicro.webconsole.techconsole;

import com.ge.dspmicro.device.api.config.IConfigurationsReadyCallback;
import com.ge.dspmicro.webconsole.techconsole.model.FileInfo;

import java.net.URL;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * Interface for TechConsoleConfigManager. 
 */
public interface ITechConsoleConfigManager {
   
	/**
	 * Get folders allowed to be managed in the browser 
	 * @return List of Strings (empty list if none are defined)
	 */
	public abstract List<String> getFolders();

	/**
	 * Gets the files within a specific folder that we have access to
	 * 
	 * @param folder Folder location
	 * @return List of file details (empty list if the folder contains none)
	 */
	public abstract List<FileInfo> getFilesInFolder(String folder);

	/**
	 * Set the Disabled state of the WebConsole
	 * @param webconsoleDisabled
	 * @return Always return true since future implementations may not synchronously complete the operation
	 */
	public abstract boolean setWebconsoleDisabled(boolean webconsoleDisabled);

	/**
	 * Get the Disabled state of the WebConsole
	 * @return true if the WebConsole is disabled
	 */
	public abstract boolean getWebconsoleDisabled();	
	
	/**
	 * Uploads a File into an existing subfolder.
	 * @param destDir The subdirectory path to upload the file into
	 * @param fileName -- required -- The file name of the file to be uploaded.
	 * @param fileItem -- required -- The file to be uploaded.
	 * @return uploaded file details
	 * @throws FileConfigException
	 */
	public FileInfo uploadFile(String destDir, String fileName, FileItem fileItem);	

	/**
	 * Deletes a file that we have access to
	 * @param folder The subdirectory path containing the file
	 * @param file The filename to delete from the specified folder
	 * @return deleted file details
	 * @throws FileConfigException
	 */
	public FileInfo deleteFile(String folder, String file);
	
	/**
	 * Requests a restart of the container.
	 * @return always false
	 */
	@Deprecated
	public boolean restartContainer();

	
	/**
	 * Gets the status of the Machine
	 * @return true if the watchdog is active
	 */
	public boolean getMbsaStatus();
	
	/**
	 * Sends a request to push all of the files in the configured folders up to the cloud
	 * @return status message of the push
	 * 
	 * @throws TechConsoleException if there's a problem during the process
	 */
	public String pushConfigFoldersToCloud();

	/**
	 * Returns the main Predix Cloud Service URL 
	 * @return the main cloud service URL
	 */
	public URL getPredixCloudServiceUrl();

	/**
	 * Returns the alternative Cloud URL
	 * @return the alternative cloud URL
	 */
	public URL getExtraUploadServiceUrl();

	/**
	 * Returns the callback invoked when the configurations are ready.
	 * @return the callback, or null if none is set
	 */
	public IConfigurationsReadyCallback getConfigReadyCallback();

	/**
	 * Returns whether a configurations ready callback is set.
	 * @return true if a callback is set
	 */
	public boolean isConfigReadyCallbackSet();
}
