package com.welbenex.etp.transaction.bridge;

/**
 * The message that the next RECEIVE of the task gets.
 */
public class BridgeCommandResult {
	private final byte[] data;

	public BridgeCommandResult(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
