/*
 * Pairs a file URI with its RevisionId.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class FileRevision {
	public String uri;
	public RevisionId revision;
}
