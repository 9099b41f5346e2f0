package com.welbenex.etp.transaction.websocket;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.context.ApplicationScoped;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

@ApplicationScoped
@ServerEndpoint(value = "/terminalwebsocket")
public class TerminalWebSocketServer {

    private TerminalWebSocketSessionHandler sessionHandler;

    @OnOpen
    public void onOpen(Session session) {
        getSessionHandler().addWebsocketSession(session);
    }

    @OnClose
    public void onClose(Session session) {
        getSessionHandler().removeSession(session);
    }

    @OnError
    public void onError(Throwable error) {
        Logger.getLogger(TerminalWebSocketServer.class.getName()).log(Level.SEVERE, null, error);
    }

    /**
     *
     * @param message is the message from the browser
     * @param session is the websocket session the message came from
     */
    @OnMessage
    public void onMessage(String message, Session session) {
        // The session travels with the message so the handler can tie the request to its terminal.
        getSessionHandler().addTerminalRequest(message, session);
    }

    /**
     * Tells the terminal of the given session to start a transaction.
     *
     * @param sessionId is the id of the session to notify
     * @param transid is the TRANSID being started on the Terminal
     */
    public void sendToTerminal(String sessionId, String transid) {
        Session session = getSessionHandler().findSession(sessionId);
        // For transid "ABCD" this sends "/servlet?transid=ABCD&scode=SD", with transid inserted as
        // given.
        String msg = "/servlet?transid=" + transid + "&scode=SD";
        sendToSession(session, msg);
    }

    private void sendToSession(Session session, String message) {
        try {
            // A failed send is logged, not rethrown, so callers cannot tell that delivery failed.
            session.getBasicRemote().sendText(message);
        } catch (IOException ex) {
            Logger.getLogger(TerminalWebSocketServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public TerminalWebSocketSessionHandler getSessionHandler() {
        // The handler is fetched on first use and cached. A handler set through setSessionHandler
        // takes precedence over this lookup.
        if (sessionHandler == null) {
            sessionHandler = ApplicationContextHelper.getWebsocketSessionHandler();
        }
        return sessionHandler;
    }

    public void setSessionHandler(TerminalWebSocketSessionHandler sessionHandler) {
        this.sessionHandler = sessionHandler;
    }
}
