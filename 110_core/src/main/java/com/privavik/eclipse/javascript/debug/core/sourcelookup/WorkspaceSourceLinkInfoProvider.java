/*
 * Static entry point that forwards source-map load events and link-status queries to the single
 * WorkspaceSourceLinkInfoProviderImpl instance. A status query can answer COMPUTING right away and
 * deliver the real result later through an ILinkStatusInfoListener.
 */
package com.privavik.eclipse.javascript.debug.core.sourcelookup;

import com.privavik.eclipse.javascript.debug.core.jsdi.model.IScriptReference;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.internal.WorkspaceSourceLinkInfoProviderImpl;

import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;

public class WorkspaceSourceLinkInfoProvider {

    public interface ILinkStatusInfoListener {
        /**
         * Called from the background job with every script whose status it resolved for this
         * listener in one pass.
         */
        void linkInfoComputed(ScriptReference[] scripts);
    }
    
    public enum LinkStatus {
        COMPUTING, LINKED, NOT_LINKED, UNKNOWN
    }

    public static void sourceMapLoaded(IScriptReference script) {
        WorkspaceSourceLinkInfoProviderImpl.getInstance().sourceMapLoaded(script);
    }
    
    public static LinkStatus getLinkStatus(ScriptReference script, ILinkStatusInfoListener callback) {
        return WorkspaceSourceLinkInfoProviderImpl.getInstance().getLinkStatus(script, callback);
    }
    
}
