/*
 * Passes test requests straight through to the TestsManager singleton. init connects that manager
 * to the backend connection and dispose disconnects it; every other method forwards its arguments
 * and returns the manager's future unchanged.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.ITestService;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestRunRequest;
import com.privavik.eclipse.codetogether.test.TestsManager;

import java.util.concurrent.CompletableFuture;

public class TestService implements ITestService {
	
	@Override
	public void init(IBackendConnection connection) {
		// The connection is not kept here; TestsManager.connect receives it, so the other calls
		// rely on that manager's state.
		TestsManager.getInstance().connect(connection);
	}
	
	@Override
	public void dispose() {
		// Disconnects the shared manager, so later calls go to a manager no longer connected by
		// this service.
		TestsManager.getInstance().disconnect();
	}
	
	@Override
	public void cancelTestsRun(String invocationId) {
		TestsManager.getInstance().cancelTestsRun(invocationId);
	}

	@Override
	public CompletableFuture<Test[]> getExposedTests() {
		return TestsManager.getInstance().getExposedTests();
	}

	@Override
	public CompletableFuture<String[]> getLaunchTestIDs() {
		return TestsManager.getInstance().getLaunchTestIDs();
	}

	@Override
	public CompletableFuture<TestResults> getLatestResults() {
		return TestsManager.getInstance().getLatestResults();
	}
	
	@Override
	public void runTests(TestRunRequest request) {
		TestsManager.getInstance().runTests(request);
	}
}
