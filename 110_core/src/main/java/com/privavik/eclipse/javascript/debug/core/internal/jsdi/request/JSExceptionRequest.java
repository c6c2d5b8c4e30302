package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.ExceptionRequest;

/**
 * Exception request with no filters; only the inherited flags apply.
 */
public class JSExceptionRequest extends JSEventRequest implements ExceptionRequest {
	public JSExceptionRequest(IVirtualMachine vm) {
		super(vm);
	}
}
