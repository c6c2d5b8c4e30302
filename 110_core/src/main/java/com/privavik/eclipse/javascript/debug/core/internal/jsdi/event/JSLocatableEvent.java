package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.LocatableEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

/**
 * Base for the events that happen in a thread, at a location (which may be null).
 */
public class JSLocatableEvent extends JSEvent implements LocatableEvent {
    private final ThreadReference thread;
    private final Location location;

    public JSLocatableEvent(IVirtualMachine vm, EventRequest request, ThreadReference thread,
            Location location) {
        super(vm, request);
        this.thread = thread;
        this.location = location;
    }

    @Override
    public ThreadReference thread() {
        return thread;
    }

    @Override
    public Location location() {
        return location;
    }
}
