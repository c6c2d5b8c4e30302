/*
 * Manages shared terminals: it lists their contexts, grants read-write access asynchronously,
 * stops sharing or focuses a terminal by id, and notifies registered listeners.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.terminals.TerminalContext;

import java.util.concurrent.CompletableFuture;

public interface ITerminalManager {
	public TerminalContext[] getTerminalContexts();

	public CompletableFuture<Boolean> requestReadWrite(String id, String participant);
	
	public void stopSharing(String id);
	
	public void focus(String id);

	public void addTerminalListener(ITerminalListener listener);

	public void removeTerminalListener(ITerminalListener listener);

	/**
	 * Listeners get a single no-argument callback and must re-read the contexts themselves.
	 */
	public interface ITerminalListener {
		public void terminalContextsChanged();
	}

}
