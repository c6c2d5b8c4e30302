package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.ThreadExitRequest;

/**
 * ThreadExit request with no filters; only the inherited flags apply.
 */
public class JSThreadExitRequest extends JSEventRequest implements ThreadExitRequest {
	public JSThreadExitRequest(IVirtualMachine vm) {
		super(vm);
	}
}
