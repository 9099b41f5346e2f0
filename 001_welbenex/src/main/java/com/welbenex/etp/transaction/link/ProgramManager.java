package com.welbenex.etp.transaction.link;

import com.welbenex.ecs.exec.ICallableProgram;
import com.welbenex.etp.transaction.api.TransactionEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds and caches the programs, one entry per name whatever its case: the class named by the program name
 * in lower case, else as written, implementing ICallableProgram. Nothing in the cache is recoverable, so syncpoints leave it.
 */
public class ProgramManager {
	private final Map<String, Program> programs = new LinkedHashMap<String, Program>();

	/**
	 * Only local programs are found: the sysId is not used.
	 */
	public Program getProgram(String transId, String name, String sysId, TransactionEnvironment env) {
		return getProgram(sysId, name, env);
	}

	public Program getProgram(String sysId, String name, TransactionEnvironment env) {
		if (name == null) {
			return null;
		}
		String key = name.trim();
		// The key is the trimmed name in upper case, so "CUSTINQ ", "custinq" and "CustInq" share
		// one cache entry.
		Program program = programs.get(key.toUpperCase());
		if (program == null) {
			// The lower-case class name is tried first, so "CUSTINQ" finds class custinq; the name
			// as written is tried only when that fails.
			ICallableProgram callable = newProgram(key.toLowerCase());
			if (callable == null) {
				callable = newProgram(key);
			}
			if (callable == null) {
				return null;
			}
			program = new Program(key, callable);
			programs.put(key.toUpperCase(), program);
		}
		// Set on every lookup, cached or new, so the program always carries the latest caller's
		// environment.
		program.environment = env;
		return program;
	}

	private ICallableProgram newProgram(String className) {
		try {
			Class<?> cls = Class.forName(className);
			if (ICallableProgram.class.isAssignableFrom(cls)) {
				// A class that is missing, lacks a no-argument constructor or does not implement
				// ICallableProgram gives null.
				return (ICallableProgram) cls.getDeclaredConstructor().newInstance();
			}
		} catch (ReflectiveOperationException e) {
			// no such program
		}
		return null;
	}

	public Program getTransaction(String transId, String sysId, TransactionEnvironment env) {
		return getTransaction(transId, env);
	}

	/**
	 * @return the program that the setting <code>transaction.TRANSID.program</code> names, null when none
	 */
	public Program getTransaction(String transId, TransactionEnvironment env) {
		if (transId == null) {
			return null;
		}
		return getProgram(null, env.getParameter("transaction." + transId.trim() + ".program"), env);
	}

	public void remove(String name) {
		programs.remove(name.trim().toUpperCase());
	}

	public void prepare() {
	}

	public void commit() {
	}

	public void rollback() {
	}

	public void abort() {
	}

	public void end() {
		// Only end and abend empty the cache; the other syncpoint calls leave it as it is.
		programs.clear();
	}

	public void abend() {
		programs.clear();
	}

	public void dump(TransactionEnvironment env) {
		env.dump(getClass().getName(), "Programs: " + programs.keySet());
	}
}
