// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;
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
}
