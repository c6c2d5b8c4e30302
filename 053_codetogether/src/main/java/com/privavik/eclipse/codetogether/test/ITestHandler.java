package com.privavik.eclipse.codetogether.test;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestRunRequest;
import com.privavik.eclipse.codetogether.apis.structs.TestsDiscovered;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * This interface is used by the test detector that checks opened test files
 * The ITestHandler tracks opened/saved/removed test files
 * 
 *
 */
public interface ITestHandler {
	
	/**
	 * Initializes the handler with a backend connection
	 * @param connection
	 */
	public void init( IBackendConnection connection );
	/**
	 * Dispose handler resources
	 */
	public void dispose();
	/**
	 * Cancels the current test execution session
	 * @param testExecutionId
	 */
	public void cancelTestsRun( String testExecutionId );
	/**
	 * Gets all tests exposed by this handler
	 * @return
	 */
	public CompletableFuture<Test[]> getExposedTests();
	/**
	 * Gets the last received test results coming from
	 * any of the test execution sessions
	 * 
	 * @return
	 */
	public CompletableFuture<TestResults> getLatestResults();
	/**
	 * Notifies a test detector that opened a new (or modified) test file  
	 * @param file
	 * @param eventKind
	 */
	public void detectTests( IFile file, FileTestDetector.EventKind eventKind );
	/**
	 * Runs tests based on the specified test run request
	 * @param request
	 */
	public void runTests( TestRunRequest request );
	/**
	 * Notifies the handler that tests could have been found
	 * @param testsDiscovered
	 */
	public void testsDiscovered( TestsDiscovered testsDiscovered );

	/**
	 * Checks if the passed launch configuration represents a test
	 * handled by this provider. 
	 * @param configuration
	 * @return
	 */
	public boolean isTest( ILaunchConfiguration configuration );
	/**
	 * Searches for a test instance for the given launch and config
	 * @param launch
	 * @param configuration
	 * @return
	 */
	public Test findTestFor( ILaunch launch, ILaunchConfiguration configuration );

	/**
	 * Notifies that the given launch has started execution on the IDE
	 * 
	 * @param launch
	 */
	public void launched( ILaunch launch );
	/**
	 * Notifies that the given launch has finished execution on the IDE
	 * 
	 * @param launch
	 */
	public void finished( ILaunch launch );
	/**
	 * Notifies that all launches assigned to the given test execution id
	 * have finished.
	 * 
	 * @param executionId
	 */
	public void testsDone( String executionId );

}
