/*
 * Suspension for one enabled suspend request, built by the event queue both for suspend events and
 * for step events, which fall through to the suspend case.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.SuspendEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

public class JSSuspendEvent extends JSLocatableEvent implements SuspendEvent {

	public JSSuspendEvent(IVirtualMachine vm, EventRequest request,
			ThreadReference thread, Location location) {
		super(vm, request, thread, location);
	}
}
