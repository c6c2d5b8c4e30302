// Stand-in for WTP's org.eclipse.jst.jsf.core (served by no registry): the JSF versions, and the one a project has:
// the version of its JSF project facet (jst.jsf).
package org.eclipse.jst.jsf.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public enum JSFVersion {
	UNKNOWN(null), V1_0("1.0"), V1_1("1.1"), V1_2("1.2"), V2_0("2.0"), V2_1("2.1"), V2_2("2.2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private final String versionString;

	JSFVersion(String versionString) {
		this.versionString = versionString;
	}

	/** The version a facet version string names, or null when it names none. */
	public static JSFVersion valueOfString(String versionString) {
		for (JSFVersion version : values())
			if (version.versionString != null && version.versionString.equals(versionString))
				return version;
		return null;
	}

	/** The version of the project's jst.jsf facet, or null when the project has no JSF facet. */
	public static JSFVersion valueOfProject(IProject project) {
		try {
			IFacetedProject faceted = project == null ? null : ProjectFacetsManager.create(project);
			if (faceted != null)
				for (IProjectFacetVersion facet : faceted.getProjectFacets())
					if ("jst.jsf".equals(facet.getProjectFacet().getId())) //$NON-NLS-1$
						return valueOfString(facet.getVersionString());
		} catch (CoreException e) {
			// an unreadable facet settings file: no JSF facet known
		}
		return null;
	}
}
