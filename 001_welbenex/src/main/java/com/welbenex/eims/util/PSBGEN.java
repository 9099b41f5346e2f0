package com.welbenex.eims.util;

import com.welbenex.eims.dli.PCB;
import com.welbenex.eims.dli.PSB;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a PSB source file: <code>PCB TYPE=DB,DBDNAME=name,KEYLEN=n</code> and <code>PSBGEN LANG=COBOL,PSBNAME=name</code>.
 */
public class PSBGEN {

	/**
	 * @return the PSB, or null for a missing file or one that is not a PSB
	 */
	public static PSB ReadPSB(String path) {
		Map<String, String> pcb = operands(path, "PCB", "DB");
		Map<String, String> psbgen = operands(path, "PSBGEN", null);
		if (pcb == null || psbgen == null || psbgen.get("PSBNAME") == null) {
			return null;
		}
		String keylen = pcb.get("KEYLEN");
		return new PSB(psbgen.get("PSBNAME"), new PCB(pcb.get("DBDNAME"), keylen == null ? 0 : Integer.valueOf(keylen)));
	}

	/**
	 * @return the KEY=VALUE operands of the file's first IMS statement of that name (after an optional label)
	 *         and, when type is not null, of that TYPE; null when the file or the statement is missing
	 */
	static Map<String, String> operands(String path, String statement, String type) {
		try {
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1)) {
				String[] words = line.startsWith("*") ? new String[0] : line.trim().split("\\s+"); // '*' starts a comment
				for (int i = 0; i < Math.min(2, words.length - 1); i++) {
					if (words[i].equals(statement)) {
						Map<String, String> operands = new HashMap<String, String>();
						for (String operand : words[i + 1].split(",")) {
							String[] keyValue = operand.split("=", 2);
							operands.put(keyValue[0], keyValue.length == 2 ? keyValue[1] : "");
						}
						if (type == null || type.equals(operands.get("TYPE"))) {
							return operands;
						}
					}
				}
			}
		} catch (IOException e) {
			// a missing file is no PSB and no DBD
		}
		return null;
	}
}
