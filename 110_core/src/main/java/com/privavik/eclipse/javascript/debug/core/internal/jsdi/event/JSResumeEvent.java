/*
 * Resume notice for one enabled resume request, built by the event queue with the thread and
 * location taken from the raw resume event; it adds no state of its own.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.ResumeEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

public class JSResumeEvent extends JSLocatableEvent implements ResumeEvent {

    public JSResumeEvent(IVirtualMachine vm, EventRequest request, ThreadReference thread,
            Location location) {
        super(vm, request, thread, location);
    }
}
