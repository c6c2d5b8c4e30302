/*
 * Provides the first wizard page for installing a facet through the generic engine. The page title
 * is fixed, the description names the main facet, and the facet selection controls come from that
 * facet's generic configuration.
 */
package com.privavik.eclipse.j2eedt.facet.ui.internal;

import com.privavik.eclipse.j2eedt.facet.ui.AbstractInstallFacetsChoiceWizardPage;
import com.privavik.eclipse.j2eedt.facet.ui.FacetsConfigurationGroup;

import java.text.MessageFormat;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;

public class GenericInstallFacetWizardPage extends AbstractInstallFacetsChoiceWizardPage
{
    private final IProjectFacet mainFacet;

    public GenericInstallFacetWizardPage(IDataModel model, IProjectFacet mainFacet)
    {
        super(model, "page.first");
        this.mainFacet = mainFacet;
        setTitle("Project Configuration");
        // For a facet labelled "JPA", the description reads "Select the JPA version and runtime".
        setDescription(MessageFormat.format("Select the {0} version and runtime", mainFacet.getLabel()));
    }

    @Override
    protected void initializeFacetsControls(FacetsConfigurationGroup facetsConfigGroup)
    {
        // The configuration adds its own controls to the group and binds them to the working copy.
        // A facet without a configuration makes this throw RuntimeException.
        GenericFacetInstallationManagerImpl.getFacetConfiguration(mainFacet).addFacetSelectionControls(facetsConfigGroup,
            getFacetedProjectWorkingCopy());
    }

}
