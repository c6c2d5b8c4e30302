/*
 * A state-reset request with no filters, relying on JSEventRequest for its enabled and deleted
 * state.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.StateResetRequest;

public class JSStateResetRequest extends JSEventRequest implements StateResetRequest {
	public JSStateResetRequest(IVirtualMachine vm) {
		super(vm);
	}
}
