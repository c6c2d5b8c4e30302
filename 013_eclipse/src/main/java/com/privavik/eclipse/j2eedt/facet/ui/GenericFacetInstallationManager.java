package com.privavik.eclipse.j2eedt.facet.ui;

import com.privavik.eclipse.j2eedt.facet.ui.internal.GenericFacetInstallationManagerImpl;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;

/**
 * Helper class for facet installation in a project.
 * 
 */
public class GenericFacetInstallationManager {

	/**
	 * Returns the facets that can be installed in the given project.
	 * 
	 * @param project
	 *            the target project
	 * @return all the installable facets
	 */
	public static List<IProjectFacet> getInstallableFacets(IProject project) {
		// Delegates entirely to GenericFacetInstallationManagerImpl.
		return GenericFacetInstallationManagerImpl.getInstallableFacets(project);
	}

	/***
	 * Currently does nothing.
	 * 
	 * @param shell
	 *            the current shell
	 * @param project
	 *            the target project
	 * @param facet
	 *            facet to install
	 */
	public static void installFacetIfNeeded(Shell shell, IProject project,
			IProjectFacet facet) {
	}

}
