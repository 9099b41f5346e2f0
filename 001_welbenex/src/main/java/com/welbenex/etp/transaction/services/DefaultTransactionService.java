package com.welbenex.etp.transaction.services;

import com.welbenex.etp.transaction.api.TransactionEnvironment;
import com.welbenex.etp.transaction.api.TransactionTags;
import com.welbenex.etp.transaction.exception.TransactionException;

/**
 * Base of the transaction services: the syncpoint and end of task calls do nothing unless a service
 * holds recoverable work.
 */
public class DefaultTransactionService {

	public void prepare() throws TransactionException {
	}

	public void abort() throws TransactionException {
	}

	public void commit() throws TransactionException {
	}

	public void rollback() throws TransactionException {
	}

	public void end() {
	}

	public void abend() {
	}

	public void dump(TransactionEnvironment env, TransactionTags tags, Object[] values) {
		env.dump(getClass().getName(), "Service " + getClass().getSimpleName());
	}
}
