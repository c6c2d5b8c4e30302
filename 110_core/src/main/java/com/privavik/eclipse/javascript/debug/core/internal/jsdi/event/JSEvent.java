/*
 * Base event type: keeps the machine through its mirror superclass and the request that produced
 * the event, which request() hands back unchanged; the state-reset and VM-death events extend it
 * directly.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.JSMirror;

import org.eclipse.wst.jsdt.debug.core.jsdi.event.Event;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

public class JSEvent extends JSMirror implements Event {

    private final EventRequest request;

    public JSEvent(IVirtualMachine vm, EventRequest request) {
        super(vm);
        this.request = request;
    }

    @Override
    public EventRequest request() {
        return request;
    }
}
