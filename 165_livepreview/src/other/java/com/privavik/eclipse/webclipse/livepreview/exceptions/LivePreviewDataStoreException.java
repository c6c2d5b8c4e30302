/*
 * Subtype of LivePreviewCoreException, so handlers for either parent type catch it; it takes a
 * message and an optional cause.
 */
package com.privavik.eclipse.webclipse.livepreview.exceptions;

public class LivePreviewDataStoreException extends LivePreviewCoreException {

	private static final long serialVersionUID = -1153175606632242883L;

	public LivePreviewDataStoreException(String string, Throwable t) {
		super(string, t);
	}
	
	public LivePreviewDataStoreException (String string) {
		super (string);
	}

}
