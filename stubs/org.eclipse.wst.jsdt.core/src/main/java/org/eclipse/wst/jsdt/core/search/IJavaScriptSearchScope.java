// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: the
// resources a script search looks in.
package org.eclipse.wst.jsdt.core.search;

import org.eclipse.core.runtime.IPath;

public interface IJavaScriptSearchScope {

	/** Whether the resource (its full workspace path) is in the scope. */
	boolean encloses(String resourcePath);

	/** The workspace paths of the projects (and libraries) the scope takes. */
	IPath[] enclosingProjectsAndJars();
}
