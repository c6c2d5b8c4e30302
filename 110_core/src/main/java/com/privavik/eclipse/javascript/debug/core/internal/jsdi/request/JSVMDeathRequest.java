/*
 * A VM-death request with no filters, relying on JSEventRequest for its state.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.VMDeathRequest;

public class JSVMDeathRequest extends JSEventRequest implements VMDeathRequest {
	public JSVMDeathRequest(IVirtualMachine vm) {
		super(vm);
	}
}
