package com.privavik.eclipse.code.activation;

/**
 * Activation data or a system identifier that cannot be read.
 */
public class InvalidSystemDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidSystemDataException(String message) {
		super(message);
	}
}
