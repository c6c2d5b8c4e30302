/*
 * Sends a TypeScript project's TSLint preferences as a request to the "tslint" service over that
 * project's bridge. One shared endpoint per bridge type is built once in the static block and
 * returned by get. updatePreferences builds a fresh preferences object and request on each call.
 */
package com.privavik.eclipse.typescript.services.tslint;

import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.services.AbstractEndpoint;
import com.privavik.eclipse.typescript.services.BridgeType;
import com.privavik.eclipse.typescript.services.IBridge;
import com.privavik.eclipse.typescript.services.Request;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

public class TSLintEndpoint extends AbstractEndpoint {

    private static final String SERVICE = "tslint";
    /**
     * Indexed by BridgeType ordinal; the static block fills the BUILDER and EDITOR slots, which
     * get then reads.
     */
    private static final TSLintEndpoint[] ENDPOINTS = new TSLintEndpoint[BridgeType.values().length];
    
    static {
        ENDPOINTS[BridgeType.BUILDER.ordinal()] = new TSLintEndpoint(BridgeType.BUILDER);
        ENDPOINTS[BridgeType.EDITOR.ordinal()] = new TSLintEndpoint(BridgeType.EDITOR);
    }
    
    public static TSLintEndpoint get(BridgeType type) {
        return ENDPOINTS[type.ordinal()];
    }
    
    public TSLintEndpoint(BridgeType bridgeType) {
        super(bridgeType);
    }

    /**
     * Update the preferences for a TypeScript project in TSLint
     * @param project
     */
    public void updatePreferences(ITypeScriptProject project) {
        TSLintPreferences prefs = new TSLintPreferences(project.getProject());
        // The request names the service, the remote method, the project and the preferences object
        // sent as its argument.
        Request request = new Request(SERVICE, "updatePreferences", getProjectName(project), prefs);
        // Void.class is passed because the call returns nothing the caller reads.
        getBridge(project).call(request, Void.class);
    }

    @Override
    protected void initializeBridge(IBridge bridge, TypeScriptVersion version) {
    }

}
