/*
 * List-backed event set built by the event queue for one raw event, holding one event per matching
 * enabled request and remembering the machine the events came from.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import java.util.ArrayList;

import org.eclipse.wst.jsdt.debug.core.jsdi.VirtualMachine;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.EventSet;

public class JSEventSet extends ArrayList implements EventSet {

    private static final long serialVersionUID = 5046358000800262569L;
    private VirtualMachine vm = null;

    public JSEventSet(VirtualMachine vm) {
        this.vm = vm;
    }

    public boolean suspended() {
        return true;
    }

    public void resume() {

    }

    public VirtualMachine virtualMachine() {
        return vm;
    }

}
