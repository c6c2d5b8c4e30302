/*
 * Direct incoming API exposing terminal contexts, asynchronous read-write requests and data sends,
 * with requests and writes carrying a primaryCodeId.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.terminals.TerminalContext;

import java.util.concurrent.CompletableFuture;

public interface IRemoteTerminalService extends IDirectIncomingAPI {
	TerminalContext[] getTerminalContexts();
	CompletableFuture<Boolean> requestReadWrite(String id, String primaryCodeId);
	void sendData(String id, String data, String writerPrimaryCodeId);
}
