// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public final class ServerUtil {
	private ServerUtil() {
	}

	/** The module of a flexible project, or null. */
	public static IModule getModule(final IProject project) {
		final IVirtualComponent component = ComponentCore.createComponent(project);
		if (component == null) {
			return null;
		}
		return new IModule() {
			public String getId() {
				return project.getName();
			}

			public String getName() {
				return component.getName();
			}

			public IProject getProject() {
				return project;
			}

			public boolean equals(Object o) {
				return o instanceof IModule && project.equals(((IModule) o).getProject());
			}

			public int hashCode() {
				return project.hashCode();
			}
		};
	}

	/** The port a client reaches the server's port on; this stand-in has no TCP/IP monitors, so it is the port itself. */
	public static int getMonitoredPort(IServer server, int port, String contentType) {
		return port;
	}

	/** Whether the module is deployed to the server. */
	public static boolean containsModule(IServer server, IModule module, IProgressMonitor monitor) {
		for (IModule m : server.getModules()) {
			if (m.equals(module))
				return true;
		}
		return false;
	}

	/** Adds and removes modules of a server working copy. */
	public static void modifyModules(IServerWorkingCopy server, IModule[] add, IModule[] remove, IProgressMonitor monitor)
			throws CoreException {
		server.modifyModules(add, remove, monitor);
	}

	/** The server a launch configuration names by its server-id attribute, or null. */
	public static IServer getServer(ILaunchConfiguration configuration) throws CoreException {
		String serverId = configuration.getAttribute("server-id", (String) null); //$NON-NLS-1$
		if (serverId == null)
			return null;
		for (IServer server : ServerCore.getServers()) {
			if (serverId.equals(server.getId()))
				return server;
		}
		return null;
	}
}
