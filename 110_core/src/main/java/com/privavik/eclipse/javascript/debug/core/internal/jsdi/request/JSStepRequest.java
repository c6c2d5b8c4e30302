/*
 * A step request that stores its step kind and pushes it to the thread when enabled, then resets
 * the thread's step type to -1 when disabled.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IThreadReference;
import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.StepRequest;

public class JSStepRequest extends JSEventRequest implements StepRequest {

	private final IThreadReference thread;
	private final int step;
	
	public JSStepRequest(IVirtualMachine vm, ThreadReference thread, int step) {
		super(vm);
		// The cast requires the thread to be this plugin's IThreadReference, because setStepType
		// exists only there; any other ThreadReference throws ClassCastException.
		this.thread = (IThreadReference) thread;
		this.step = step;
	}

	public int step() {
		return step;
	}


	public ThreadReference thread() {
		return thread;
	}

	@Override
	public synchronized void setEnabled(boolean enabled) {
		checkDeleted();
		if (this.enabled == enabled) {
			return;
		}
		// For example, a step value of 1 sets step type 1 on enable, and disabling sets -1.
		thread.setStepType(enabled ? step : -1);
		this.enabled = enabled;
	}	
	
}
