/*
 * Wraps the expression handle from a watch evaluation as an Eclipse watch result. It exposes the
 * handle through a new CodeVariable, so the value's children load lazily like any other variable.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.ExpressionHandle;
import com.privavik.eclipse.code.debug.CodeDebug;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionResult;

public class CodeWatchExpressionResult implements IWatchExpressionResult {

	private final ExpressionHandle expressionHandle;
	private final CodeVariable expressionVariable;

	public CodeWatchExpressionResult(ExpressionHandle expressionHandle, IDebugTarget debugTarget) {
		this.expressionHandle = expressionHandle;

		this.expressionVariable = new CodeVariable(debugTarget);
		// The handle is set right away because the variable's value and name read it.
		this.expressionVariable.setExpressionHandle(expressionHandle);
	}

	@Override
	public IValue getValue() {
		try {
			return expressionVariable.getValue();
		} catch (DebugException e) {
			// A failure is logged and reported as a null value.
			CodeDebug.getDefault().log(e);
			return null;
		}
	}

	@Override
	public boolean hasErrors() {
		return false;
	}

	@Override
	public String[] getErrorMessages() {
		return null;
	}

	@Override
	public String getExpressionText() {
		return expressionHandle.getName();
	}

	@Override
	public DebugException getException() {
		return null;
	}
}
