/* Stand-in for the machine's data model (not the real one): the members this project and the stand-ins call. */
package com.ge.predixmachine.datamodel.commandcomm;

/**
 * A command for a command handler.
 */
public final class EdgeCommand {

	private String id;
	private String command;
	private String commandHandlerType;

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getId() {
		return id;
	}

	public String getCommand() {
		return command;
	}

	public String getCommandHandlerType() {
		return commandHandlerType;
	}

	/**
	 * Builds an {@link EdgeCommand}.
	 */
	public static final class Builder {

		private final EdgeCommand built = new EdgeCommand();

		public Builder setId(String id) {
			built.id = id;
			return this;
		}

		public Builder setCommand(String command) {
			built.command = command;
			return this;
		}

		public Builder setCommandHandlerType(String commandHandlerType) {
			built.commandHandlerType = commandHandlerType;
			return this;
		}

		public EdgeCommand build() {
			return built;
		}
	}
}
