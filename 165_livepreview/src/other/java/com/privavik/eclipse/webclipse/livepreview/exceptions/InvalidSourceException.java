/*
 * Checked exception that carries only a message, with no cause constructor.
 */
package com.privavik.eclipse.webclipse.livepreview.exceptions;

public class InvalidSourceException extends Exception {

	private static final long serialVersionUID = -494887041419567806L;

	public InvalidSourceException (String string) {
		super (string);
	}
}
