// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public class ComponentCore {
	/**
	 * The Java EE tools give their own component kinds; this class, when present, makes them.
	 */
	private static final String JEE_FACTORY = "org.eclipse.jst.j2ee.componentcore.J2EEModuleVirtualComponent";

	/**
	 * Null unless the project is a flexible (module core) project.
	 */
	public static IVirtualComponent createComponent(IProject project) {
		if (!ModuleCoreNature.isFlexibleProject(project)) {
			return null;
		}
		try {
			Class<?> factory = Class.forName(JEE_FACTORY);
			IVirtualComponent component = (IVirtualComponent) factory.getMethod("create", IProject.class).invoke(null, project);
			if (component != null) {
				return component;
			}
		} catch (ReflectiveOperationException | LinkageError e) {
			// no Java EE tools: a plain component
		}
		return new VirtualComponent(project);
	}
}
