/*
 * Handles the incoming test events of IClTestEventClient by passing each one unchanged to the
 * ClTestManager singleton: discovered tests, queued and started test ids, results, rejected runs
 * and the console bound to an execution. init connects the manager to the connection after the
 * base class init, and dispose disconnects it before calling the base class dispose, in the
 * reverse of init's order.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestsDiscovered;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClTestEventClient;
import com.privavik.eclipse.codetogether.idetoide.test.ClTestManager;

public class ClTestEventClient extends AbstractIncomingAPI implements IClTestEventClient {
    @Override
    public void init(IClBackendConnection connection) {
        super.init(connection);

        ClTestManager.getInstance().connect(connection);
    }

    @Override
    public void dispose() {
        ClTestManager.getInstance().disconnect();

        super.dispose();
    }

    @Override
    public void testsRunRejected(String executionID) {
        ClTestManager.getInstance().testsRunRejected(executionID);
    }

    @Override
    public void testsConsole(String executionID, String consoleID) {
        ClTestManager.getInstance().testsConsole(executionID, consoleID);
    }

    /**
     * Queued and started events pass the execution id together with the array of test ids it
     * covers, both unchanged.
     */
    @Override
    public void testsQueued(String executionID, String[] testIDs) {
        ClTestManager.getInstance().testsQueued(executionID, testIDs);
    }

    @Override
    public void testsStarted(String executionID, String[] testIDs) {
        ClTestManager.getInstance().testsStarted(executionID, testIDs);
    }

    @Override
    public void testsDiscovered(TestsDiscovered discoveredTests) {
        ClTestManager.getInstance().testsDiscovered(discoveredTests);
    }

    @Override
    public void testsResults(TestResults results) {
        ClTestManager.getInstance().testsResults(results);
    }
}
