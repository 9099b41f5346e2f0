package com.welbenex.etp.transaction.services;

import com.welbenex.etp.transaction.bridge.BridgeFacility;
import com.welbenex.etp.transaction.link.CommChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

/**
 * A task's environment, made from the deploy settings (<code>sysid</code>, <code>program.NAME.sysid</code>,
 * <code>resource.NAME</code>, <code>transaction.TRANSID.program</code>, <code>imsdb.*</code>,
 * <code>sql.*</code>) and its terminal. The program level is 1 and rises by one while each LINK runs.
 */
public class TransactionEnvironment implements com.welbenex.etp.transaction.api.TransactionEnvironment {
	private final Properties settings;
	private final BridgeFacility principalFacility;
	private final Map<String, CommChannel> channels = new HashMap<String, CommChannel>();
	private int programLevel = 1;

	/**
	 * @param principalFacility the task's terminal, null for a task without one
	 */
	public TransactionEnvironment(Properties settings, BridgeFacility principalFacility) {
		this.settings = settings;
		this.principalFacility = principalFacility;
	}

	@Override
	public String getParameter(String key) {
		return settings.getProperty(key);
	}

	@Override
	public String getSysId(String name) {
		return name == null ? null : name.trim();
	}

	@Override
	public BridgeFacility getPrincipalFacility() {
		return principalFacility;
	}

	@Override
	public CommChannel getChannel(String name, boolean create) {
		CommChannel channel = channels.get(name);
		if (channel == null && create) {
			channel = new CommChannel(name);
			channels.put(name, channel);
		}
		return channel;
	}

	/**
	 * @return the bytes of the class-path resource, null when there is none
	 */
	@Override
	public byte[] getInputBytes(String name) throws IOException {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	@Override
	public int getProgramLevel() {
		return programLevel;
	}

	public void setProgramLevel(int programLevel) {
		this.programLevel = programLevel;
	}

	@Override
	public void dump(String source, String text) {
		System.out.println(source + ": " + text);
	}

	@Override
	public com.welbenex.etp.transaction.api.TransactionEnvironment getEnvironment() {
		return this;
	}

	@Override
	public String getAllEnvironmentKeyValuePairs() {
		StringJoiner pairs = new StringJoiner(", ");
		for (String key : settings.stringPropertyNames()) {
			pairs.add(key + "=" + settings.getProperty(key));
		}
		return pairs.toString();
	}
}
