/*
 * Generates the starting text of a new Java source file: a package declaration followed by an
 * empty public class named after the file. The package is taken first from the package line of the
 * nearest .java file in the file's folder or a folder above it. If that gives nothing, it is
 * inferred from the project-relative folder path. Package and name fill a MessageFormat pattern
 * whose lines end with the project's line separator, else the workspace's, else the JVM's. When no
 * package is found, a placeholder package and a one-line notice are written instead.
 */
package com.privavik.eclipse.codetogether.ui.file.content;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.services.IFileContentCreateDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class JavaFileContentCreateDelegate implements IFileContentCreateDelegate {
	private static final String FILE_EXTENSION = "java";

	/**
	 * MessageFormat pattern: {0} takes the package and {1} the class name, while the quoted '{'
	 * and '}' stay literal braces.
	 */
	private static final String[] PATTERN_LINES = { "package {0};", "", "public class {1} '{'", "", "'}'" };

	private static final String PACKAGE_PREFIX = "package ";

	private static final String PACKAGE_UNKNOWN = "foo.bar";

	/**
	 * This line is added to the pattern before formatting, so MessageFormat turns the doubled
	 * apostrophe into a single one.
	 */
	private static final String PACKAGE_UNKNOWN_COMMENT = "// Package not detected, please report project structure on CodeTogether''s GitHub Issues";

	private static final String PACKAGE_SEPARATOR = ".";

	public JavaFileContentCreateDelegate() {}

	@Override
	public boolean canHandle(String fileExtension) {
		if (FILE_EXTENSION.equals(fileExtension)) {
			return true;
		}
		return false;
	}

	@Override
	public String createContents(IFile file) {
		String packageName = getPackageName(file);
		// Records whether detection succeeded so getContentPattern knows to add the notice line.
		boolean isPackageDetected = true;
		if (packageName == null) {
			isPackageDetected = false;
			packageName = PACKAGE_UNKNOWN;
		}
		String className = getClassName(file);
		String pattern = getContentPattern(isPackageDetected, file);
		return MessageFormat.format(pattern, packageName, className);
	}

	/**
	 * Takes the text before the first dot, so Foo.java gives Foo and A.B.java gives A.
	 */
	private String getClassName(IFile file) {
		String fileName = file.getName();
		int dotIdx = fileName.indexOf('.');
		return fileName.substring(0, dotIdx);
	}

	private String getPackageName(IFile file) {
		String packageName = getPackageNameFromSibling(file);
		// lowest priority
		if (packageName == null) {
			packageName = getPackageNameFromPath(file);
		}
		return packageName;
	}

	/**
	 * Checks the line separator preference in project scope, then instance scope, and falls back
	 * to the line.separator system property when neither is set.
	 */
	private String getLineDelimiter(IFile file) {
		if (file != null && file.getProject() != null) {
			IScopeContext[] scopeContext = new IScopeContext[] { new ProjectScope(file.getProject()) };
			String lineDelimiter = Platform.getPreferencesService().getString(Platform.PI_RUNTIME,
					Platform.PREF_LINE_SEPARATOR, null, scopeContext);
			if (lineDelimiter != null)
				return lineDelimiter;
		}

		IScopeContext[] scopeContext = new IScopeContext[] { InstanceScope.INSTANCE };
		String lineDelimiter = Platform.getPreferencesService().getString(Platform.PI_RUNTIME,
				Platform.PREF_LINE_SEPARATOR, null, scopeContext);
		if (lineDelimiter == null) {
			lineDelimiter = System.getProperty("line.separator"); //$NON-NLS-1$
		}
		return lineDelimiter;
	}

	private String getPackageNameFromSibling(IFile file) {
		IContainer parent = file.getParent();
		IFile firstJavaFileMatch = null;
		String packageName = null;
		List<String> segments = new ArrayList<>();
		try {
			// Walks upward one folder at a time, taking the first accessible .java file in each
			// folder; the folder directly under the project is the last one scanned. Folders
			// passed without a match are collected in segments, innermost first.
			siblingSearch: while (true) {
				for (IResource r : parent.members()) {
					if (r.isAccessible() && r instanceof IFile) {
						IFile f = (IFile) r;
						if (FILE_EXTENSION.equals(f.getFileExtension())) {
							// match !
							firstJavaFileMatch = f;
							break;
						}
					}
				}
				String lastSegment = parent.getFullPath().lastSegment();
				parent = parent.getParent();
				if (parent == null || parent instanceof IProject) {
					break siblingSearch;
				}
				if (firstJavaFileMatch != null) {
					break siblingSearch;
				}
				segments.add(lastSegment);
			}
		} catch (CoreException e) {
			CodeTogetherCore.log(e);
		}

		if (firstJavaFileMatch != null) {
			InputStream contents = null;
			Scanner scanner = null;
			try {
				contents = firstJavaFileMatch.getContents(true);
				scanner = new Scanner(new InputStreamReader(contents, firstJavaFileMatch.getCharset()));
				while (scanner.hasNextLine()) {
					String line = scanner.nextLine().trim();
					if (line.startsWith(PACKAGE_PREFIX)) {
						// Drops the prefix and the last character, the semicolon, so "package
						// com.x;" gives com.x.
						packageName = line.substring(PACKAGE_PREFIX.length(), line.length() - 1).trim();
						break;
					}
				}
			} catch (Exception ignored) {
			} finally {
				if (scanner != null) {
					scanner.close();
				}
				if (contents != null) {
					try {
						contents.close();
					} catch (IOException ignored) {
					}
				}
			}
			// without a package from the sibling, leave detection to the path
			if (packageName != null) {
				// Reversing restores outer-to-inner order: for a new file in p/a/b with the match
				// in p declaring package q, segments [b, a] become [a, b], giving q.a.b.
				Collections.reverse(segments);
				for (String segment : segments) {
					packageName += PACKAGE_SEPARATOR + segment;
				}
			}
		}

		return packageName;
	}

	/**
	 * Trace for src/main/java/com/x: src first sets pkgPath, then main followed by java and one
	 * more segment stops the loop with com/x, giving com.x. Without main/java or test/java, the
	 * last src or com/org match wins. Failing those, a path of more than two segments loses its
	 * first two, so a/b/c/d gives c.d; shorter paths give null.
	 */
	private String getPackageNameFromPath(IFile file) {

		IPath parentPath = file.getParent().getProjectRelativePath();
		IPath mvnPkgPath = null;
		IPath pkgPath = null;
		for (int i = 0; i < parentPath.segmentCount(); i++) {
			String segment = parentPath.segment(i);
			if ("main".equals(segment) || "test".equals(segment)) {
				String nextSegment = parentPath.segment(i + 1);
				if ("java".equals(nextSegment) && parentPath.segment(i + 2) != null) {
					mvnPkgPath = parentPath.removeFirstSegments(i + 2);
					break;
				}
			} else if ("src".equals(segment) && parentPath.segment(i + 1) != null) {
				pkgPath = parentPath.removeFirstSegments(i + 1);
			} else if ("com".equals(segment) || "org".equals(segment)) {
				pkgPath = parentPath.removeFirstSegments(i);
			}
		}

		if (mvnPkgPath != null) {
			return convertToPackage(mvnPkgPath);
		} else if (pkgPath != null) {
			return convertToPackage(pkgPath);
		} else {
			if (parentPath.segmentCount() > 2) {
				return convertToPackage(parentPath.removeFirstSegments(2));
			}
		}

		return null;
	}

	/**
	 * Every pattern line, the closing brace included, ends with the delimiter.
	 */
	private String getContentPattern(boolean isPackageDetected, IFile file) {
		String lineDelimiter = getLineDelimiter(file);
		StringBuilder sb = new StringBuilder();
		if (!isPackageDetected) {
			sb.append(PACKAGE_UNKNOWN_COMMENT + lineDelimiter);
		}
		for (String line : PATTERN_LINES) {
			sb.append(line + lineDelimiter);
		}
		return sb.toString();
	}

	private String convertToPackage(IPath path) {
		return String.join(".", path.segments());
	}

}
