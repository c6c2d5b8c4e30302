package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.ExpressionHandle;

import org.eclipse.debug.core.model.IDebugTarget;

/**
 * The placeholder variable a scope or variable shows while its real children are being loaded.
 */
public class CodeMockVariable extends CodeVariable {

	public CodeMockVariable(IDebugTarget debugTarget) {
		super(debugTarget);
		setExpressionHandle(new ExpressionHandle("", "", "Loading...", "", false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public boolean supportsValueModification() {
		return false;
	}
}
