package com.privavik.eclipse.j2eedt.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.j2eedt.core.version.JEE;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetDataModelProperties;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties.FacetDataModelMap;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.junit.Test;

/**
 * File > New > Project > Java EE > Enterprise Application Project, and the EAR that a module's
 * EAR membership panel makes with it (EarSelectionPanel sets the EAR version of the module's Java EE level).
 */
public class EARProjectWizardTest {

    @Test
    public void theEarVersionChosenForTheModulesJavaEELevelIsTheNewProjectsAndItsNameIsTheOneTyped() {
        Display.getDefault(); // a wizard's images need the display
        EARProjectWizard wizard = new EARProjectWizard();
        IFacetedProjectWorkingCopy fpjwc = wizard.getFacetedProjectWorkingCopy();
        assertTrue(fpjwc.hasProjectFacet(IJ2EEFacetConstants.ENTERPRISE_APPLICATION_FACET));

        FacetDataModelMap map = (FacetDataModelMap) wizard.getDataModel()
                .getProperty(IFacetProjectCreationDataModelProperties.FACET_DM_MAP);
        map.getFacetDataModel("jst.ear").setProperty(IFacetDataModelProperties.FACET_VERSION,
                JEE.V_5_0.getEAR().getFacetVersion());
        assertSame(JEE.V_5_0.getEAR().getFacetVersion(),
                fpjwc.getProjectFacetVersion(IJ2EEFacetConstants.ENTERPRISE_APPLICATION_FACET));

        wizard.getDataModel().setProperty(IFacetDataModelProperties.FACET_PROJECT_NAME, "shopEAR");
        assertEquals("shopEAR", wizard.getProjectName());
        assertEquals("shopEAR", fpjwc.getProjectName());
    }
}
