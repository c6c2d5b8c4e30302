package com.privavik.eclipse.typescript.services.internal;

import com.eclipsesource.json.JsonValue;
import com.fasterxml.jackson.databind.JavaType;
import com.privavik.eclipse.typescript.services.BridgeType;
import com.privavik.eclipse.typescript.services.EndpointInfo;
import com.privavik.eclipse.typescript.services.IBridge;
import com.privavik.eclipse.typescript.services.Request;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the bridge to the TypeScript language services, a Node.js process that runs the
 * TypeScript compiler's services for the given endpoints (its scripts are not part of this
 * project): it answers no request (null), so that the callers take their "no result" paths.
 */
public final class Bridge implements IBridge {

    public Bridge(BridgeType type, int id, List<EndpointInfo> endpoints) {
    }

    @Override
    public boolean isCrashed() {
        return false;
    }

    @Override
    public JsonValue call(Request request, IProgressMonitor monitor) {
        return null;
    }

    @Override
    public <T> T call(Request request, Class<T> returnType) {
        return null;
    }

    @Override
    public <T> T call(Request request, JavaType type) {
        return null;
    }

    public void dispose() {
    }
}
