package com.privavik.eclipse.core.util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class ClasspathUtil {
	
	/**
	 * Public and non-final, so reassigning it changes the delimiter for every default-delimiter
	 * call.
	 */
	public static char DELIMITTER_CHAR = ';';
	
	/**
	 * Creates a path string from the given paths
	 * @param thePaths the paths to be included in the string
	 * @return path string
	 */
	public static String createPathString(String[] thePaths) {
		StringBuffer buf = new StringBuffer(255);
		// Entries are joined with no trailing delimiter, e.g. {"a","b"} gives "a;b"; an empty
		// array gives "".
		for (int i=0; i<thePaths.length; i++) {
			buf.append(thePaths[i]);
			if (i<thePaths.length-1)
				buf.append(DELIMITTER_CHAR);
		}

		return buf.toString();
	}

	/**
	 * Creates a path string that uses the replacement string for paths that start with the prefix.
	 * @param thePaths the paths to be included in the string
	 * @param thePrefix the prefix
	 * @param theReplaceValue the replacement string
	 * @return path string
	 */
	public static String createPathString(String[] thePaths, String thePrefix, String theReplaceValue) {
		// Rewrites the caller's array in place. With prefix "X/" and replacement "Y", "X/lib.jar"
		// becomes "Ylib.jar". A null replacement only strips the prefix.
		for (int i=0; i<thePaths.length; i++) {
			String pathString = thePaths[i];
			if (pathString.startsWith(thePrefix)) {
				String newString = pathString.substring(thePrefix.length());
				if (theReplaceValue != null)
					newString = theReplaceValue + newString;
				 thePaths[i] = newString;
			}
		}
		
		return createPathString(thePaths);
	}

	/**
	 * Parses a ';' delimitted list of paths.
	 * @param theCPString the path string
	 * @return array containing the parsed paths
	 */
	public static String[] parseClasspathString(String theCPString) {
		return parseClasspathString(theCPString, DELIMITTER_CHAR);
	}

	/**
	 * Parses a path string that uses the given character as the delimitter. 
	 * @param theCPString the path string
	 * @param pathSeparator delimitter character
	 * @return array containing the parsed paths
	 */
	public static String[] parseClasspathString(String theCPString, char pathSeparator) {
	    return Util.parseString(theCPString, pathSeparator);
	}

	/**
	 * Parses a path string by treating the given prefix as a path variable and will replace them
	 * with the third parameter. 
	 * @param theCPString the path string
	 * @param theVar prefix that will be considered a variable
	 * @param theVarValue the replacement value
	 * @return array containing the parsed paths
	 */
	public static String[] parseClasspathString(String theCPString, String theVar, String theVarValue, char pathSeparator) {
	    // Same prefix rule as createPathString, applied to each parsed entry; entries without the
	    // prefix stay unchanged.
	    String[] cpEntryStrings = parseClasspathString(theCPString, pathSeparator);
		for (int i=0; i<cpEntryStrings.length; i++) {
			String cpEntry = cpEntryStrings[i];
			if (cpEntry.startsWith(theVar)) {
				String newCPEntry = cpEntry.substring(theVar.length());
				if (theVarValue != null)
					newCPEntry = theVarValue + newCPEntry;
				cpEntryStrings[i] = newCPEntry;
			}
		}
		
		return cpEntryStrings;
	}

	/**
	 * Retrieves the value of a given classpath variable
	 * @param theClasspathVariableName the name of the classpath variable
	 * @return the value of the classpath variable
	 */
	public static IPath getClasspathVariableValue(
			String theClasspathVariableName) {
		return JavaCore.getClasspathVariable(theClasspathVariableName);
	}

	/**
	 * A Java project handle for a project that does not exist in the workspace. Classpath
	 * containers are reset by setting them on it with a null container, which makes every project
	 * that uses them ask their initializer again.
	 */
	public static IJavaProject getPlaceholderProject() {
		return JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject("####internal")); //$NON-NLS-1$
	}

	/**
	 * Returns the classpath container with the id as it resolves for the project (whether or not
	 * the project uses it), or null when it cannot be resolved.
	 */
	public static IClasspathEntry[] getUserLibraryEntries(IJavaProject theJavaProject, String theLibraryName) {
		// Null when the user library is not defined.
		IClasspathContainer container = findContainerById(
				JavaMetaUtils.getUserLibraryPath(theLibraryName).toString(), theJavaProject);
		return container == null ? null : container.getClasspathEntries();
	}

	public static IClasspathContainer findContainerById(String theContainerId, IJavaProject theJavaProject) {
		try {
			return JavaCore.getClasspathContainer(new Path(theContainerId), theJavaProject);
		} catch (JavaModelException e) {
			return null;
		}
	}
}
