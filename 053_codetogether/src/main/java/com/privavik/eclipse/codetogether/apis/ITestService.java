/*
 * Incoming test calls: three asynchronous getters for exposed tests, launch test IDs and latest
 * results, plus starting and cancelling runs.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestRunRequest;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.util.concurrent.CompletableFuture;

public interface ITestService extends IIncomingAPI {
	CompletableFuture<Test[]> getExposedTests();

	CompletableFuture<String[]> getLaunchTestIDs();

	CompletableFuture<TestResults> getLatestResults();

	/**
	 * Both run calls return nothing to the caller; cancelling names its run by id.
	 */
	void runTests(TestRunRequest request);

	void cancelTestsRun(String runId);
}
