package com.welbenex.etp.transaction.link;

import com.welbenex.ecs.exec.Context;
import com.welbenex.ecs.exec.ICallableProgram;
import com.welbenex.ecs.exec.parameterList;
import com.welbenex.etp.transaction.api.TransactionEnvironment;
import com.welbenex.etp.transaction.bridge.BridgeFacility;

/**
 * A COBOL program that ETP links to. While it runs, {@link #GetTransactionEnvironment()} answers its
 * environment on this thread, one program level deeper for a LINK.
 */
public class Program implements Runnable {
	private static final ThreadLocal<TransactionEnvironment> CURRENT = new ThreadLocal<TransactionEnvironment>();

	private final String name;
	private final ICallableProgram callable;
	TransactionEnvironment environment;

	Program(String name, ICallableProgram callable) {
		this.name = name;
		this.callable = callable;
	}

	public static TransactionEnvironment GetTransactionEnvironment() {
		return CURRENT.get();
	}

	public String getName() {
		return name;
	}

	@Override
	public void run() {
		call(null, null, 0);
	}

	/**
	 * Calls the program with the COMMAREA's bytes and the channel as parameters; a program named on XCTL
	 * then runs in its place with the COMMAREA that XCTL passed. SYNCONRETURN matters only for remote links.
	 */
	public void link(CommArea commArea, CommChannel channel, boolean sync) {
		call(commArea, channel, 1);
	}

	/**
	 * @param deeper 1 for a LINK, which runs the program one level deeper; 0 to run it at the current level
	 */
	private void call(CommArea commArea, CommChannel channel, int deeper) {
		TransactionEnvironment caller = CURRENT.get();
		com.welbenex.etp.transaction.services.TransactionEnvironment levels = environment instanceof com.welbenex.etp.transaction.services.TransactionEnvironment
				? (com.welbenex.etp.transaction.services.TransactionEnvironment) environment : null;
		if (levels != null) {
			levels.setProgramLevel(levels.getProgramLevel() + deeper);
		}
		CURRENT.set(environment);
		try {
			Program program = this;
			while (program != null) {
				Context context = new Context();
				context.setupContext(null, program.name, null);
				program.callable.call(context, new parameterList(new Object[] {
						commArea == null ? null : commArea.toByteArrayNoCopy(), channel }, new boolean[] { true, true }));
				BridgeFacility facility = environment == null ? null : environment.getPrincipalFacility();
				program = facility == null ? null : facility.getXCTLProgram();
				if (program != null) {
					facility.setXCTLProgram(null);
					commArea = facility.getNextCommArea();
					facility.setNextCommArea(null);
				}
			}
		} finally {
			CURRENT.set(caller);
			if (levels != null) {
				levels.setProgramLevel(levels.getProgramLevel() - deeper);
			}
		}
	}
}
