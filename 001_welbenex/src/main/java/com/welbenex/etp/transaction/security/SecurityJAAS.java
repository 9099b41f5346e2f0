package com.welbenex.etp.transaction.security;

import com.welbenex.ecc.RAC;

/**
 * ETP's security: the application's Resource Access Control module, null when none is enabled.
 */
public class SecurityJAAS {
	public static RAC OurRAC = null;
}
