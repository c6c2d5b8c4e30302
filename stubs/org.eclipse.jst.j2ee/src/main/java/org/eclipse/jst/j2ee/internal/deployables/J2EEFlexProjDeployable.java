// Stand-in for WTP's Java EE module tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.internal.deployables;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.web.internal.deployables.FlatComponentDeployable;

/** The deployable of a Java EE project: where each module it holds goes inside it. */
public class J2EEFlexProjDeployable extends FlatComponentDeployable {
	public J2EEFlexProjDeployable(IProject project, IVirtualComponent component) {
		super(project, component);
	}

	/**
	 * The path of a child module inside this one (such as lib/util.jar or web.war): the runtime
	 * path and archive name of the reference to the child's project; null when none names it.
	 */
	public String getURI(IModule child) {
		IProject childProject = child.getProject();
		if (component == null || childProject == null)
			return null;
		for (IVirtualReference ref : component.getReferences()) {
			IVirtualComponent target = ref.getReferencedComponent();
			if (target != null && childProject.equals(target.getProject()) && ref.getArchiveName() != null) {
				IPath runtimePath = ref.getRuntimePath();
				return runtimePath == null ? ref.getArchiveName()
						: runtimePath.makeRelative().append(ref.getArchiveName()).toString();
			}
		}
		return null;
	}

	/** The path of a child module inside this one; the same as its URI. */
	public String getPath(IModule child) {
		return getURI(child);
	}
}
