/*
 * Supplies the install data model for one main facet. On init it fills the facets-to-install
 * collection with the facets that the main facet's generic configuration requires, worked out
 * against the project's working copy.
 */
package com.privavik.eclipse.j2eedt.facet.ui.internal;

import com.privavik.eclipse.j2eedt.facet.ui.AbstractInstallFacetsDataModelProvider;

import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;

public class GenericInstallFacetDataModelProvider extends AbstractInstallFacetsDataModelProvider
{

    private final IProjectFacet mainFacet;

    public GenericInstallFacetDataModelProvider(IFacetedProject project, IProjectFacet mainFacet)
    {
        super(project);
        this.mainFacet = mainFacet;
    }

    @Override
    public void init()
    {
        super.init();
        // Throws RuntimeException through getFacetConfiguration when mainFacet has no generic
        // configuration.
        setProperty("AbstractInstallFacetsDataModelProvider.FACETS_TO_INSTALL_COLLECTION",
            GenericFacetInstallationManagerImpl.getFacetConfiguration(mainFacet)
            .getRequiredFacets(getFacetedProjectWorkingCopy()));
    }

}
