package com.privavik.eclipse.j2eedt.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.j2eedt.facet.MEJeeFacetProjectCreationDataModelProvider;

import org.eclipse.jst.common.project.facet.core.JavaFacet;
import org.eclipse.swt.widgets.Display;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetDataModelProperties;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties.FacetDataModelMap;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.junit.Test;

/**
 * File > New > Project > Java EE > Web Fragment Project: the wizard's model of the new project.
 */
public class WebFragmentProjectWizardTest {

    @Test
    public void aNewWebFragmentProjectHasTheJavaAndWebFragmentFacetsAndMustTargetARuntime() {
        Display.getDefault(); // a wizard's images need the display
        WebFragmentProjectWizard wizard = new WebFragmentProjectWizard();
        IDataModel model = wizard.getDataModel();
        IFacetedProjectWorkingCopy fpjwc = wizard.getFacetedProjectWorkingCopy();

        assertTrue(fpjwc.hasProjectFacet(JavaFacet.FACET));
        assertSame(IJ2EEFacetConstants.WEBFRAGMENT_31, fpjwc.getProjectFacetVersion(IJ2EEFacetConstants.WEBFRAGMENT_FACET));
        assertTrue(fpjwc.getFixedProjectFacets().contains(IJ2EEFacetConstants.WEBFRAGMENT_FACET));
        // the first page reads the web fragment version from the facet's install model
        FacetDataModelMap map = (FacetDataModelMap) model.getProperty(IFacetProjectCreationDataModelProperties.FACET_DM_MAP);
        assertSame(IJ2EEFacetConstants.WEBFRAGMENT_31,
                map.getFacetDataModel("jst.webfragment").getProperty(IFacetDataModelProperties.FACET_VERSION));

        assertSame(MEJeeFacetProjectCreationDataModelProvider.NO_RUNTIME_SELECTED,
                model.validateProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
        IRuntime runtime = () -> "Tomcat 9";
        model.setProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME, runtime);
        assertTrue(model.validateProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME).isOK());
        assertEquals(runtime, fpjwc.getPrimaryRuntime());
    }
}
