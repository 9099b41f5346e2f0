/*
 * ISO-8859-1 maps each byte to one char and back, so byte arrays and their text convert both ways
 * without change.
 */
package com.welbenex.etp.transaction.services;

import com.welbenex.ecs.api.IDatatype;

import java.nio.charset.StandardCharsets;

/**
 * Reads a command's argument, a String, byte[], Number or COBOL data item; null stays null.
 */
public class ParameterParser {

	public static String toString(Object value) {
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.ISO_8859_1);
		}
		if (value instanceof IDatatype) {
			return ((IDatatype) value).toText();
		}
		return value == null ? null : value.toString();
	}

	public static byte[] toByteArray(Object value) {
		// IDatatype is checked first, so a COBOL item gives its own bytes, not those of its text.
		if (value instanceof IDatatype) {
			return ((IDatatype) value).toByteArray();
		}
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return value == null ? null : toString(value).getBytes(StandardCharsets.ISO_8859_1);
	}

	public static int toInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof IDatatype) {
			return ((IDatatype) value).toInt();
		}
		// Anything else goes through its text: " 42 " gives 42, and text that is not a number
		// throws NumberFormatException.
		return Integer.parseInt(toString(value).trim());
	}
}
