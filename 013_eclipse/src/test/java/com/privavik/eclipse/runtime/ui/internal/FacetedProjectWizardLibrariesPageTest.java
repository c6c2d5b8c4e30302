package com.privavik.eclipse.runtime.ui.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jst.common.project.facet.core.JavaFacet;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.junit.Test;

/**
 * The libraries page of the new Java project wizards shows only for a Java project while user
 * libraries are defined.
 */
public class FacetedProjectWizardLibrariesPageTest {

    private static FacetedProjectWizardLibrariesPage page(IFacetedProjectWorkingCopy fpjwc, final String... libraries) {
        return new FacetedProjectWizardLibrariesPage(null, fpjwc) {
            protected String[] getLibraryNames() {
                return libraries;
            }
        };
    }

    @Test
    public void thePageHasContentsOnlyForAJavaProjectWithUserLibraries() {
        IFacetedProjectWorkingCopy fpjwc = FacetedProjectFramework.createNewProject();
        fpjwc.addProjectFacet(IJ2EEFacetConstants.UTILITY_FACET.getDefaultVersion());
        assertFalse(page(fpjwc, "JUnit 4").hasContents());

        fpjwc.addProjectFacet(JavaFacet.FACET.getDefaultVersion());
        assertTrue(page(fpjwc, "JUnit 4").hasContents());
        assertFalse(page(fpjwc).hasContents());
    }
}
