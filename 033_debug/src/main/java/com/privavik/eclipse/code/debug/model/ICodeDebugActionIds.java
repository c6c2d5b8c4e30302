/*
 * Numeric codes for the five suspend, resume and step actions of a debug session.
 */
package com.privavik.eclipse.code.debug.model;

public interface ICodeDebugActionIds {
	public static final int SUSPEND = 1;
	public static final int RESUME = 2;
	public static final int STEP_OVER = 3;
	public static final int STEP_INTO = 4;
	public static final int STEP_RETURN = 5;
}
