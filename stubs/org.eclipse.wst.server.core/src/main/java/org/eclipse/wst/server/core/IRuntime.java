// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

/** An installed server runtime. */
public interface IRuntime {
	String getId();

	String getName();

	IRuntimeType getRuntimeType();

	/** The folder the runtime is installed in, or null. */
	org.eclipse.core.runtime.IPath getLocation();

	boolean isWorkingCopy();

	/** The runtime's delegate (or another adapter) of that type, or null. */
	Object loadAdapter(Class<?> adapter, org.eclipse.core.runtime.IProgressMonitor monitor);
}
