/*
 * Batch of test results for one execution id, with a still-running flag.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class TestResults {
	public TestResult[] results;
	public String executionId;
	public boolean stillRunning;
}
