/* Stand-in for the machine's command dispatcher API (not the real one): the members this project calls. */
package com.ge.dspmicro.device.api.frameworkcomm;

import com.ge.predixmachine.datamodel.commandcomm.EdgeCommand;

/**
 * Dispatches commands to their handlers; each command's status is posted on the topic
 * com/ge/dspmicro/device/api/frameworkcomm/ICommandDispatcher/COMMAND_STATUS under the property "status".
 */
public interface ICommandDispatcher {

	/** @param command the command to dispatch */
	void dispatchCommand(EdgeCommand command);
}
