/*
 * Asks for the listed test ids to run under one execution id.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class TestRunRequest {
	public String executionId;
	public String[] testIDs;	
}
