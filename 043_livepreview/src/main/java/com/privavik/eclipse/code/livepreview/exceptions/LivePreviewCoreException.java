/*
 * Live-preview exception built on LocalServerCoreException, so code handling that type also
 * catches this one; takes a message and an optional cause.
 */
package com.privavik.eclipse.code.livepreview.exceptions;

import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

public class LivePreviewCoreException extends LocalServerCoreException {

	private static final long serialVersionUID = 4154303656192243869L;

	public LivePreviewCoreException(String message) {
		super(message);
	}

	public LivePreviewCoreException(String message, Throwable t) {
		super(message, t);
	}
}
