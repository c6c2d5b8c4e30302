package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.ExceptionEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

/**
 * Created by JSEventQueue for each enabled exception request when the script throws; carries the
 * exception's message.
 */
public class JSExceptionEvent extends JSLocatableEvent implements ExceptionEvent {
    private final String message;

    public JSExceptionEvent(IVirtualMachine vm, EventRequest request, ThreadReference thread,
            Location location, String message) {
        super(vm, request, thread, location);
        this.message = message;
    }

    @Override
    public String message() {
        return message;
    }
}
