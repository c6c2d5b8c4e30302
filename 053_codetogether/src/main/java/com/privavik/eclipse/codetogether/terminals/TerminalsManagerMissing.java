/*
 * Terminal manager that does nothing: it reports itself unavailable, lists no terminals, refuses
 * read/write requests and ignores sharing, focus, listener, connection and incoming data calls.
 */
package com.privavik.eclipse.codetogether.terminals;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.comms.ITerminalManager;

import java.util.concurrent.CompletableFuture;

/**
 * Null implementation of terminal manager
 *
 */
public class TerminalsManagerMissing extends TerminalsManager {
	@Override
	public boolean isAvailable() {
		return false;
	}
	
	@Override
	public TerminalContext[] getTerminalContexts() {
		// A new empty array on each call, never null.
		return new TerminalContext[0];
	}

	@Override
	public CompletableFuture<Boolean> requestReadWrite(String terminalId, String participant) {
		// Already completed with false, so chained callbacks run at once as a refusal.
		return CompletableFuture.completedFuture(false);
	}

	@Override
	public void stopSharing(String terminalId) {
	}

	@Override
	public void focus(String terminalId) {
	}

	@Override
	public void addTerminalListener(ITerminalManager.ITerminalListener listener) {
	}

	@Override
	public void removeTerminalListener(ITerminalManager.ITerminalListener listener) {
	}

	@Override
	public void setConnection(IBackendConnection connection) {
	}

	@Override
	public void onData(String sessionTeamKey, String terminalId, String data) {
	}
}
