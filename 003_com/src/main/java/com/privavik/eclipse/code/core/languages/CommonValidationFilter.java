package com.privavik.eclipse.code.core.languages;

import com.privavik.eclipse.code.core.util.GlobToRegex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Common class for JS and HTML filtering which filter out files from validation
 * on the base of provided includes/excludes in Validation>=CodeMIX> build page
 */
public class CommonValidationFilter {
	private List<Path> includePaths;
	private List<Pattern> includeGlobs;
	private List<Path> excludedPaths = new ArrayList<>();
	private List<Pattern> excludeGlobs = new ArrayList<>();

	/**
	 * Patterns containing "*", "?" or both "[" and "]" are compiled as globs. Anything else is a
	 * path prefix matched by whole segments.
	 */
	public CommonValidationFilter(Set<String> includePatterns, Set<String> excludePatterns) {
		includePaths = new ArrayList<Path>();
		includeGlobs = new ArrayList<Pattern>();

		for (String pattern : includePatterns) {
			if (isGlobPattern(pattern)) {
				includeGlobs.add(Pattern.compile(GlobToRegex.toRegexPattern(pattern)));
			} else {
				includePaths.add(Paths.get(pattern));
			}

		}
		for (String pattern : excludePatterns) {
			if (isGlobPattern(pattern)) {
				excludeGlobs.add(Pattern.compile(GlobToRegex.toRegexPattern(pattern)));
			} else {
				excludedPaths.add(Paths.get(pattern));
			}

		}
	}

	public boolean isExcludedFromValidation(IResource resource) {
		// The project itself is never excluded.
		if (resource instanceof IProject) {
			return false;
		}
		//inverted logic to resolve paths like(src/**, !src/assets/**), where !--> exclude for validation
		//These patterns complement each other and therefore we shouldn't filter out anything that might be included
		if (hasIncludePatterns() && hasExcludePatterns()) {
			if (isIncludedByPattern(resource) && !isExcludedByPattern(resource)) {
				return false;
			}
			return true;
			//if List of includePatterns is not empty and resource has its key there so we should validate
		} else if (hasIncludePatterns()) {
			return !isIncludedByPattern(resource);
		} else if (hasExcludePatterns()) {
			return isExcludedByPattern(resource);
		}
		// With no patterns at all, nothing is excluded.
		return false;
	}

	private boolean hasIncludePatterns() {
		return !(includeGlobs.isEmpty() && includePaths.isEmpty());
	}

	private boolean hasExcludePatterns() {
		return !(excludeGlobs.isEmpty() && excludedPaths.isEmpty());
	}

	private boolean isIncludedByPattern(IResource resource) {
		for (Pattern glob : includeGlobs) {
			Matcher matcher = glob.matcher(resource.getProjectRelativePath().toString());
			// find() hits when the regex matches anywhere in the project-relative path, unless the
			// generated regex is anchored.
			if (matcher.find()) {
				// match by glob
				return true;
			}
		}
		// include non glob justfied by path start
		for (Path path : includePaths) {
			// Path.startsWith compares whole name elements, so "src" matches "src/a.js" but not
			// "srcx/a.js".
			if (Paths.get(resource.getProjectRelativePath().toString()).startsWith(path)) {
				// match by path
				return true;
			}
		}

		return false;
	}

	private boolean isExcludedByPattern(IResource resource) {
		for (Pattern glob : excludeGlobs) {
			Matcher matcher = glob.matcher(resource.getProjectRelativePath().toString());
			if (matcher.find()) {
				// match by glob
				return true;
			}
		}
		// excluded non glob justfied by path start
		for (Path path : excludedPaths) {
			if (Paths.get(resource.getProjectRelativePath().toString()).startsWith(path)) {
				// match by path
				return true;
			}
		}
		return false;
	}

	private boolean isGlobPattern(String path) {
		return path.contains("*") || (path.contains("[") && path.contains("]")) || path.contains("?");
	}
}
