/*
 * Fetches terminal contexts and requests read-write access for a participant, both asynchronously;
 * sendData, unlike IClTerminalEventsClient.onData, also takes a sessionId.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;
import com.privavik.eclipse.codetogether.terminals.TerminalContext;

import java.util.concurrent.CompletableFuture;

public interface IClTerminalService extends IClOutboundAPI {
	
    CompletableFuture<TerminalContext[]> getTerminalContexts();
    
    CompletableFuture<Boolean> requestReadWrite(String terminalId, String participantId);
    
	void sendData(String sessionId, String terminalId, String data);
}
