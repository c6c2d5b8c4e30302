/*
 * Step completion for one enabled step request; the event queue builds one per such request, then
 * also reports the same raw event to the suspend requests.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.StepEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

public class JSStepEvent extends JSLocatableEvent implements StepEvent {

    public JSStepEvent(IVirtualMachine vm, EventRequest request, ThreadReference thread,
            Location location) {
        super(vm, request, thread, location);
    }
}
