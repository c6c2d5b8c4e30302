// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.util.WebResource;

public final class ServerPlugin {
	private ServerPlugin() {
	}

	/**
	 * The artifacts of a workspace resource: a web resource of its project's module, at its path under the
	 * module's root folder; none when the resource is outside a flexible project or its root folder.
	 */
	public static IModuleArtifact[] getModuleArtifacts(Object obj) {
		if (!(obj instanceof IResource))
			return new IModuleArtifact[0];
		IResource resource = (IResource) obj;
		IModule module = ServerUtil.getModule(resource.getProject());
		IVirtualComponent component = ComponentCore.createComponent(resource.getProject());
		if (module == null || component == null)
			return new IModuleArtifact[0];
		IPath root = component.getRootFolder().getUnderlyingFolder().getProjectRelativePath();
		IPath path = resource.getProjectRelativePath();
		if (!root.isPrefixOf(path))
			return new IModuleArtifact[0];
		return new IModuleArtifact[] { new WebResource(module, path.removeFirstSegments(root.segmentCount())) };
	}
}
