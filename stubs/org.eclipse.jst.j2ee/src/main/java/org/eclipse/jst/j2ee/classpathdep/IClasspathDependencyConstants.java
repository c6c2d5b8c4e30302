// Stand-in for WTP's Java EE module tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.classpathdep;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public interface IClasspathDependencyConstants {
	/** Where a Web module's classes go, relative to its root. */
	IPath WEB_INF_CLASSES_PATH = new Path("/WEB-INF/classes"); //$NON-NLS-1$

	/** The classpath attribute that marks an entry as deployed with the component (its value: the runtime path). */
	String CLASSPATH_COMPONENT_DEPENDENCY = "org.eclipse.jst.component.dependency"; //$NON-NLS-1$

	/** The runtime path of an entry deployed into the containing module (an EAR's library) rather than this one. */
	IPath RUNTIME_MAPPING_INTO_CONTAINER_PATH = new Path("../"); //$NON-NLS-1$
}
