/*
 * Base for the plug-in's debug elements, giving each one the same fixed debug model identifier
 * string in getModelIdentifier.
 */
package com.privavik.eclipse.code.debug.model;

import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

public abstract class CodeDebugElement extends DebugElement {

	public CodeDebugElement(IDebugTarget target) {
		super(target);
	}

	@Override
	public String getModelIdentifier() {
		return "com.privavik.eclipse.code.debugModel";
	}

}
