/*
 * Breakpoint hit for one enabled breakpoint request. The event queue builds it with the thread and
 * location of the raw event, and all of its state lives in the locatable base class.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.BreakpointEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

public class JSBreakpointEvent extends JSLocatableEvent implements BreakpointEvent {

    public JSBreakpointEvent(IVirtualMachine vm, EventRequest request, ThreadReference thread,
            Location location) {
        super(vm, request, thread, location);
    }
}
