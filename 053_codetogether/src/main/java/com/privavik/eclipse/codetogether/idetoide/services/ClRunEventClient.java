/*
 * Handles the incoming run events of IClRunEventClient by forwarding each one unchanged to the
 * ClRunManager singleton: run configurations added, changed or removed, executions started and
 * ended, and consoles bound to executions. init connects the manager to the connection after the
 * base class init, and dispose disconnects it before the base class dispose, so the manager is
 * attached between those two calls.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.apis.structs.RunConfig;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRunEventClient;
import com.privavik.eclipse.codetogether.idetoide.run.ClRunManager;

public class ClRunEventClient extends AbstractIncomingAPI implements IClRunEventClient {
    @Override
    public void configAdded(RunConfig config) {
        ClRunManager.getInstance().configAdded(config);
    }
    
    @Override
    public void configChanged(RunConfig config) {
        ClRunManager.getInstance().configChanged(config);
    }

    @Override
    public void configRemoved(String configId) {
        ClRunManager.getInstance().configRemoved(configId);
    }

    @Override
    public void started(String executionId, String configId) {
        ClRunManager.getInstance().executionStarted(executionId, configId);
    }

    @Override
    public void bindConsole(String executionId, String consoleId) {
        ClRunManager.getInstance().bindConsole(executionId, consoleId);
    }

    @Override
    public void ended(String executionId) {
        ClRunManager.getInstance().executionEnded(executionId);
    }

    @Override
    public void init(IClBackendConnection connection) {
        super.init(connection);

        ClRunManager.getInstance().connect(connection);
    }

    @Override
    public void dispose() {
        ClRunManager.getInstance().disconnect();

        super.dispose();
    }
}
