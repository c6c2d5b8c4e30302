/*
 * Adds a setter for the step type to the JSDT thread reference.
 */
package com.privavik.eclipse.javascript.debug.core.jsdi;

import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;

public interface IThreadReference extends ThreadReference {
	
	public void setStepType(int stepType);
	
}
