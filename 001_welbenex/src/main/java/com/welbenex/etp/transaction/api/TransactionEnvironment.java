package com.welbenex.etp.transaction.api;

import com.welbenex.etp.transaction.bridge.BridgeFacility;
import com.welbenex.etp.transaction.link.CommChannel;

import java.io.IOException;

/**
 * What a task sees of ETP: the deploy settings, its terminal, its channels and its program level.
 */
public interface TransactionEnvironment {
	public String getParameter(String key);

	public String getSysId(String name);

	/**
	 * @return the task's terminal, null for a task without one
	 */
	public BridgeFacility getPrincipalFacility();

	public CommChannel getChannel(String name, boolean create);

	public byte[] getInputBytes(String name) throws IOException;

	public int getProgramLevel();

	public void dump(String source, String text);

	public TransactionEnvironment getEnvironment();

	/**
	 * @return the settings as <code>key=value</code> joined by <code>", "</code>
	 */
	public String getAllEnvironmentKeyValuePairs();
}
