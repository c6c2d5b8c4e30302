/*
 * Options for a file search: root URIs, per-root overrides keyed by string, global gitignore and
 * include/exclude settings, fuzzy matching and a result limit.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import java.util.Map;

public class FileSearchOptions {
	public String[] rootUris;

	public Map<String,RootOptions> rootOptions;
	
	/**
	 * Per-root settings with the same three fields as the top-level ones.
	 */
	public static final class RootOptions {
		public boolean useGitIgnore;
		public String[] includePatterns;
		public String[] excludePatterns;
	}
	
	public boolean useGitIgnore;

	public String[] includePatterns;

	public String[] excludePatterns;

	public boolean fuzzyMatch;
	
	public int limit;
}
