/*
 * Gives one JDT classpath variable its value on demand by pointing it at the plugin's data folder,
 * and keeps that path in a static field for later callers.
 */
package com.privavik.eclipse.struts2.core;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class Struts2ClasspathVariableInitializer extends ClasspathVariableInitializer {

	/**
	 * Stays null until initialize runs for the matching variable name.
	 */
	private static IPath path;

	public void initialize(String variable) {
		// Any other variable name is ignored.
		if ("MYECLIPSE_STRUTS2_DATA_HOME".equals(variable)) {
			// Points the variable at the plugin's "data" folder
			IPath pluginPath = Util.getPluginOSPath(Struts2Core.getDefault());
			try {
				path = pluginPath.append("data"); //$NON-NLS-1$
				// If this throws, the error is logged but the field already holds the path.
				JavaCore.setClasspathVariable(variable, path, null);
			} catch (JavaModelException e) {
				Struts2Core.getDefault().log("Error initializing Classpath variable " + variable, e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * May return null before initialization.
	 */
	public static IPath getPath() {
		return path;
	}
}
