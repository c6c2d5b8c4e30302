// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerType {
	String getId();

	/** The name users see; the id when the type has none. */
	default String getName() {
		return getId();
	}

	/** A sentence on the type, or null. */
	default String getDescription() {
		return null;
	}

	/** The runtime type its servers run on, or null when they need none. */
	default IRuntimeType getRuntimeType() {
		return null;
	}

	/** A new server of this type on the runtime (a working copy to be named and saved). */
	default IServerWorkingCopy createServer(String id, IFile file, IRuntime runtime, IProgressMonitor monitor)
			throws CoreException {
		throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
				"org.eclipse.wst.server.core", "Servers of " + getId() + " are not created here")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
