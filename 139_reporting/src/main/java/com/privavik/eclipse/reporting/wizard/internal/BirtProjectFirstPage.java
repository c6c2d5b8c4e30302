/*
 * Sets up the first page of the reporting project wizard, reusing the web project page but turning
 * off Maven support. After the inherited facet selection controls, it adds a label showing the
 * BIRT runtime facet's name and its current version constant, so the version is displayed, not
 * chosen.
 */
package com.privavik.eclipse.reporting.wizard.internal;

import com.privavik.eclipse.j2eedt.facet.ui.FacetConfigurationLabel;
import com.privavik.eclipse.j2eedt.facet.ui.FacetsConfigurationGroup;
import com.privavik.eclipse.j2eedt.ui.internal.WebProjectFirstPage;

import org.eclipse.birt.integration.wtp.ui.project.facet.IBirtFacetConstants;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class BirtProjectFirstPage extends WebProjectFirstPage {

    public BirtProjectFirstPage(IDataModel model, String pageName) {
        super(model, pageName);
        setTitle("New Reporting web project");
        setDescription("Specify project name and other details");
        setMavenSupportPossible(false);
    }

    @Override
    protected void addFacetSelectionControls(FacetsConfigurationGroup fcGroup) {
        super.addFacetSelectionControls(fcGroup);
        FacetConfigurationLabel licenseLabel = new FacetConfigurationLabel(IBirtFacetConstants.BIRT_RUNTIME_FACET
                .getLabel() + " version: ", IBirtFacetConstants.BIRT_RUNTIME_FACET_CUR_VER); //$NON-NLS-1$
        fcGroup.addFacetControl(licenseLabel);
    }
}
