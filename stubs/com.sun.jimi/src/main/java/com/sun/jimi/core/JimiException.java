/* Stand-in for the Sun Jimi image library (com.sun.jimi.core.JimiException): an image could not be read or written. */
package com.sun.jimi.core;

public class JimiException extends Exception {
	public JimiException(String message) {
		super(message);
	}

	public JimiException(String message, Throwable cause) {
		super(message, cause);
	}
}
