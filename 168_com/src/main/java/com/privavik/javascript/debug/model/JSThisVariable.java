package com.privavik.javascript.debug.model;

import org.mozilla.xpcom.jsdIValue;

/**
 * A special JSVariable that corresponds to the "this" variable in a JavaScript scope
 */
public class JSThisVariable extends JSVariable {
	/**
	 * Fixed name of the variable; the value is whatever thisValue is.
	 */
	private static final String THIS = "this"; //$NON-NLS-1$

	public JSThisVariable(JSDebugTarget debugTarget, jsdIValue thisValue) {
		super(debugTarget, THIS, thisValue);
	}
}
