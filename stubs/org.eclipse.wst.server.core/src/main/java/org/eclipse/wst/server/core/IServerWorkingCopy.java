// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerWorkingCopy {
	String getId();

	IServerType getServerType();

	void setAttribute(String name, boolean value);

	/** Adds and removes modules; the change applies on save. */
	void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException;

	IServer save(boolean force, IProgressMonitor monitor) throws CoreException;

	/** The server this working copy edits. */
	IServer getOriginal();

	/** A new deployment of the module, added to the server by modifyDeployments. */
	IRootDeployment createDeployment(IModule module) throws CoreException;

	/** Adds (or updates) and removes deployments; the change applies on save. */
	void modifyDeployments(IRootDeployment[] add, IRootDeployment[] remove, IProgressMonitor monitor) throws CoreException;

	/** Names the server (before it is saved). */
	default void setName(String name) {
		throw new UnsupportedOperationException("This working copy cannot rename its server"); //$NON-NLS-1$
	}
}
