package com.privavik.eclipse.j2eedt.core.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Keeps a web project's classpath in step with the jars of its web library folder.
 */
public class WebClasspathBuilder {

	/**
	 * Adds a library entry for each jar (workspace paths) that the raw classpath does not hold yet.
	 * The classpath is written only when something was added.
	 */
	public static void addJar2ProjectClasspath(IJavaProject javaProject, IPath[] jars, IProgressMonitor monitor)
			throws JavaModelException {
		IClasspathEntry[] raw = javaProject.getRawClasspath();
		List entries = new ArrayList(Arrays.asList(raw));
		for (int i = 0; i < jars.length; i++) {
			boolean present = false;
			for (int j = 0; j < raw.length && !present; j++)
				present = raw[j].getEntryKind() == IClasspathEntry.CPE_LIBRARY && raw[j].getPath().equals(jars[i]);
			if (!present)
				entries.add(JavaCore.newLibraryEntry(jars[i], null, null));
		}
		if (entries.size() > raw.length)
			javaProject.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]), monitor);
	}
}
