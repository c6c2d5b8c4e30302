/*
 * Workspace text search options; maxFileSize is a size string defaulting to 20M, and the others
 * default to zero, false or null.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class SearchInWorkspaceOptions {
	public int maxResults;
	public String maxFileSize = "20M";	
	public boolean matchCase;
	public boolean matchWholeWord;
	public boolean useRegExp;
	public boolean includeIgnored;
	public String[] include;
	public String[] exclude;
}
