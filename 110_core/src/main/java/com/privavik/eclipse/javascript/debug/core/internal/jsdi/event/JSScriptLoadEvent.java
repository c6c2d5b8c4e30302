package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;

import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;

/**
 * Created by JSEventQueue for each enabled script load request; carries the script.
 */
public class JSScriptLoadEvent extends JSLocatableEvent implements org.eclipse.wst.jsdt.debug.core.jsdi.event.ScriptLoadEvent {
    private final ScriptReference script;

    public JSScriptLoadEvent(IVirtualMachine vm, EventRequest request, ThreadReference thread,
            ScriptReference script) {
        super(vm, request, thread, null);
        this.script = script;
    }

    @Override
    public ScriptReference script() {
        return script;
    }
}
