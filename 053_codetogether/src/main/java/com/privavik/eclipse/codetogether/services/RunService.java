/*
 * Lists, starts and stops run configurations by delegating every call to the shared RunManager
 * singleton, so this class keeps no state of its own. init hands the backend connection to that
 * manager, and dispose disconnects it.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IRunService;
import com.privavik.eclipse.codetogether.apis.structs.RunConfig;
import com.privavik.eclipse.codetogether.run.RunManager;

import java.util.concurrent.CompletableFuture;

public class RunService implements IRunService {
    
    @Override
    public CompletableFuture<RunConfig[]> getRunConfigs() {
        return RunManager.getInstance().getRunConfigs();
    }

    @Override
    public void start(String runId) {
        RunManager.getInstance().start(runId);
    }
    
    @Override
    public void stop(String executionId) {
        RunManager.getInstance().stop(executionId);
    }

    @Override
    public void init(IBackendConnection connection) {
        // Because the manager is a singleton, this connection applies to every RunService
        // instance, not just this one.
        RunManager.getInstance().connect(connection);
    }

    @Override
    public void dispose() {
        RunManager.getInstance().disconnect();
    }
}
