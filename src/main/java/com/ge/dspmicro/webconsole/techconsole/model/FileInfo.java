package com.ge.dspmicro.webconsole.techconsole.model;

/**
 * Details of a config file: name, size and timestamp.
 */
public class FileInfo {

	/** Name of the file. **/
	private String fileName;

	/** Size in bytes. **/
	private long bytes;

	/** Timestamp in milliseconds since the epoch. **/
	private long timestamp;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
