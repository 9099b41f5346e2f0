package com.welbenex.etp.transaction.link;

/**
 * The COMMAREA passed to a program.
 */
public class CommArea {
	private final byte[] data;

	public CommArea(byte[] data) {
		this.data = data;
	}

	/**
	 * @param length the COMMAREA's length: the data is cut or zero-padded to it
	 */
	public CommArea(byte[] data, int length) {
		this.data = new byte[length];
		System.arraycopy(data, 0, this.data, 0, Math.min(length, data.length));
	}

	public byte[] toByteArrayNoCopy() {
		return data;
	}
}
