package com.privavik.eclipse.sqlexplorer.edittable;

/**
 * Exception for DDL generator or parse exception. 
 * 
 *
 */
public class DDLException extends Exception {

	private static final long serialVersionUID = -5973551251277376178L;
	private String message;
	
	/**
	 * Keeps the message in its own field; getMessage returns it, the superclass gets none.
	 */
	public DDLException(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
