package com.welbenex.etp.transaction.api;

import java.util.Arrays;
import java.util.List;

/**
 * The option names of a command, in the order of its data array.
 */
public class TransactionTags {
	private final List<String> tags;

	public TransactionTags(String... tags) {
		this.tags = Arrays.asList(tags);
	}

	public int indexOf(String tag) {
		return tags.indexOf(tag);
	}

	public boolean contains(String tag) {
		return tags.contains(tag);
	}
}
