/*
 * Checked exception that carries a message and, through its two-argument constructor, the
 * exception that caused it.
 */
package com.privavik.eclipse.webclipse.livepreview.exceptions;

public class FileInjectException extends Exception {

	private static final long serialVersionUID = 4401262357959572168L;

	public FileInjectException(String string, Exception e) {
		super(string, e);
	}

	public FileInjectException(String string) {
		super(string);
	}
}
