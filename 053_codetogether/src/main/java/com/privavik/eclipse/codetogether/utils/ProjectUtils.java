package com.privavik.eclipse.codetogether.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

/**
 * Project questions asked by the test factories.
 */
public final class ProjectUtils {
	private ProjectUtils() {
	}

	public static boolean isJavaProject(IProject project) {
		try {
			return project != null && project.isAccessible() && project.hasNature(JavaCore.NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}
}
