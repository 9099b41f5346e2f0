package com.welbenex.etp.transaction.websocket;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.Session;

/**
 * Keeps the open terminal sessions, each found by the terminal session id that its browser sent.
 */
public class TerminalWebSocketSessionHandler {
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private final Map<String, Session> terminals = new ConcurrentHashMap<String, Session>();

	public void addWebsocketSession(Session session) {
		sessions.add(session);
	}

	/**
	 * @param message the terminal's session id, sent by the browser
	 */
	public void addTerminalRequest(String message, Session session) {
		terminals.put(message, session);
	}

	public Session findSession(String terminalId) {
		return terminals.get(terminalId);
	}

	public void removeSession(Session session) {
		sessions.remove(session);
		terminals.values().removeAll(Collections.singleton(session));
	}
}
