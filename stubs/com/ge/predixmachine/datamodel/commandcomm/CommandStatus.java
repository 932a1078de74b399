/* Stand-in for the machine's data model (not the real one): the members this project and the stand-ins call. */
package com.ge.predixmachine.datamodel.commandcomm;

import com.ge.predixmachine.datamodel.gateway.TaskStatus;

/**
 * The status of a command, with the id of the task it answers.
 */
public final class CommandStatus {

	private String taskId;
	private TaskStatus status;
	private String statusMessage;

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getTaskId() {
		return taskId;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * Builds a {@link CommandStatus}.
	 */
	public static final class Builder {

		private final CommandStatus built = new CommandStatus();

		public Builder setTaskId(String taskId) {
			built.taskId = taskId;
			return this;
		}

		public Builder setStatus(TaskStatus status) {
			built.status = status;
			return this;
		}

		public Builder setStatusMessage(String statusMessage) {
			built.statusMessage = statusMessage;
			return this;
		}

		public CommandStatus build() {
			return built;
		}
	}
}
