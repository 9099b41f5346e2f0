package com.welbenex.etp.transaction.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.ecs.exec.DisplayP;
import com.welbenex.ecs.exec.UnbufferedMemory;
import com.welbenex.ecs.exec.Variable;
import com.welbenex.etp.transaction.api.TransactionTags;
import com.welbenex.etp.transaction.bridge.BridgeFacility;
import com.welbenex.etp.transaction.bridge.TaskInfo;
import com.welbenex.etp.transaction.exception.TransactionException;
import com.welbenex.etp.transaction.link.Program;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProgramControlTest {
	private final ProgramControl control = new ProgramControl();
	private final List<String> dumped = new ArrayList<String>();
	private BridgeFacility facility;
	private TransactionEnvironment env;

	@BeforeEach
	void setUp() {
		Properties settings = new Properties();
		settings.setProperty("sysid", "ETP1");
		settings.setProperty("transaction.CINQ.program", "CUSTINQ");
		settings.setProperty("resource.runner", "java.lang.Thread");
		settings.setProperty("resource.logo", "logo.txt");
		facility = new BridgeFacility(new TaskInfo("ETP1"));
		env = new TransactionEnvironment(settings, facility) {
			@Override
			public void dump(String source, String text) {
				dumped.add(text);
			}
		};
	}

	private static Variable item(String value, int length) {
		Variable v = new Variable();
		v.declare(new UnbufferedMemory(length, "ITEM"), 0, length, "ITEM", null, value, null, null, null, 0);
		return v;
	}

	private static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	private TransactionException fails(String command, TransactionTags tags, Object... data) {
		return assertThrows(TransactionException.class, () -> {
			switch (command) {
			case "LINK" -> control.link(env, tags, data);
			case "XCTL" -> control.xctl(env, tags, data);
			default -> control.returnControl(env, tags, data);
			}
		});
	}

	@Test
	void linkReturnsWhatTheProgramWroteIntoTheCommArea() {
		Variable commArea = item("CUST0042", 20);
		control.link(env, new TransactionTags("PROGRAM", "COMMAREA"), new Object[] { "CUSTINQ ", commArea });
		assertEquals("FOUND CUST0042 L2   ", commArea.toText());
		assertEquals(1, env.getProgramLevel());
	}

	@Test
	void linkByTransactionWithChannelAndInputMessage() {
		Variable commArea = item("CUST0007", 30);
		control.link(env, new TransactionTags("TRANSID", "COMMAREA", "LENGTH", "DATALENGTH", "CHANNEL", "INPUTMSG",
				"INPUTMSGLEN", "SYNCONRETURN"), new Object[] { "CINQ", commArea, 30, 8, "ORDERS", "HI", 4 });
		assertEquals(String.format("%-30s", "FOUND CUST0007 L2 ORDERS"), commArea.toText());
		assertArrayEquals(new byte[] { 'H', 'I', 0, 0 }, facility.getReceiveResult().getData());
		assertEquals("ORDERS", env.getChannel("ORDERS", false).getName());
	}

	@Test
	void loadGivesProgramRunnableOrResourceBytes() {
		Object[] data = { "CUSTINQ", (Runnable) () -> { } };
		control.load(env, new TransactionTags("PROGRAM", "SET"), data);
		assertInstanceOf(Program.class, data[1]);

		DisplayP length = new DisplayP();
		length.declare(new UnbufferedMemory(4, "L"), 0, 4, "L", 4, "9", null, null, null, 0);
		data = new Object[] { "RUNNER", (Runnable) () -> { }, length };
		control.load(env, new TransactionTags("PROGRAM", "ENTRY", "LENGTH"), data);
		assertInstanceOf(Thread.class, data[1]);
		assertEquals(0, length.toInt());

		data = new Object[] { "LOGO", null, length };
		control.load(env, new TransactionTags("RESOURCE", "SET", "FLENGTH"), data);
		assertEquals("ETP LOGO\n", text((byte[]) data[1]));
		assertEquals(9, length.toInt());

		assertEquals(27, assertThrows(TransactionException.class,
				() -> control.load(env, new TransactionTags("RESOURCE", "SET"), new Object[] { "NOTHERE", null })).getResp());
	}

	@Test
	void releaseSyncpointsEndAndDump() {
		control.link(env, new TransactionTags("PROGRAM", "COMMAREA"), new Object[] { "CUSTINQ", item("C1", 20) });
		control.prepare();
		control.commit();
		control.rollback();
		control.abort();
		control.dump(env, new TransactionTags(), new Object[0]);
		assertEquals(List.of("Service ProgramControl", "Program Manager:", "Programs: [CUSTINQ]"), dumped);
		control.release(env, new TransactionTags("PROGRAM"), new Object[] { "CUSTINQ" });
		control.link(env, new TransactionTags("PROGRAM", "COMMAREA"), new Object[] { "XCTLPGM", item("C1", 20) });
		control.end();
		dumped.clear();
		control.dump(env, new TransactionTags(), new Object[0]);
		assertTrue(dumped.contains("Programs: []"));
	}

	@Test
	void xctlRunsTheProgramInTheCallersPlaceWithTheNewCommArea() {
		Variable commArea = item("CUST0042", 20);
		control.link(env, new TransactionTags("PROGRAM", "COMMAREA"), new Object[] { "XCTLPGM", commArea });
		assertEquals("FOUND CUST0099 L2\0\0\0\0\0\0\0", text(facility.getNextCommArea().toByteArrayNoCopy()));
		assertEquals("NEXT SCREEN", text(facility.getReceiveResult().getData()));
		assertNull(facility.getXCTLProgram());
		assertEquals("CUST0042            ", commArea.toText());
	}

	@Test
	void returnSetsTheNextTransaction() {
		control.returnControl(env, new TransactionTags("TRANSID", "IMMEDIATE", "COMMAREA", "LENGTH", "CHANNEL",
				"INPUTMSG", "ENDACTIVITY"), new Object[] { "NEXT", null, item("DATA", 4), 6, "CH1", "IN", null });
		assertEquals("NEXT", facility.getNextTransactionId());
		assertTrue(facility.isImmediate());
		assertArrayEquals(new byte[] { 'D', 'A', 'T', 'A', 0, 0 }, facility.getNextCommArea().toByteArrayNoCopy());
		assertEquals("CH1", facility.getNextCommChannel().getName());
		assertEquals("IN", text(facility.getReceiveResult().getData()));
		assertTrue(facility.isActivityEnded());
	}

	@Test
	void errorsCarryTheirResponseCodes() {
		TransactionTags link = new TransactionTags("PROGRAM", "COMMAREA", "LENGTH", "DATALENGTH", "CHANNEL");
		TransactionException e = fails("LINK", link, "        ", item("A", 4), 4, 4, "CH");
		assertEquals(27, e.getResp());
		assertEquals(27, fails("LINK", link, "NOPGM", item("A", 4), 4, 4, "CH").getResp());
		e = fails("LINK", link, "CUSTINQ", item("A", 4), 32768, 4, "CH");
		assertEquals(22, e.getResp());
		assertEquals(11, e.getResp2());
		e = fails("LINK", link, "CUSTINQ", item("A", 4), 4, 5, "CH");
		assertEquals(22, e.getResp());
		assertEquals(13, e.getResp2());
		assertEquals(122, fails("LINK", link, "CUSTINQ", item("A", 4), 4, 4, "BAD NAME").getResp());
		assertEquals(16, fails("XCTL", new TransactionTags("PROGRAM", "SYSID"), "CUSTINQ", "ETP2").getResp());
		e = fails("LINK", new TransactionTags("PROGRAM", "COMMAREA"), "RETPGM", item("A", 4));
		assertEquals(16, e.getResp());
		assertEquals("Cannot RETURN COMMAREA at program level 2", e.getMessage());
		assertEquals(1, env.getProgramLevel());
	}
}
