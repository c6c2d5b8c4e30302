/*
 * Matches found in one file under a search root.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class SearchInWorkspaceResult {
	public String root;
	public String fileUri;
	public SearchMatch[] matches;
}
