// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;

/** A deployable module: a project that a server can run. */
public interface IModule {
	String getId();

	String getName();

	IProject getProject();
}
