/*
 * Thread end for one enabled thread-exit request, with a null location; the constructor takes the
 * thread before the request.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.ThreadExitEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ThreadExitRequest;

public final class JSThreadExitEvent extends JSLocatableEvent implements
		ThreadExitEvent {

	public JSThreadExitEvent(IVirtualMachine vm, ThreadReference thread,
			ThreadExitRequest request) {
		super(vm, request, thread, null);
	}
}
