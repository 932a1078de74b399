/* Stand-in for the machine's data model (not the real one): the values this project uses. */
package com.ge.predixmachine.datamodel.gateway;

/**
 * Status of a task.
 */
public enum TaskStatus {
	SUCCESS, FAILURE, DELIVERED, ACKNOWLEDGED
}
