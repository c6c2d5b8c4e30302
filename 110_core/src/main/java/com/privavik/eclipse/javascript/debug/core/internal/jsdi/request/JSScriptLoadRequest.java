/*
 * A script-load request with no filters, whose enabled state is the only thing kept.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.ScriptLoadRequest;

public class JSScriptLoadRequest extends JSEventRequest implements ScriptLoadRequest {
	public JSScriptLoadRequest(IVirtualMachine vm) {
		super(vm);
	}
}
