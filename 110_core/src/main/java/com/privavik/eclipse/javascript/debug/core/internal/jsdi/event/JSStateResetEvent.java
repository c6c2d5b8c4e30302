/*
 * Reset notice for one enabled state-reset request; it carries no thread or location, only the
 * machine and the request that matched.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.StateResetEvent;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

public class JSStateResetEvent extends JSEvent implements StateResetEvent {

    public JSStateResetEvent(IVirtualMachine vm, EventRequest request) {
        super(vm, request);
    }
}
