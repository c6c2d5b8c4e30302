// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** The type of a server runtime: the kinds of module it can run. */
public interface IRuntimeType {
	IModuleType[] getModuleTypes();

	String getId();

	String getName();

	/** A new runtime of this type, to be set up and saved; this stand-in keeps no runtimes, so it makes none. */
	default IRuntimeWorkingCopy createRuntime(String id, IProgressMonitor monitor) throws CoreException {
		throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
				"org.eclipse.wst.server.core", "This server core stand-in creates no runtimes")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
