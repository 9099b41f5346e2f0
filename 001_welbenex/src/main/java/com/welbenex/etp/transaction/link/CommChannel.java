package com.welbenex.etp.transaction.link;

/**
 * A named channel; the environment holds one per name.
 */
public class CommChannel {
	private final String name;

	public CommChannel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
