/*
 * Runs DFSRRC00 both ways: as a batch step through main, and online through a LINK to IMSONL. Both
 * use an in-memory H2 database that is created once for the class. Before each run, reset puts the
 * private statics back through reflection, routes the listing into a buffer that the assertions
 * read, and sets or clears the IMS, DB and sql.url system properties that the batch path reads.
 */
package com.welbenex.eims.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.exec.UnbufferedMemory;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.etp.transaction.api.TransactionTags;
import com.welbenex.etp.transaction.services.ProgramControl;
import com.welbenex.etp.transaction.services.TransactionEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DFSRRC00Test {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after createDatabase closes its
	 * connection, so later connections on this URL still see the custdb table.
	 */
	private static final String URL = "jdbc:h2:mem:ims;DB_CLOSE_DELAY=-1";
	/**
	 * One property holds two paths, the PSB source and the DBD source, joined by '+'.
	 */
	private static final String IMS = "src/test/resources/ims/custpsb.psb+src/test/resources/ims/custdb.dbd";
	private final ByteArrayOutputStream listing = new ByteArrayOutputStream();

	@BeforeAll
	static void createDatabase() throws Exception {
		try (Connection c = DriverManager.getConnection(URL)) {
			c.createStatement().execute("CREATE TABLE custdb (id VARCHAR(6) PRIMARY KEY, record VARCHAR(80))");
		}
	}

	/** DFSRRC00 keeps its state in statics: each test starts it afresh */
	@BeforeEach
	void reset() throws Exception {
		set("initted", false);
		set("batchEnvironment", false);
		set("liststream", new PrintStream(listing, true));
		// sql.url is set again on every reset. The last online case clears it, so the deploy
		// setting is left as the only source of the URL.
		System.setProperty("sql.url", URL);
		System.clearProperty("IMS");
		System.clearProperty("DB");
	}

	private static void set(String name, Object value) throws Exception {
		Field field = DFSRRC00.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Swaps System.out while main runs and returns what the program printed; messages written to
	 * the listing go to the listing buffer instead.
	 */
	private String batch(String... args) {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		DFSRRC00.main(args);
		System.setOut(saved);
		return out.toString();
	}

	@Test
	void batchCallsDlitcblWithThePcbAndKeepsItsReturnCode() {
		System.setProperty("IMS", IMS);
		System.setProperty("DB", "data/CUSTDB");
		// The expected PCB text is CUSTDB padded to 29 columns (6 + 23 spaces), then 00006, then
		// 11 spaces.
		assertEquals("DLITCBL received PCB [CUSTDB" + " ".repeat(23) + "00006" + " ".repeat(11) + "]",
				batch("DLI,CUSTDB,CUSTPSB").trim());
		assertEquals(4, DFSRRC00.getReturnCode());

		System.setProperty("dlitcbl.stoprun", "12");
		// The same arguments given as three separate args, rather than one comma-joined arg, must
		// reach the same run.
		batch("DLI", "CUSTDB", "CUSTPSB");
		System.clearProperty("dlitcbl.stoprun");
		assertEquals(12, DFSRRC00.getReturnCode());
	}

	@Test
	void batchErrors() {
		// Each call fixes one more input than the one before, so each run fails on the next check
		// in turn.
		batch("IMS,CUSTDB");
		System.setProperty("DB", "data/CUSTDB");
		batch("DLI,CUSTDB,CUSTPSB");
		System.setProperty("IMS", IMS);
		batch("DLI,CUSTDB,NOPSB");
		System.clearProperty("DB");
		batch("DLI,CUSTDB,CUSTPSB");
		System.setProperty("DB", "data/NOTABLE");
		batch("DLI,CUSTDB,CUSTPSB");
		// (?s) lets .* cross line breaks, and the pattern requires the five messages in this exact
		// order.
		assertTrue(listing.toString().matches("(?s).*argument 0 must be 'DLI'.*Must supply 'IMS' Data Definition.*Must supply a PSB named 'NOPSB'.*"
				+ "Must supply 'DB' Data Definition.*Could not open IMS DB DATA 'data/NOTABLE'.*"));
	}

	private String online(Properties settings) throws Exception {
		reset();
		Variable commArea = new Variable();
		commArea.declare(new UnbufferedMemory(30, "CA"), 0, 30, "CA", null, "", null, null, null, 0);
		// A null terminal makes this a task without a principal facility.
		new ProgramControl().link(new TransactionEnvironment(settings, null), new TransactionTags("PROGRAM", "COMMAREA"),
				new Object[] { "IMSONL", commArea });
		return commArea.toText().trim();
	}

	@Test
	void onlineProgramGetsPsbDbdAndFileFromTheDeploySettings() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("sql.url", URL);
		assertEquals("NO PSB", online(settings));

		settings.setProperty("imsdb.enabled", "true");
		settings.setProperty("imsdb.mapping.DB", "data/CUSTDB");
		settings.setProperty("imsdb.mapping.PSB", "src/test/resources/ims/custpsb.psb");
		assertEquals("NO PSB", online(settings));
		// Both messages must have been listed by the second online run, even though its COMMAREA
		// still reads NO PSB.
		assertTrue(listing.toString().matches("(?s).*Must enable and configure IMS DB.*Must provide ETP deploy settings.*"));

		settings.setProperty("imsdb.mapping.DMB", "src/test/resources/ims/custdb.dbd");
		System.clearProperty("sql.url");
		assertEquals("CUSTDB CUSTDB true CUSTDB", online(settings));
	}
}
