/*
 * Base for asynchronous Tern result collectors. It keeps the latest reported error and a timeout
 * flag, and checkForError rethrows the error on the caller's side, wrapping any non-Tern throwable
 * in a TernException.
 */
package com.privavik.eclipse.javascript.tern.bridge;

import tern.TernException;
import tern.server.protocol.ITernResultsAsyncCollector;
import tern.server.protocol.ITernResultsAsyncCollectorEx;

public abstract class AbstractAsyncCollector
	implements ITernResultsAsyncCollectorEx {
	
    private Throwable error;
    /**
     * Declared volatile so that a timeout set on another thread is seen by subclasses that check
     * it.
     */
    protected volatile boolean timedOut = false;

	protected void checkForError() throws TernException {
        if (error != null) {
            if (error instanceof TernException)
                throw (TernException) error;
            throw new TernException(error);
        }
	}

	public void timeout(ITernResultsAsyncCollector.TimeoutReason reason) {
		timedOut = true;
	}

	public void done() {
	}

	public void error(Throwable err) {
		error = err;
	}

}
