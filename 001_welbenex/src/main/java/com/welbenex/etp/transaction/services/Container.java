package com.welbenex.etp.transaction.services;

import java.util.regex.Pattern;

/**
 * The containers of a channel.
 */
public class Container {
	/** 1 to 16 of the characters that a CICS channel or container name may hold */
	public static final Pattern LEGAL_CHANNEL_NAME = Pattern.compile("[A-Za-z0-9$@#./%&?!:|\"=,;<>_-]{1,16}");
}
