/*
 * A script-unload request with no filters, relying on JSEventRequest for its enabled and deleted
 * state.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.ScriptUnloadRequest;

public class JSScriptUnloadRequest extends JSEventRequest implements ScriptUnloadRequest {
	public JSScriptUnloadRequest(IVirtualMachine vm) {
		super(vm);
	}
}
