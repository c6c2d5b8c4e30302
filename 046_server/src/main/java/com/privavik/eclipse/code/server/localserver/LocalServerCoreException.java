package com.privavik.eclipse.code.server.localserver;

/**
 * A failure of the local web server (start, bind, preferences) or of a part that serves through
 * it.
 */
public class LocalServerCoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public LocalServerCoreException(String message) {
		super(message);
	}

	public LocalServerCoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
