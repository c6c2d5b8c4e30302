/*
 * Batch of file change notices sent as one array.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class DidFilesChangedParams {
	public FileChange[] changes;
}
