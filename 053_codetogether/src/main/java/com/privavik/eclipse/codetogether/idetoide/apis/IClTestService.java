/*
 * Declares outbound test calls: three queries complete asynchronously with exposed tests, latest
 * results and launchable test IDs, while runTests and cancelTestsRun return nothing.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestRunRequest;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClTestService extends IClOutboundAPI {
    
    CompletableFuture<Test[]> getExposedTests();
        
    void runTests(TestRunRequest request);

    CompletableFuture<TestResults> getLatestResults();
    
    /**
     * Returns the IDs of the tests that can be launched.
     */
    CompletableFuture<String[]> getLaunchTestIDs();

	/**
	 * Takes a run ID of the same kind that IClTestEventClient passes with queued, started and
	 * console events.
	 */
	void cancelTestsRun(String runID);

}
