/*
 * Tests ProgramControl's LINK, LOAD, RELEASE, XCTL, RETURN, syncpoint and dump calls. Each call
 * gets its option names as TransactionTags and its values in an Object array of the same order.
 * One shared BridgeFacility subclass records each CommArea it hands out, and an environment
 * subclass keeps dump texts in a list instead of printing them, so tests can assert on both.
 * Failures are checked as RESP/RESP2 pairs.
 */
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
import com.welbenex.etp.transaction.link.CommArea;
import com.welbenex.etp.transaction.link.Program;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ProgramControlTest {
	private final ProgramControl control = new ProgramControl();
	private final List<String> dumped = new ArrayList<String>();
	private CommArea handed;
	private final BridgeFacility facility = new BridgeFacility(new TaskInfo("ETP1")) {
		@Override
		public CommArea getNextCommArea() {
			// handed keeps the last COMMAREA taken from the facility, so the XCTL test can inspect
			// it after Program.call has cleared the facility's copy.
			return handed = super.getNextCommArea();
		}
	};
	private final TransactionEnvironment env = new TransactionEnvironment(new Properties(), facility) {
		@Override
		public void dump(String source, String text) {
			dumped.add(text);
		}
	};

	private Variable item(String value, int length) {
		// A negative length picks a DisplayP and uses the absolute size: -4 gives a 4-byte
		// DisplayP item.
		Variable v = length < 0 ? new DisplayP() : new Variable();
		v.declare(new UnbufferedMemory(Math.abs(length), "ITEM"), 0, Math.abs(length), "ITEM", 4, value, null, null, null, 0);
		return v;
	}

	private void link(String program, Variable commArea) {
		control.link(env, new TransactionTags("PROGRAM", "COMMAREA"), new Object[] { program, commArea });
	}

	private static TransactionException fails(int resp, int resp2, Executable command) {
		TransactionException e = assertThrows(TransactionException.class, command);
		// RESP and RESP2 are compared as one "resp/resp2" string, so a failure shows both codes at
		// once.
		assertEquals(resp + "/" + resp2, e.getResp() + "/" + e.getResp2());
		return e;
	}

	@Test
	void linkReturnsWhatTheProgramWroteIntoTheCommArea() {
		Variable commArea = item("CUST0042", 20);
		// The trailing blank in the program name must not matter, since ProgramManager trims
		// names. The expected L2 matches the program level a LINK from level 1 runs at.
		link("CUSTINQ ", commArea);
		assertEquals("FOUND CUST0042 L2   ", commArea.toText());

		Properties settings = new Properties();
		settings.setProperty("transaction.CINQ.program", "CUSTINQ");
		TransactionEnvironment byTransaction = new TransactionEnvironment(settings, facility);
		// TRANSID CINQ reaches CUSTINQ through the transaction.CINQ.program setting. LENGTH 30
		// sets the COMMAREA size and DATALENGTH 8 the part sent.
		control.link(byTransaction, new TransactionTags("TRANSID", "COMMAREA", "LENGTH", "DATALENGTH", "CHANNEL", "INPUTMSG",
				"INPUTMSGLEN", "SYNCONRETURN"), new Object[] { "CINQ", commArea = item("CUST0007", 30), 30, 8, "ORDERS", "HI", 4 });
		assertEquals(String.format("%-30s", "FOUND CUST0007 L2 ORDERS"), commArea.toText());
		// INPUTMSG HI with INPUTMSGLEN 4 must arrive zero-padded to 4 bytes as the next RECEIVE's
		// message.
		assertArrayEquals(new byte[] { 'H', 'I', 0, 0 }, facility.getReceiveResult().getData());
	}

	@Test
	void loadGivesProgramRunnableOrResourceBytes() {
		Properties settings = new Properties();
		// resource.runner names a class to instantiate, while resource.logo names a class-path
		// file that getInputBytes reads.
		settings.setProperty("resource.runner", "java.lang.Thread");
		settings.setProperty("resource.logo", "logo.txt");
		TransactionEnvironment resources = new TransactionEnvironment(settings, facility);
		Object[] data = { "XCTLPGM", (Runnable) () -> { } };
		// LOAD PROGRAM SET must replace data[1] with a Program. run() then calls it at the current
		// level, and the expected effect is next transaction NEXT.
		control.load(resources, new TransactionTags("PROGRAM", "SET"), data);
		((Program) data[1]).run();
		assertEquals("NEXT", facility.getNextTransactionId());

		Variable length = item("9", -4);
		// ENTRY under resource.runner must yield a Thread instance and set LENGTH to 0.
		control.load(resources, new TransactionTags("PROGRAM", "ENTRY", "LENGTH"), data = new Object[] { "RUNNER", data[1], length });
		assertInstanceOf(Thread.class, data[1]);
		assertEquals(0, length.toInt());

		control.load(resources, new TransactionTags("RESOURCE", "SET", "FLENGTH"), data = new Object[] { "LOGO", null, length });
		assertEquals("ETP LOGO\n", new String((byte[]) data[1]));
		// FLENGTH 9 is the byte count of "ETP LOGO\n": eight characters plus the newline.
		assertEquals(9, length.toInt());
	}

	@Test
	void releaseSyncpointsEndAndDump() {
		control.load(env, new TransactionTags("PROGRAM", "SET"), new Object[] { "CUSTINQ", new Thread() });
		link("CUSTINQ", item("C1", 20));
		control.prepare();
		control.commit();
		control.rollback();
		control.abort();
		control.dump(env, null, null);
		control.release(env, new TransactionTags("PROGRAM"), new Object[] { "CUSTINQ" });
		control.dump(env, null, null);
		link("CUSTINQ", item("C1", 20));
		control.end();
		control.dump(env, null, null);
		// The first dump adds three texts (the service, the manager header and the program list).
		// So indices 5 and 8 are the program lists after RELEASE and after end, and both must be
		// empty.
		assertEquals("[Service ProgramControl, Program Manager:, Programs: [CUSTINQ]]", dumped.subList(0, 3).toString());
		assertEquals("[Programs: [], Programs: []]", List.of(dumped.get(5), dumped.get(8)).toString());
	}

	@Test
	void xctlRunsTheProgramInTheCallersPlaceWithTheNewCommArea() {
		Variable commArea = item("CUST0042", 20);
		link("XCTLPGM", commArea);
		// The handed COMMAREA is 24 bytes: the 17 characters of "FOUND CUST0099 L2" plus 7 zero
		// bytes.
		assertEquals("FOUND CUST0099 L2\0\0\0\0\0\0\0", new String(handed.toByteArrayNoCopy()));
		assertNull(facility.getNextCommArea());
		assertEquals("NEXT SCREEN", new String(facility.getReceiveResult().getData()));
		// The caller's item keeps its own text, because the program run by XCTL got the new
		// COMMAREA, not this one.
		assertEquals("CUST0042            ", commArea.toText());
	}

	@Test
	void returnSetsTheNextTransaction() {
		control.returnControl(env, new TransactionTags("TRANSID", "IMMEDIATE", "COMMAREA", "LENGTH", "CHANNEL",
				"INPUTMSG", "ENDACTIVITY"), new Object[] { "NEXT", null, item("DATA", 4), 6, "CH1", "IN", null });
		// LENGTH 6 with the 4-byte item DATA gives a 6-byte COMMAREA whose last two bytes are
		// zero.
		assertEquals("NEXT", facility.getNextTransactionId());
		assertTrue(facility.isImmediate() && facility.isActivityEnded());
		assertArrayEquals(new byte[] { 'D', 'A', 'T', 'A', 0, 0 }, facility.getNextCommArea().toByteArrayNoCopy());
		assertEquals("CH1", facility.getNextCommChannel().getName());
		assertEquals("IN", new String(facility.getReceiveResult().getData()));
	}

	@Test
	void errorsCarryTheirResponseCodes() {
		TransactionTags tags = new TransactionTags("PROGRAM", "COMMAREA", "LENGTH", "DATALENGTH", "CHANNEL");
		// A blank name and an unknown name both fail as 27/1.
		fails(27, 1, () -> control.link(env, tags, new Object[] { "        ", item("A", 4), 4, 4, "CH" }));
		fails(27, 1, () -> control.link(env, tags, new Object[] { "NOPGM", item("A", 4), 4, 4, "CH" }));
		// LENGTH 32768 fails as 22/11, and DATALENGTH 5 above LENGTH 4 fails as 22/13.
		fails(22, 11, () -> control.link(env, tags, new Object[] { "CUSTINQ", item("A", 4), 32768, 4, "CH" }));
		fails(22, 13, () -> control.link(env, tags, new Object[] { "CUSTINQ", item("A", 4), 4, 5, "CH" }));
		// The space in "BAD NAME" is outside Container.LEGAL_CHANNEL_NAME, so the command fails as
		// 122/1.
		fails(122, 1, () -> control.link(env, tags, new Object[] { "CUSTINQ", item("A", 4), 4, 4, "BAD NAME" }));
		fails(16, 1, () -> control.xctl(env, new TransactionTags("PROGRAM", "SYSID"), new Object[] { "CUSTINQ", "ETP2" }));
		assertEquals("Cannot RETURN COMMAREA at program level 2", fails(16, 2, () -> link("XCTLPGM", item("RETURN", 6))).getMessage());
		// The level is back at 1 after the failed LINK because Program.call restores it in its
		// finally block.
		assertEquals(1, env.getProgramLevel());
	}
}
