package com.welbenex.ecd.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Database scripts from XFD files. An XFD describes a dataset's record: root <code>xfd</code> with the
 * attribute <code>table</code>, and a <code>field</code> element per field with <code>name</code>,
 * <code>offset</code> (0-based), <code>length</code>, <code>type</code> (alphanumeric or numeric) and
 * <code>scale</code> (numeric). The dataset's table is named by the last part of its name, other characters
 * than letters, digits and '_' made '_'; its column <code>record</code> holds the whole record.
 */
public class XfdUtils {
	public enum Database {
		POSTGRES
	}

	/** An XFD file: its table and its fields */
	private static class Xfd {
		final String table;
		final List<Element> fields = new ArrayList<Element>();

		Xfd(String xfdPath) throws Exception {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xfdPath)).getDocumentElement();
			if (!"xfd".equals(root.getTagName()) || root.getAttribute("table").isEmpty()) {
				throw new IllegalArgumentException(xfdPath + " is not an XFD: no root element xfd with a table");
			}
			String name = root.getAttribute("table");
			table = sqlName(name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1));
			NodeList list = root.getElementsByTagName("field");
			for (int i = 0; i < list.getLength(); i++) {
				fields.add((Element) list.item(i));
			}
		}

		/** the table given, or null for the XFD's */
		String table(String tableName) {
			return tableName == null || tableName.isBlank() ? table : tableName.trim();
		}
	}

	private static String sqlName(String name) {
		return name.replaceAll("[^A-Za-z0-9_]", "_").toLowerCase();
	}

	private static int number(Element field, String name) {
		String value = field.getAttribute(name);
		return value.isEmpty() ? 0 : Integer.parseInt(value.trim());
	}

	private static boolean isNumeric(Element field) {
		return "numeric".equalsIgnoreCase(field.getAttribute("type"));
	}

	private static String sqlType(Element field, boolean useVarchar) {
		int length = number(field, "length");
		if (isNumeric(field)) {
			return "NUMERIC(" + length + "," + number(field, "scale") + ")";
		}
		return (useVarchar ? "VARCHAR(" : "CHAR(") + length + ")";
	}

	/**
	 * @return the column names of the XFD's fields
	 */
	public static List<String> getFieldNames(String xfdPath) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Element field : new Xfd(xfdPath).fields) {
			names.add(sqlName(field.getAttribute("name")));
		}
		return names;
	}

	/**
	 * Writes <code>CREATE [MATERIALIZED] VIEW table_view</code> over the dataset's table: a column per field,
	 * cut from <code>record</code> and cast to CHAR(n), or trimmed VARCHAR(n), or NUMERIC(p,s).
	 * 
	 * @param tableName the dataset's table, or null for the XFD's
	 */
	public static void generateView(String xfdPath, String sqlPath, Database db, boolean useVarchar,
			boolean materialized, String tableName) throws Exception {
		Xfd xfd = new Xfd(xfdPath);
		String table = xfd.table(tableName);
		List<String> columns = new ArrayList<String>();
		for (Element field : xfd.fields) {
			int length = number(field, "length");
			String cut = "SUBSTRING(record FROM " + (number(field, "offset") + 1) + " FOR " + length + ")";
			if (isNumeric(field)) {
				cut = "CAST(" + cut + " AS NUMERIC(" + length + ")) / 1" + "0".repeat(number(field, "scale"));
			} else if (useVarchar) {
				cut = "RTRIM(" + cut + ")";
			}
			columns.add("  CAST(" + cut + " AS " + sqlType(field, useVarchar) + ") AS " + sqlName(field.getAttribute("name")));
		}
		write(sqlPath, "CREATE " + (materialized ? "MATERIALIZED " : "") + "VIEW " + table + "_view AS SELECT\n"
				+ String.join(",\n", columns) + "\nFROM " + table + ";\n");
	}

	/**
	 * Writes <code>CREATE TABLE</code> with a column per field and the primary key of the chosen columns.
	 * 
	 * @param tableName the table, or null for the XFD's
	 */
	public static void generateDDL(String xfdPath, String sqlPath, Database db, boolean useVarchar,
			List<String> primaryKeys, String tableName) throws Exception {
		Xfd xfd = new Xfd(xfdPath);
		List<String> columns = new ArrayList<String>();
		for (Element field : xfd.fields) {
			columns.add("  " + sqlName(field.getAttribute("name")) + " " + sqlType(field, useVarchar));
		}
		if (!primaryKeys.isEmpty()) {
			columns.add("  PRIMARY KEY (" + String.join(", ", primaryKeys) + ")");
		}
		write(sqlPath, "CREATE TABLE " + xfd.table(tableName)
				+ " (\n" + String.join(",\n", columns) + "\n);\n");
	}

	private static void write(String sqlPath, String sql) throws IOException {
		Files.write(Paths.get(sqlPath), sql.getBytes(StandardCharsets.ISO_8859_1));
	}
}
