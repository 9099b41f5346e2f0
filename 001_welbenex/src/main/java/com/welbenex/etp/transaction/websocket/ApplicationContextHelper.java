/*
 * One handler is made when the class initializes, so every caller shares the same session maps.
 */
package com.welbenex.etp.transaction.websocket;

/**
 * The application's shared objects.
 */
public class ApplicationContextHelper {
	private static final TerminalWebSocketSessionHandler sessionHandler = new TerminalWebSocketSessionHandler();

	public static TerminalWebSocketSessionHandler getWebsocketSessionHandler() {
		return sessionHandler;
	}
}
