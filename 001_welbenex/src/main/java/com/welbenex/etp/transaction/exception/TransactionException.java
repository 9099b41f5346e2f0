/*
 * Unchecked, so services can throw it through interfaces such as ProgramControl that declare no
 * exceptions; both codes are fixed when it is made.
 */
package com.welbenex.etp.transaction.exception;

/**
 * A command's failure, with its EIBRESP and EIBRESP2.
 */
public class TransactionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int resp;
	private final int resp2;

	public TransactionException(String message, int resp, int resp2) {
		this(null, message, resp, resp2);
	}

	/**
	 * The message is made from the codes: resp 16 and resp2 2 give "RESP 16 RESP2 2".
	 */
	public TransactionException(int resp, int resp2) {
		this(null, "RESP " + resp + " RESP2 " + resp2, resp, resp2);
	}

	public TransactionException(Throwable cause, String message, int resp, int resp2) {
		super(message, cause);
		this.resp = resp;
		this.resp2 = resp2;
	}

	public int getResp() {
		return resp;
	}

	public int getResp2() {
		return resp2;
	}
}
