/*
 * Subtype of LocalServerCoreException, so handlers for that type also catch it; it is built from a
 * message alone or with a cause.
 */
package com.privavik.eclipse.webclipse.livepreview.exceptions;

import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

public class LivePreviewCoreException extends LocalServerCoreException {

	private static final long serialVersionUID = 4154303656192243869L;

	public LivePreviewCoreException(String message) {
		super(message);
	}

	public LivePreviewCoreException(String string, Throwable t) {
		super(string, t);
	}
}
