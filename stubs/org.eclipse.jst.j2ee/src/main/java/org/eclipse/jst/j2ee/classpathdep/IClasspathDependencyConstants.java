// Stand-in for WTP's Java EE module tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.classpathdep;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public interface IClasspathDependencyConstants {
	/** Where a Web module's classes go, relative to its root. */
	IPath WEB_INF_CLASSES_PATH = new Path("/WEB-INF/classes"); //$NON-NLS-1$
}
