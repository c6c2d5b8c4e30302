package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.DebuggerStatementRequest;

/**
 * DebuggerStatement request with no filters; only the inherited flags apply.
 */
public class JSDebuggerStatementRequest extends JSEventRequest implements DebuggerStatementRequest {
	public JSDebuggerStatementRequest(IVirtualMachine vm) {
		super(vm);
	}
}
