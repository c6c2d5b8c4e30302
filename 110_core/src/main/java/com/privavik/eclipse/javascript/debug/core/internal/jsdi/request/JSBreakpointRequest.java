/*
 * Describes a breakpoint at a fixed location, with optional thread, condition and hit-count
 * filters that setters replace and that are refused once the request is deleted. Enabling asks the
 * VM's request processor to create the breakpoint and keeps the handle it returns. Disabling
 * passes that same handle back for removal and then clears it.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.IJSBreakpointRequest;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;

public class JSBreakpointRequest extends JSEventRequest implements
		IJSBreakpointRequest {
	private final Location location;
	private ThreadReference thread;
	private String condition;
	private Object breakpointHandle;
	/**
	 * Zero is the value reported until addHitCountFilter sets another.
	 */
	private int hitcount = 0;

	public JSBreakpointRequest(IVirtualMachine vm, Location location) {
		super(vm);
		this.location = location;
	}

	public synchronized void addThreadFilter(ThreadReference thread) {
		checkDeleted();
		this.thread = thread;
	}

	public synchronized ThreadReference thread() {
		return thread;
	}

	public synchronized void addConditionFilter(String condition) {
		checkDeleted();
		this.condition = condition;
	}

	public void addHitCountFilter(int hitcount) {
		checkDeleted();
		this.hitcount = hitcount;
	}

	@Override
	public synchronized String getCondition() {
		return condition;
	}

	@Override
	public synchronized int getHitCount() {
		return hitcount;
	}

	public Location location() {
		return location;
	}

	@Override
	public synchronized void setEnabled(boolean enabled) {
		checkDeleted();
		// Returning early on an unchanged state prevents a second breakpoint being created, and
		// prevents removal being called with a null handle.
		if (this.enabled == enabled) {
			return;
		}
		if (enabled) {
			breakpointHandle = vm.getRequestProcessor()
					.createBreakpoint(this);
		} else {
			vm.getRequestProcessor().removeBreakpoint(breakpointHandle);
			breakpointHandle = null;
		}
		// The flag changes only after the processor call returns, so if the call throws, the
		// request keeps its old state.
		this.enabled = enabled;
	}

	public synchronized Object breakpointHandle() {
		return breakpointHandle;
	}
}
