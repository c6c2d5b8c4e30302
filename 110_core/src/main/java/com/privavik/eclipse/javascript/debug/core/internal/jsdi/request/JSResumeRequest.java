/*
 * A resume request that records the thread it targets; enabling and deletion come from
 * JSEventRequest.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ResumeRequest;

public class JSResumeRequest extends JSEventRequest implements ResumeRequest {

	private final ThreadReference thread;
	
	public JSResumeRequest(IVirtualMachine vm, ThreadReference thread) {
		super(vm);
		this.thread = thread;
	}

	public ThreadReference thread() {
		return thread;
	}

}
