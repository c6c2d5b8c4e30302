/*
 * Request processor for V8 VMs whose breakpoint requests touch no VM state: creation returns a
 * fresh Object handle and removal does nothing.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.v8;

import com.privavik.eclipse.javascript.debug.core.jsdi.request.IJSBreakpointRequest;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.V8VirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.internal.ChromiumRequestProcessor;

public class V8RequestProcessor extends ChromiumRequestProcessor {

	/**
	 * Constructs new V8RequestProcessor object.
	 * 
	 * @param v8VO
	 *            V8VirtualMachine wrapped by this request processor
	 */
	public V8RequestProcessor(V8VirtualMachine v8VO) {
		super(v8VO);
	}

	public Object createBreakpoint(IJSBreakpointRequest breakpointRequest) {
		// Each call yields a distinct handle that is equal only to itself.
		return new Object();
	}
	
	@Override
	public void removeBreakpoint(Object breakpointHandle) {
	}
	
}
