/*
 * Checked exception carrying the class name of a control that image detection does not handle.
 */
package com.privavik.eclipse.theming.icon.designer.detect;

public class UnknownControlException extends Exception {

	private static final long serialVersionUID = -8945957919023775016L;

	public UnknownControlException(String msg) {
		super(msg);
	}

}
