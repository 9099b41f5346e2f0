/*
 * Each command gets the task's environment, its option names and their values; LinkExample passes
 * PROGRAM and COMMAREA with a program name and a COBOL data item.
 */
package com.welbenex.etp.transaction.api;

/**
 * The CICS program control commands: LINK, LOAD, RELEASE, XCTL and RETURN.
 */
public interface ProgramControl {
	public void link(TransactionEnvironment environment, TransactionTags tags, Object[] data);

	public void load(TransactionEnvironment environment, TransactionTags tags, Object[] data);

	public void release(TransactionEnvironment environment, TransactionTags tags, Object[] data);

	public void xctl(TransactionEnvironment environment, TransactionTags tags, Object[] data);

	/**
	 * Named returnControl because return is a Java keyword.
	 */
	public void returnControl(TransactionEnvironment environment, TransactionTags tags, Object[] data);
}
