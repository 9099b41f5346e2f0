package com.welbenex.eims.dli;

/**
 * A database description, as DBDGEN describes it.
 */
public class DBD {
	private final String name;

	public DBD(String name) {
		this.name = name;
	}

	public DBD(DBD dbd) {
		this(dbd.name);
	}

	public String getName() {
		return name;
	}
}
