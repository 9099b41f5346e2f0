package com.welbenex.ecc;

import java.util.Properties;

/**
 * A Resource Access Control module.
 */
public interface RAC {
	/**
	 * Sets the module up.
	 * 
	 * @param props the web app's context parameters
	 * @return whether access control is enabled
	 */
	public boolean Setup(Properties props);
}
