package com.privavik.eclipse.javascript.debug.core.jsdi.event;

import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.LocatableEvent;

/**
 * Locatable event raised when a script is unloaded; see script().
 */
public interface ScriptUnloadEvent extends LocatableEvent {

    /**
     * Return the {@link ScriptReference} object that was unloaded.
     */
    ScriptReference script();
}
