/*
 * Checked exception for an out-of-sync condition, carrying a message and optionally a cause.
 */
package com.privavik.eclipse.code.livepreview.exceptions;

public class OutOfSyncException extends Exception {
	private static final long serialVersionUID = 5686688263172729961L;

	public OutOfSyncException(String msg){
		super(msg);
	}
	
	public OutOfSyncException(String msg, Throwable t){
		super(msg, t);
	}
}
