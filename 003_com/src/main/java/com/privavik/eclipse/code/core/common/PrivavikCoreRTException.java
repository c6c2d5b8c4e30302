/*
 * Unchecked exception that keeps its cause in its own field, returned by getCause, instead of
 * passing it to the superclass. The constructors that take only a message leave the cause null.
 */
package com.privavik.eclipse.code.core.common;

public class PrivavikCoreRTException extends RuntimeException {

	private Throwable cause;
	
	public PrivavikCoreRTException() {
		super();
	}

	public PrivavikCoreRTException(String theMessage) {
		super(theMessage);
	}

	public PrivavikCoreRTException(String theMessage, Throwable theCause) {
		super(theMessage);
		cause = theCause;
	}

	public PrivavikCoreRTException(Throwable theCause) {
		// The message comes from the cause, so a null cause throws a NullPointerException here.
		super(theCause.getMessage());
		cause = theCause;
	}

	/**
	 * A nested exception.
	 * 
	 * @return nested exception.
	 */
	public Throwable getCause() {
		return cause;
	}

}
