/*
 * Starts an embedded Jetty server on src/main/webapp and connects two client terminals. Each
 * terminal registers an id by sending it as its first text. The test checks that a message for one
 * terminal reaches only that terminal, and that closing a session drops every id it registered. It
 * then compiles a RAC class outside the class path and runs the context loader to check that the
 * class is loaded through rac.classpath.
 */
package com.welbenex.etp.transaction.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welbenex.ecc.RAC;
import com.welbenex.ecc.RACFactory;
import com.welbenex.etp.transaction.security.SecurityJAAS;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.tools.ToolProvider;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TerminalWebSocketTest {

	/** A terminal: sends its session id, keeps what the server sends */
	static class Terminal extends Endpoint {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		Session session;

		@Override
		public void onOpen(Session session, EndpointConfig config) {
			this.session = session;
			session.addMessageHandler(new MessageHandler.Whole<String>() {
				@Override
				public void onMessage(String message) {
					received.add(message);
				}
			});
		}
	}

	private static Terminal connect(int port, String terminalId) throws Exception {
		Terminal terminal = new Terminal();
		ContainerProvider.getWebSocketContainer().connectToServer(terminal, null, URI.create("ws://localhost:" + port + "/terminalwebsocket"));
		// The first text is taken as the terminal id, and the handler maps that id to this
		// session.
		terminal.session.getBasicRemote().sendText(terminalId);
		return terminal;
	}

	private static void await(String terminalId, boolean open) throws InterruptedException {
		// Registration happens on the server side after the send, so this polls up to 100 times 50
		// ms (5 seconds) for the expected state.
		for (int i = 0; i < 100 && (ApplicationContextHelper.getWebsocketSessionHandler().findSession(terminalId) != null) != open; i++) {
			Thread.sleep(50);
		}
		assertEquals(open, ApplicationContextHelper.getWebsocketSessionHandler().findSession(terminalId) != null);
	}

	@Test
	void startMessageReachesOnlyThatTerminal(@TempDir Path racDir) throws Exception {
		// Port 0 makes Jetty bind a free port, which is read back from the connector.
		Server server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the web app use the test's own classes, so the
		// ApplicationContextHelper statics the test reads are the ones the server fills.
		webapp.setParentLoaderPriority(true);
		WebSocketServerContainerInitializer.configure(webapp, null);
		server.setHandler(webapp);
		server.start();
		try {
			assertNull(SecurityJAAS.OurRAC);
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			Terminal a = connect(port, "TERM-A");
			Terminal b = connect(port, "TERM-B");
			await("TERM-A", true);
			await("TERM-B", true);
			new TerminalWebSocketServer().sendToTerminal("TERM-A", "ABCD");
			assertEquals("/servlet?transid=ABCD&scode=SD", a.received.poll(5, TimeUnit.SECONDS));
			// Terminal B must receive nothing within 300 ms.
			assertNull(b.received.poll(300, TimeUnit.MILLISECONDS));
			// A second id on the same session; removeSession drops every id mapped to it, so both
			// must vanish on close.
			a.session.getBasicRemote().sendText("TERM-A2");
			await("TERM-A2", true);
			a.session.close();
			await("TERM-A", false);
			await("TERM-A2", false);

			// a RAC class outside the class path, from rac.classpath; its toString gives the rac.classpath that Setup got
			Path source = Files.writeString(racDir.resolve("SampleRAC.java"), "public class SampleRAC implements " + RAC.class.getName()
					+ " { String p; public boolean Setup(java.util.Properties p) { this.p = p.getProperty(\"rac.classpath\"); return true; }"
					+ " public String toString() { return p; } }");
			// Compiles against the test class path so the RAC interface resolves; 0 is the
			// compiler's success code.
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), source.toString()));

			webapp.setInitParameter("rac.class", "SampleRAC");
			// The first entry does not exist; the class must still load from racDir, the second
			// entry.
			webapp.setInitParameter("rac.classpath", "missing.jar" + File.pathSeparator + racDir);
			new TerminalWebSocketLoader().contextInitialized(new ServletContextEvent(webapp.getServletContext()));
			// toString returns the rac.classpath value that Setup received, showing that the init
			// parameters reached it.
			assertEquals("missing.jar" + File.pathSeparator + racDir, SecurityJAAS.OurRAC.toString());
		} finally {
			server.stop();
		}
	}

	@Test
	void racFactoryRules() {
		assertNull(RACFactory.getRAC(null, null));
		// String is not a RAC, so the cast fails inside getRAC and it answers null.
		assertNull(RACFactory.getRAC("java.lang.String", null));
	}
}
