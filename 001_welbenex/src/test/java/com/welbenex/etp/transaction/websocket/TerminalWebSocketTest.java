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
import java.util.Properties;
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
		terminal.session.getBasicRemote().sendText(terminalId);
		return terminal;
	}

	private static void await(String terminalId, boolean open) throws InterruptedException {
		TerminalWebSocketSessionHandler handler = ApplicationContextHelper.getWebsocketSessionHandler();
		for (int i = 0; i < 100 && (handler.findSession(terminalId) != null) != open; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	void startMessageReachesOnlyThatTerminal(@TempDir Path racDir) throws Exception {
		Server server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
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
			assertNull(b.received.poll(300, TimeUnit.MILLISECONDS));
			a.session.close();
			await("TERM-A", false);
			assertNull(ApplicationContextHelper.getWebsocketSessionHandler().findSession("TERM-A"));

			compileSampleRAC(racDir);
			webapp.setInitParameter("rac.class", "SampleRAC");
			webapp.setInitParameter("rac.classpath", racDir.toString());
			new TerminalWebSocketLoader().contextInitialized(new ServletContextEvent(webapp.getServletContext()));
			assertEquals("SampleRAC", SecurityJAAS.OurRAC.getClass().getName());
			assertEquals(racDir.toString(), SecurityJAAS.OurRAC.toString());
		} finally {
			server.stop();
		}
	}

	/** A RAC class outside the class path; its toString gives the rac.classpath that Setup got */
	private static void compileSampleRAC(Path dir) throws Exception {
		Path source = Files.writeString(dir.resolve("SampleRAC.java"), "public class SampleRAC implements "
				+ RAC.class.getName() + " { java.util.Properties p; public boolean Setup(java.util.Properties p) "
				+ "{ this.p = p; return true; } public String toString() { return p.getProperty(\"rac.classpath\"); } }");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), "-d", dir.toString(), source.toString()));
	}

	@Test
	void racFactoryRules(@TempDir Path racDir) throws Exception {
		assertNull(RACFactory.getRAC(null, null));
		assertNull(RACFactory.getRAC("NoSuchRAC", racDir.toString()));
		compileSampleRAC(racDir);
		RAC rac = RACFactory.getRAC("SampleRAC", "missing.jar" + File.pathSeparator + racDir);
		Properties props = new Properties();
		props.setProperty("rac.classpath", "x");
		assertEquals(true, rac.Setup(props));
		assertEquals("x", rac.toString());
		assertNull(RACFactory.getRAC("SampleRAC", null));
		assertNull(RACFactory.getRAC("java.lang.String", null));
	}
}
