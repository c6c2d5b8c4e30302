package com.privavik.eclipse.j2eedt.facet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.junit.Test;

/**
 * The runtime the facet installation page recommends: the generic Java runtime first, then any
 * other generic runtime, else none.
 */
public class AbstractInstallFacetsChoiceWizardPageTest {

    private static IRuntime runtime(final String name) {
        return () -> name;
    }

    @Test
    public void theGenericJavaRuntimeWinsOverOtherGenericRuntimesAndNoneIsPickedWithoutThem() {
        AbstractInstallFacetsChoiceWizardPage page = new AbstractInstallFacetsChoiceWizardPage(
                DataModelFactory.createDataModel(new AbstractDataModelProvider() {
                }), "page.first") {
            protected void initializeFacetsControls(FacetsConfigurationGroup config) {
            }
        };
        IRuntime web = runtime("com.privavik.runtime.generic.web");
        IRuntime java = runtime("com.privavik.runtime.generic.java");
        IRuntime tomcat = runtime("Tomcat 9");
        assertEquals(java, page.chooseBestRuntime(Arrays.asList(tomcat, web, java)));
        assertEquals(web, page.chooseBestRuntime(Arrays.asList(tomcat, web)));
        assertNull(page.chooseBestRuntime(Arrays.asList(tomcat)));
    }
}
