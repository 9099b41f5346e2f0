/*
 * Holds per-task state that the program control commands set and the bridge reads. Program.call
 * reads getXCTLProgram after each program returns; when it is set, Program.call clears it, takes
 * the next COMMAREA and clears that too, so one XCTL runs its program once. The other fields keep
 * their value until a setter replaces it.
 */
package com.welbenex.etp.transaction.bridge;

import com.welbenex.etp.transaction.link.CommArea;
import com.welbenex.etp.transaction.link.CommChannel;
import com.welbenex.etp.transaction.link.Program;

/**
 * The terminal of a task: records what the program control commands set for the bridge.
 */
public class BridgeFacility {
	private final TaskInfo taskInfo;
	private BridgeCommandResult receiveResult;
	/**
	 * A value still here when a program returns makes Program.call run it next, in the same level.
	 */
	private Program xctlProgram;
	private CommArea nextCommArea;
	private CommChannel nextCommChannel;
	private String nextTransactionId;
	private boolean immediate;
	private boolean activityEnded;

	public BridgeFacility(TaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	public TaskInfo getCurrentTaskInformation() {
		return taskInfo;
	}

	public BridgeCommandResult getReceiveResult() {
		return receiveResult;
	}

	public void setReceiveResult(BridgeCommandResult receiveResult) {
		this.receiveResult = receiveResult;
	}

	public Program getXCTLProgram() {
		return xctlProgram;
	}

	public void setXCTLProgram(Program xctlProgram) {
		this.xctlProgram = xctlProgram;
	}

	public CommArea getNextCommArea() {
		return nextCommArea;
	}

	public void setNextCommArea(CommArea nextCommArea) {
		this.nextCommArea = nextCommArea;
	}

	public CommChannel getNextCommChannel() {
		return nextCommChannel;
	}

	public void setNextCommChannel(CommChannel nextCommChannel) {
		this.nextCommChannel = nextCommChannel;
	}

	public String getNextTransactionId() {
		return nextTransactionId;
	}

	public boolean isImmediate() {
		return immediate;
	}

	/**
	 * Both are set in one call, so the next transaction id and its immediate flag always come from
	 * the same command.
	 */
	public void setNextTransactionId(String nextTransactionId, boolean immediate) {
		this.nextTransactionId = nextTransactionId;
		this.immediate = immediate;
	}

	public boolean isActivityEnded() {
		return activityEnded;
	}

	/**
	 * One-way: nothing here sets activityEnded back to false.
	 */
	public void endActivity() {
		activityEnded = true;
	}
}
