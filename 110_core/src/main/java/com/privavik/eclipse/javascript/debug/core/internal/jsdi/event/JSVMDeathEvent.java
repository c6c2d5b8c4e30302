/*
 * Machine shutdown for one enabled VM-death request, holding only the machine and request.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.event.VMDeathEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

public class JSVMDeathEvent extends JSEvent implements VMDeathEvent {

    public JSVMDeathEvent(IVirtualMachine vm, EventRequest request) {
        super(vm, request);
    }
}
