/*
 * Checked exception built from a message alone or with any Throwable as its cause.
 */
package com.privavik.eclipse.webclipse.livepreview.exceptions;

public class OutOfSyncException extends Exception {

	private static final long serialVersionUID = 5686688263172729961L;

	public OutOfSyncException(String message) {
		super(message);
	}

	public OutOfSyncException(String string, Throwable t) {
		super(string, t);
	}
}
