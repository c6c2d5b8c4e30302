/*
 * Checked exception signalling an invalid source, carrying only a message.
 */
package com.privavik.eclipse.code.livepreview.exceptions;

public class InvalidSourceException extends Exception {

	private static final long serialVersionUID = -494887041419567806L;

	public InvalidSourceException(String message) {
		super(message);
	}
}
