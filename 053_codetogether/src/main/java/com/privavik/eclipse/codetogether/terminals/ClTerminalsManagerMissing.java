/*
 * Terminal manager that reports terminals as unavailable: it has no contexts, refuses every write
 * request and ignores focus, sharing and listener calls.
 */
package com.privavik.eclipse.codetogether.terminals;

import com.privavik.eclipse.codetogether.comms.ITerminalManager;

import java.util.concurrent.CompletableFuture;

public class ClTerminalsManagerMissing extends ClTerminalsManager {

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public TerminalContext[] getTerminalContexts() {
		return new TerminalContext[] {};
	}

	@Override
	public CompletableFuture<Boolean> requestReadWrite(String terminalId, String participant) {
		// Completed with false at once, so callers see a refusal and no dialog is shown.
		return CompletableFuture.completedFuture(false);
	}

	@Override
	public void stopSharing(String terminalId) {
		// not applicable
	}

	@Override
	public void focus(String terminalId) {
		// do nothing
	}

	@Override
	public void addTerminalListener(ITerminalManager.ITerminalListener listener) {
		// do nothing
	}

	@Override
	public void removeTerminalListener(ITerminalManager.ITerminalListener listener) {
		// do nothing
	}

}
