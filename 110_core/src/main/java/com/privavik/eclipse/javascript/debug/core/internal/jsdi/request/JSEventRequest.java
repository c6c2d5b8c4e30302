/*
 * Base for all event requests, holding an enabled flag and a deleted flag. After delete(),
 * checkDeleted makes setEnabled and the subclasses' filter setters throw IllegalStateException.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.JSMirror;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

public class JSEventRequest extends JSMirror implements EventRequest {
	private boolean deleted = false;
	protected boolean enabled = false;

	public JSEventRequest(IVirtualMachine vm) {
		super(vm);
	}

	@Override
	public synchronized boolean isEnabled() {
		return enabled;
	}
	
	public synchronized void setEnabled(boolean enabled) {
		checkDeleted();
		this.enabled = enabled;
	}
	
	protected void checkDeleted() throws IllegalStateException {
		if (deleted) {
			throw new IllegalStateException("deleted");
		}
	}

	/**
	 * Disables this request and marks it as deleted.
	 */
	public synchronized void delete() {
		// Disabling must come before the deleted flag is set, or checkDeleted would throw. The
		// call dispatches to subclass overrides, so a breakpoint is removed from the VM or a step
		// type is reset.
		setEnabled(false);
		deleted = true;
	}
}
