/*
 * Thread start for one enabled thread-enter request; it passes a null location to its base class,
 * so only the thread and request are known.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.ThreadEnterEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ThreadEnterRequest;

public final class JSThreadEnterEvent extends JSLocatableEvent implements
		ThreadEnterEvent {

	public JSThreadEnterEvent(IVirtualMachine vm, ThreadReference thread,
			ThreadEnterRequest request) {
		super(vm, request, thread, null);
	}
}
