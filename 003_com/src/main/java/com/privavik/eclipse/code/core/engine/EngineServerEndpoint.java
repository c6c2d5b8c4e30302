/*
 * Bridges WebSocket lifecycle events to the EngineService engine, forwarding each open, close,
 * error and text message to it.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

@ServerEndpoint("/endpoint")
public class EngineServerEndpoint {

    /**
     * Taken when the server creates this endpoint object, so it is whichever engine is current at
     * that moment.
     */
    private EngineService engine = EngineService.getEngine();
	
	@OnOpen
	public void onOpen(Session session) {

		CodeCore.debug("Server endpoint connected to session: " + session.getId());
		// Raises the text message limit to 10 × 1024 × 1024 = 10,485,760 bytes so large messages
		// are not rejected.
		session.setMaxTextMessageBufferSize(10 * 1024 * 1024);
		engine.initializeConnection(session);
	}
	
	@OnClose
	public void onClose(Session session) {
	    engine.disposeConnection();
	}
	
	@OnError
	public void onError(Session session, Throwable error) {
        CodeCore.getDefault().log(error);
        engine.handleError(error);
	}
	
	@OnMessage
	public void onMessage(Session session, String message) {
		engine.handleMessage(message);
    }
    
}
