package com.privavik.eclipse.codetogether.webicons;

/**
 * Thrown when a JSON icon definition cannot be turned into an IconDefinition.
 */
public class InvalidIconDefinition extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidIconDefinition(String message) {
		super(message);
	}

	public InvalidIconDefinition(String message, Throwable cause) {
		super(message, cause);
	}
}
