/*
 * Decides whether a workspace resource is filtered out, using include and exclude glob lists
 * compiled once in the constructor. Each resource's full portable path, without its leading slash
 * (so /proj/src/A.java is tested as proj/src/A.java), must match a whole pattern. With both lists
 * set, a resource is kept only if some include pattern matches and no exclude pattern does. With
 * one list, only that list decides. With neither, nothing is excluded.
 */
package com.privavik.eclipse.codetogether.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class CommonValidationFilter {
	private List<Pattern> includeGlobs;
	private List<Pattern> excludeGlobs;

	public CommonValidationFilter(String[] includePatterns, String[] excludePatterns, boolean matchCase) {
		excludeGlobs = new ArrayList<>();
		includeGlobs = new ArrayList<>();

		if (includePatterns != null) {
			for (String str : includePatterns) {
				// Patterns are trimmed and blank ones are dropped, so an array of only blanks
				// behaves like null and that list counts as empty.
				str = str.trim();
				if (str.length() > 0) {
					includeGlobs.add(GlobToRegex.toRegexPattern(str, matchCase));
				}
			}
		}

		if (excludePatterns != null) {
			for (String str : excludePatterns) {
				str = str.trim();
				if (str.length() > 0) {
					excludeGlobs.add(GlobToRegex.toRegexPattern(str, matchCase));
				}
			}
		}
	}

	public boolean isExcluded(IResource resource) {
		//Never exclude projects from this filter
		if (resource instanceof IProject) {
			return false;
		}

		if (hasIncludePatterns() && hasExcludePatterns()) {
			if (isIncludedByPattern(resource) && !isExcludedByPattern(resource)) {
				return false;
			}
			return true;
		}

		if (hasIncludePatterns()) {
			return !isIncludedByPattern(resource);
		}

		if (hasExcludePatterns()) {
			return isExcludedByPattern(resource);
		}

		// no reason to exclude the resource
		return false;
	}

	private boolean hasIncludePatterns() {
		return !includeGlobs.isEmpty();
	}

	private boolean hasExcludePatterns() {
		return !excludeGlobs.isEmpty();
	}

	private boolean isIncludedByPattern(IResource fn) {
		String filename = fn.getFullPath().toPortableString();
		if (filename.startsWith("/")) { //$NON-NLS-1$
			filename = filename.substring(1);
		}

		// Check against wildcard filters
		for (Pattern glob : includeGlobs) {
			// matches() tests the whole path, so a pattern has to cover every path segment, not
			// just a file name.
			if (glob.matcher(filename).matches()) {
				return true;
			}
		}
		return false;
	}

	private boolean isExcludedByPattern(IResource fn) {
		String filename = fn.getFullPath().toPortableString();
		if (filename.startsWith("/")) { //$NON-NLS-1$
			filename = filename.substring(1);
		}

		// Check against wildcard filters
		for (Pattern glob : excludeGlobs) {
			if (glob.matcher(filename).matches()) {
				return true;
			}
		}
		return false;
	}

}
