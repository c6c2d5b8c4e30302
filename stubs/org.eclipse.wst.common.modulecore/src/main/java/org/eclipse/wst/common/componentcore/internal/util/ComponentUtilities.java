// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.internal.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public class ComponentUtilities {
	private static final String CONTEXT_ROOT = "context-root";

	/**
	 * The context-root property of the project's component, or null.
	 */
	public static String getServerContextRoot(IProject project) {
		IVirtualComponent component = ComponentCore.createComponent(project);
		return component == null ? null : component.getMetaProperties().getProperty(CONTEXT_ROOT);
	}

	public static void setServerContextRoot(IProject project, String contextRoot) {
		IVirtualComponent component = ComponentCore.createComponent(project);
		if (component != null) {
			component.setMetaProperty(CONTEXT_ROOT, contextRoot);
		}
	}
}
