package com.welbenex.eims.dli;

/**
 * A DB PCB of a PSB: the database it views and the length of its key feedback area (KEYLEN).
 */
public class PCB {
	private final String dbdName;
	private final Integer lengthFbKey;

	public PCB(String dbdName, Integer lengthFbKey) {
		this.dbdName = dbdName;
		this.lengthFbKey = lengthFbKey;
	}

	public String getDbdName() {
		return dbdName;
	}

	public Integer getLengthFbKey() {
		return lengthFbKey;
	}
}
