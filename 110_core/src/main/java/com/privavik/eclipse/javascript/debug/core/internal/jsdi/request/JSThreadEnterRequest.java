package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.ThreadEnterRequest;

/**
 * ThreadEnter request with no filters; only the inherited flags apply.
 */
public class JSThreadEnterRequest extends JSEventRequest implements ThreadEnterRequest {
	public JSThreadEnterRequest(IVirtualMachine vm) {
		super(vm);
	}
}
