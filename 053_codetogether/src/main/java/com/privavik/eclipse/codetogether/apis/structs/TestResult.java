/*
 * One test outcome with id, timing, status, output and messages.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class TestResult {
	
	public enum TestStatus {
		PASSED, WARNING, FAILED
	}
	
	public String testId;
	public long completedAt;
	public long duration;
	public TestStatus status;
	public String output;
	public TestMessage[] messages;
	
	/**
	 * Transient, so Gson skips it by default and it stays local to this process.
	 */
	public transient boolean sent;

}
