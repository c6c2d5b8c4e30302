// Stand-in for WTP's Java component frameworks (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.common.jdt.internal.javalite;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;

/** A Java project read from its .classpath file, without the Java model's build state. */
public interface IJavaProjectLite {

	boolean exists();

	IProject getProject();

	IClasspathEntry[] readRawClasspath();

	IPath readOutputLocation();
}
