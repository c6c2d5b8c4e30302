/*
 * Collects the facets of the current resource's project as "id:version" strings and stores them as
 * the "facets" property; for example, facet "x" at version "1.0" gives "x:1.0". If there is no
 * resource or project, or reading the facets fails, the result is null instead.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.wtp;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.SearchUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Calculates the facet ids and versions of the project of the current
 * resource.
 * 
 */
public class FacetsWtpResourceCalculator extends SinglePropertyContextCalculator {

	/**
	 * The constructor.
	 */
	public FacetsWtpResourceCalculator() {
		super("facets");
	}

	@Override
	public boolean isEnabled() {
		return SearchUtil.isBundleInstalled("org.eclipse.wst.common.project.facet.core");
	}

	@Override
	protected Object calculateValue(IDevSearchContext context) {
		// Test for precondition
		IResource resource = context.getResource();
		// The workspace root has no project, so it is rejected here.
		if ((resource == null) || (resource.getProject() == null)) {
			return null;
		}

		IProject project = resource.getProject();
		List<String> facetids = new ArrayList<String>();
		try {
			// Any Throwable is caught below, so a project that cannot be wrapped as a faceted
			// project ends the calculation with null rather than an error.
			IFacetedProject fp = ProjectFacetsManager.create(project);
			for (IProjectFacetVersion iProjectFacetVersion : fp.getProjectFacets()) {
				facetids.add(iProjectFacetVersion.getProjectFacet().getId() + ":"
						+ iProjectFacetVersion.getVersionString());
			}
		} catch (Throwable bad) {
			// don't include facet info, e.g. for a project without facets
			return null;
		}
		// A faceted project with no installed facets yields an empty list, not null.
		return facetids;
	}
}
