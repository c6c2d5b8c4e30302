/*
 * Exposes a script's source text, display name, path and a content identifier for debug source
 * lookup.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup.internal.debugtarget;

/**
 * 
 * interface to provide information about scripts
 *
 */
public interface IScriptSourceProvider {
     
    String getScriptSource();
     
    String getScriptName();
     
    String getScriptPath();
     
    String getContentUUID();
}
