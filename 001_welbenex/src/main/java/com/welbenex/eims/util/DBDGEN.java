package com.welbenex.eims.util;

import com.welbenex.eims.dli.DBD;

import java.util.Map;

/**
 * Reads a DBD source file: <code>DBD NAME=name,ACCESS=method</code>.
 */
public class DBDGEN {

	/**
	 * @return the DBD, or null for a missing file or one that is not a DBD
	 */
	public static DBD ReadDMB(String path) {
		Map<String, String> dbd = PSBGEN.operands(path, "DBD", null);
		if (dbd == null || dbd.get("NAME") == null) {
			return null;
		}
		return new DBD(dbd.get("NAME"));
	}
}
