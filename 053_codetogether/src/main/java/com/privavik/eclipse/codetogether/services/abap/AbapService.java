/*
 * Forwards ABAP activation requests to a working implementation only when the ABAP source tooling
 * bundle is installed. Otherwise it answers that nothing can be activated and that activation is
 * not available.
 */
package com.privavik.eclipse.codetogether.services.abap;

import com.privavik.eclipse.codetogether.apis.IAbapService;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.Platform;

public class AbapService implements IAbapService {

    IAbapService delegate = null;

    @Override
    public void init(IBackendConnection connection) {
        // The delegate exists only if this bundle is present, and init must run first for any call
        // to be forwarded.
        if (Platform.getBundle("com.sap.adt.tools.abapsource.ui") != null) {
            delegate = new AbapServiceImpl();
            delegate.init(connection);
        }
    }

    @Override
    public void dispose() {
        if (delegate != null)
            delegate.dispose();
    }

    @Override
    public CompletableFuture<Boolean> canActivate(String uri) {
        if (delegate != null) {
            return delegate.canActivate(uri);
        }
        // Without a delegate every query completes at once: canActivate with false, activateFile
        // with NOT_AVAILABLE.
        return CompletableFuture.completedFuture(false);
    }

    @Override
    public CompletableFuture<ActivateResult> activateFile(String uri) {
        if (delegate != null)
            return delegate.activateFile(uri);
        return CompletableFuture.completedFuture(ActivateResult.NOT_AVAILABLE);
    }

}
