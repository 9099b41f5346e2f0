package com.welbenex.etp.transaction.bridge;

/**
 * The current task of a terminal.
 */
public class TaskInfo {
	private final String systemId;

	public TaskInfo(String systemId) {
		this.systemId = systemId;
	}

	public String getSystemId() {
		return systemId;
	}
}
