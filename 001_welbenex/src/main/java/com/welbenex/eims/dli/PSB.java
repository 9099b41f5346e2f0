package com.welbenex.eims.dli;

/**
 * A program specification block, as PSBGEN describes it.
 */
public class PSB {
	private final String psbName;
	private final PCB pcb;

	public PSB(String psbName, PCB pcb) {
		this.psbName = psbName;
		this.pcb = pcb;
	}

	public PSB(PSB psb) {
		this(psb.psbName, psb.pcb);
	}

	public String getPsbName() {
		return psbName;
	}

	/**
	 * @return its DB PCB
	 */
	public PCB getPcb() {
		return pcb;
	}
}
