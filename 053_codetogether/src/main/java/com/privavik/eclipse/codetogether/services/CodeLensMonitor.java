/*
 * Keeps the backend connection given to its constructor and does nothing else with it.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;

public class CodeLensMonitor {

    private IBackendConnection connection;

    public CodeLensMonitor(IBackendConnection connection) {
        this.connection = connection;
    }

}
