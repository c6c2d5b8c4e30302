/*
 * Checked exception for failures while injecting into a file, carrying a message and optionally
 * the causing exception.
 */
package com.privavik.eclipse.code.livepreview.exceptions;

public class FileInjectException extends Exception {

	private static final long serialVersionUID = 4401262357959572168L;
	
	public FileInjectException(String message) {
		super(message);
	}
	
	public FileInjectException(String message, Exception e) {
		super(message, e);
	}
	
}
