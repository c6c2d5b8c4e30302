/*
 * Specialization of LivePreviewCoreException for data store failures, with a message and an
 * optional cause.
 */
package com.privavik.eclipse.code.livepreview.exceptions;

public class LivePreviewDataStoreException extends LivePreviewCoreException {

	private static final long serialVersionUID = -1153175606632242883L;

	public LivePreviewDataStoreException(String message, Throwable t) {
		super(message, t);
	}
	
	public LivePreviewDataStoreException(String message) {
		super(message);
	}
}
