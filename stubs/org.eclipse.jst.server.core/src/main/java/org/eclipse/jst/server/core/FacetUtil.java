// Stand-in for WTP's Java EE server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.server.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IServer;

public class FacetUtil {
	/**
	 * Whether the server's runtime supports the project's facets. The runtimes of this stand-in
	 * declare no facet support to compare with, so a server with a runtime accepts every project;
	 * one without a runtime supports none.
	 */
	public static IStatus verifyFacets(IProject project, IServer server) {
		if (server.getRuntime() == null)
			return new Status(IStatus.ERROR, "org.eclipse.jst.server.core", "The server has no runtime"); //$NON-NLS-1$
		return Status.OK_STATUS;
	}
}
