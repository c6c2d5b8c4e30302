/*
 * Wraps a glob in a PathMatcher from the default file system so that names can be tested against
 * it. Equality, hashing and toString use only the glob string, while patternValue keeps the text
 * the caller passed in. Instances come only from the two factories, which log any construction
 * failure and return empty.
 */
package com.privavik.eclipse.code.core.problem;

import com.privavik.eclipse.code.core.CodeCore;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Optional;

public class ValidationPattern {

	private PathMatcher matcher;
	private String globPattern;
	private String patternValue;

	private ValidationPattern(String pattern, String patternValue) {
		this.globPattern = pattern;
		this.patternValue = patternValue;
		// The "glob:" prefix selects glob syntax; a malformed glob throws here, and the factories
		// catch that.
		matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
	}

	/**
	 * Creates validation pattern object from the given glob pattern.
	 * 
	 * @param pattern Pattern to use.
	 * @return ValidationPattern object, or empty if the pattern is invalid.
	 */
	public static Optional<ValidationPattern> create(String pattern) {
		try {
			ValidationPattern newPattern = new ValidationPattern(pattern, pattern);
			return Optional.of(newPattern);
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
		}
		return Optional.empty();
	}

	/**
	 * A leading-dot extension becomes a glob, so ".ts" yields the glob "*.ts" while
	 * getPatternValue still returns ".ts"; any other input is used unchanged as the glob.
	 */
	public static Optional<ValidationPattern> createForExtension(String extension) {
		try {
			String globPattern = extension;
			if (globPattern.startsWith(".")) {
				// transform to glob format
				globPattern = "*"+globPattern;
			}
			ValidationPattern newPattern = new ValidationPattern(globPattern, extension);
			return Optional.of(newPattern);
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
		}
		return Optional.empty();
	}

	public boolean matches(String name) {
		// The whole given path is matched, so "*.ts" matches "a.ts" but not "src/a.ts", because a
		// glob "*" does not cross directory separators.
		return matcher.matches(Paths.get(name));
	}

	/**
	 * This compares with the glob form, so for a pattern built from ".ts" the name "*.ts" is the
	 * same but ".ts" is not.
	 */
	public boolean isSame(String name) {
		return globPattern.equals(name);
	}

	public String getPatternValue() {
		return patternValue;
	}

	public boolean isExtensionPattern() {
		return globPattern.startsWith("*.");
	}
	
	@Override
	public String toString() {
		return globPattern;
	}

	@Override
	public int hashCode() {
		return globPattern.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ValidationPattern) {
			// compare patterns
			ValidationPattern p = (ValidationPattern) obj;
			return p.globPattern.equals(globPattern);
		}
		// Objects of any other type fall back to identity comparison.
		return super.equals(obj);
	}
}
