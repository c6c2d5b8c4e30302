// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.componentcore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jst.j2ee.componentcore.util.EARVirtualComponent;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/** The component of a Java EE module project (web, EJB, client, connector, utility, fragment). */
public class J2EEModuleVirtualComponent extends VirtualComponent {
	public J2EEModuleVirtualComponent(IProject project) {
		super(project);
	}

	/**
	 * The component kind that the project's facets call for: an EAR component, a module
	 * component, or null when the project has no Java EE facet. The component core calls this.
	 */
	public static IVirtualComponent create(IProject project) {
		IFacetedProject faceted;
		try {
			faceted = ProjectFacetsManager.create(project);
		} catch (CoreException e) {
			return null;
		}
		if (faceted == null) {
			return null;
		}
		for (IProjectFacetVersion v : faceted.getProjectFacets()) {
			String id = v.getProjectFacet().getId();
			if ("jst.ear".equals(id)) {
				return new EARVirtualComponent(project);
			}
		}
		for (IProjectFacetVersion v : faceted.getProjectFacets()) {
			String id = v.getProjectFacet().getId();
			if (id.equals("jst.web") || id.equals("jst.ejb") || id.equals("jst.appclient") || id.equals("jst.connector")
					|| id.equals("jst.utility") || id.equals("jst.webfragment")) {
				return new J2EEModuleVirtualComponent(project);
			}
		}
		return null;
	}
}
