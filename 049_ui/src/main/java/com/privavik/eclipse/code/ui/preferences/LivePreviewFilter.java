package com.privavik.eclipse.code.ui.preferences;

import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * This class is used to check if a resource or URI should be prevented from
 * being displayed in a span within the preview panel
 */
public class LivePreviewFilter {
	/**
	 * Literal entries are kept as Paths and match by whole leading name elements. Anything
	 * isGlobPattern accepts becomes a "glob:" matcher.
	 */
	private List<Path> includePaths;
	private List<PathMatcher> includeGlobs;
	private List<Path> excludedPaths = new ArrayList<>();
	private List<PathMatcher> excludeGlobs = new ArrayList<>();

	/**
	 * 
	 * @param includePatterns paths as defined in {@code java.nio.file.Paths} or
	 *                        globs as defined in {@code java.nio.file.PathMatcher}
	 * @param excludePatterns paths as defined in {@code java.nio.file.Paths} or
	 *                        globs as defined in {@code java.nio.file.PathMatcher}
	 */
	public LivePreviewFilter(Set<String> includePatterns, Set<String> excludePatterns) {
		includePaths = new ArrayList<>();
		includeGlobs = new ArrayList<>();
		for (String pattern : includePatterns) {
			if (isGlobPattern(pattern)) {
				includeGlobs
						.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern));
			} else {
				includePaths.add(Paths.get(pattern));
			}
		}
		for (String pattern : excludePatterns) {
			if (isGlobPattern(pattern)) {
				excludeGlobs
						.add(FileSystems.getDefault().getPathMatcher("glob:" + pattern));
			} else {
				excludedPaths.add(Paths.get(pattern));
			}
		}
	}

	/**
	 * @param resource The resource to be checked, it should be a file
	 * 
	 * @return true if the resource is a Project or a file defined as an ignored
	 *         file type from the preferences
	 */
	public boolean isExcludedFromLivePreview(IResource resource) {
		// Projects are never previewed, whatever the patterns say.
		if (resource instanceof IProject) {
			return true;
		}
		// With both lists set, a resource is shown only if some include matches and no exclude
		// does. With no patterns at all, everything is shown.
		if (hasIncludePatterns() && hasExcludePatterns()) {
			if (isIncludedByPattern(resource) && !isExcludedByPattern(resource)) {
				return false;
			}
			return true;
		} else if (hasIncludePatterns()) {
			return !isIncludedByPattern(resource);
		} else if (hasExcludePatterns()) {
			return isExcludedByPattern(resource);
		} else {
			return false;
		}
	}

	/**
	 * @param uri The uri of the document to be displayed in a text editor - it can
	 *            be a file in the workspace or an external file.
	 * 
	 * @return true if the uri matches a file defined as an ignored file type from
	 *         the preferences
	 */
	public boolean isExcludedFromLivePreview(URI uri) {

		// currently just check if pattern matches the URI path
		if (hasIncludePatterns() && hasExcludePatterns()) {
			if (isIncludedByPattern(uri) && !isExcludedByPattern(uri)) {
				return false;
			}
			return true;
		} else if (hasIncludePatterns()) {
			return !isIncludedByPattern(uri);
		} else if (hasExcludePatterns()) {
			return isExcludedByPattern(uri);
		} else {
			return false;
		}
	}

	private boolean hasIncludePatterns() {
		return !(includeGlobs.isEmpty() && includePaths.isEmpty());
	}

	private boolean hasExcludePatterns() {
		return !(excludeGlobs.isEmpty() && excludedPaths.isEmpty());
	}

	private boolean isIncludedByPattern(IResource resource) {
		for (PathMatcher glob : includeGlobs) {
			// match against both the full path and the project relative path
			if (glob.matches(Paths.get(resource.getFullPath().toString())) ||
					glob.matches(Paths.get(resource.getProjectRelativePath().toString()))) {
				return true;
			}
		}
		for (Path path : includePaths) {
			// startsWith compares whole name elements, so "src" matches "src/a.js" but not
			// "srcx/a.js". Only the project-relative path is tested.
			if (Paths.get(resource.getProjectRelativePath().toString()).startsWith(path)) {
				return true;
			}
		}
		return false;
	}

	private boolean isIncludedByPattern(URI uri) {
		// Only globs are tried for a URI, so a URI counts as included only through a glob.
		// Paths.get(URI) needs a scheme with an installed file system provider, such as file.
		for (PathMatcher glob : includeGlobs) {
			if (glob.matches(Paths.get(uri))) {
				return true;
			}
		}
		return false;
	}

	private boolean isExcludedByPattern(IResource resource) {
		for (PathMatcher glob : excludeGlobs) {
			// match against both the full path and the project relative path
			if (glob.matches(Paths.get(resource.getFullPath().toString())) ||
					glob.matches(Paths.get(resource.getProjectRelativePath().toString()))) {
				return true;
			}
		}
		for (Path path : excludedPaths) {
			if (Paths.get(resource.getProjectRelativePath().toString()).startsWith(path)) {
				return true;
			}

		}
		return false;
	}

	private boolean isExcludedByPattern(URI uri) {
		for (PathMatcher glob : excludeGlobs) {
			if (glob.matches(Paths.get(uri))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A lone "[" or "]" does not mark a glob, and neither do braces, so "{a,b}" is taken as a
	 * literal path.
	 */
	private boolean isGlobPattern(String path) {
		return path.contains("*") ||
				(path.contains("[") && path.contains("]")) ||
				(path.contains("?"));
	}
}
