// Stand-in for WTP's Java EE server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.server.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.ServerUtil;

/** Finds the Web modules and enterprise applications a module is packed into. */
public class J2EEUtil {
	public static IModule[] getWebModules(IModule module, IProgressMonitor monitor) {
		return getReferencing(module, "jst.web"); //$NON-NLS-1$
	}

	public static IModule[] getEnterpriseApplications(IModule module, IProgressMonitor monitor) {
		return getReferencing(module, "jst.ear"); //$NON-NLS-1$
	}

	/** The modules of the workspace projects with that facet whose components reference the module's project. */
	private static IModule[] getReferencing(IModule module, String facetId) {
		List<IModule> result = new ArrayList<IModule>();
		IProject project = module.getProject();
		IVirtualComponent component = project == null ? null : ComponentCore.createComponent(project);
		if (component != null) {
			for (IVirtualComponent referencing : component.getReferencingComponents()) {
				if (hasFacet(referencing.getProject(), facetId)) {
					IModule parent = ServerUtil.getModule(referencing.getProject());
					if (parent != null)
						result.add(parent);
				}
			}
		}
		return result.toArray(new IModule[result.size()]);
	}

	private static boolean hasFacet(IProject project, String facetId) {
		try {
			IFacetedProject faceted = ProjectFacetsManager.create(project);
			return faceted != null && ProjectFacetsManager.isProjectFacetDefined(facetId)
					&& faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet(facetId));
		} catch (CoreException e) {
			return false;
		}
	}
}
