/*
 * A VM-disconnect request with no filters, relying on JSEventRequest for its state.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.VMDisconnectRequest;

public class JSVMDisconnectRequest extends JSEventRequest implements VMDisconnectRequest {
	public JSVMDisconnectRequest(IVirtualMachine vm) {
		super(vm);
	}
}
