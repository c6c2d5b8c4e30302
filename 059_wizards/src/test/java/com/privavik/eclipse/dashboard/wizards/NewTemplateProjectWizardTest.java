package com.privavik.eclipse.dashboard.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.j2eedt.ui.internal.WebProjectFirstPage;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jst.common.project.facet.core.JavaFacet;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetDataModelProperties;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.internal.operations.IProjectCreationPropertiesNew;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.junit.Test;

/**
 * The dashboard's Templates gallery > a template: the New Project wizard of a template project.
 */
public class NewTemplateProjectWizardTest {

    private static NewTemplateProjectWizard wizard() {
        Display.getDefault(); // the wizard's pages need the display
        NewTemplateProjectWizard wizard = new NewTemplateProjectWizard();
        wizard.getDataModel();
        return wizard;
    }

    @Test
    public void theWizardMakesADynamicWebProjectAndShowsTheTemplatePageBeforeTheWebProjectPage() {
        NewTemplateProjectWizard wizard = wizard();
        IFacetedProjectWorkingCopy fpjwc = wizard.getFacetedProjectWorkingCopy();
        assertTrue(fpjwc.hasProjectFacet(JavaFacet.FACET));
        assertTrue(fpjwc.hasProjectFacet(IJ2EEFacetConstants.DYNAMIC_WEB_FACET));
        assertTrue(fpjwc.getFixedProjectFacets().contains(IJ2EEFacetConstants.DYNAMIC_WEB_FACET));

        wizard.addPages();
        IWizardPage[] pages = wizard.getPages();
        assertEquals(2, pages.length);
        assertTrue(pages[0] instanceof WebclipseTemplateProjectWizardPage);
        assertTrue(pages[1] instanceof WebProjectFirstPage);
        // the web project page is the "Advanced" one: it is not complete until it is shown
        assertTrue(!pages[1].isPageComplete());

        // the name typed on the template page is the one the Advanced page's project group shows and the new project gets
        wizard.getDataModel().setProperty(IFacetDataModelProperties.FACET_PROJECT_NAME, "shop");
        assertEquals("shop", wizard.getDataModel().getNestedModel(IFacetProjectCreationDataModelProperties.NESTED_PROJECT_DM)
                .getStringProperty(IProjectCreationPropertiesNew.PROJECT_NAME));
        assertEquals("shop", fpjwc.getProjectName());
    }

    @Test
    public void aWebModuleVersionChosenOnTheTemplatePageKeepsTheOtherFixedFacetsAtTheirHighestVersion() {
        NewTemplateProjectWizard wizard = wizard();
        WebclipseTemplateProjectWizardPage page = new WebclipseTemplateProjectWizardPage(wizard.getDataModel());
        page.setWizard(wizard);

        Set<IProjectFacetVersion> config = page.getFacetConfiguration(IJ2EEFacetConstants.DYNAMIC_WEB_25);

        IFacetedProjectWorkingCopy fpjwc = wizard.getFacetedProjectWorkingCopy();
        Set<IProjectFacetVersion> expected = new HashSet<IProjectFacetVersion>();
        expected.add(IJ2EEFacetConstants.DYNAMIC_WEB_25);
        expected.add(fpjwc.getHighestAvailableVersion(JavaFacet.FACET));
        assertEquals(expected, config);
        assertSame(JavaFacet.FACET.getVersion("17"), fpjwc.getHighestAvailableVersion(JavaFacet.FACET));
    }

    @Test
    public void theDynamicWebModuleComboAndTheProjectsWebVersionFollowEachOther() {
        NewTemplateProjectWizard wizard = wizard();
        WebclipseTemplateProjectWizardPage page = new WebclipseTemplateProjectWizardPage(wizard.getDataModel());
        page.setWizard(wizard);
        Shell shell = new Shell();
        try {
            page.createWebFacetComposite(shell);
            Combo combo = (Combo) shell.getChildren()[1];
            IFacetedProjectWorkingCopy fpjwc = wizard.getFacetedProjectWorkingCopy();
            assertEquals("3.1", combo.getText());

            // the user picks 2.5: the project gets web 2.5 and keeps Java at its highest version
            combo.select(combo.indexOf("2.5"));
            page.handlePrimaryFacetVersionSelectedEvent();
            assertSame(IJ2EEFacetConstants.DYNAMIC_WEB_25, fpjwc.getProjectFacetVersion(IJ2EEFacetConstants.DYNAMIC_WEB_FACET));
            assertSame(JavaFacet.FACET.getVersion("17"), fpjwc.getProjectFacetVersion(JavaFacet.FACET));

            // another page changes the web version: the combo shows it
            fpjwc.changeProjectFacetVersion(IJ2EEFacetConstants.DYNAMIC_WEB_30);
            while (shell.getDisplay().readAndDispatch()) {
                // the combo is updated on the display thread
            }
            assertEquals("3.0", combo.getText());

            // the combo has lost its selection when the version changes again: it shows the new one
            combo.deselectAll();
            fpjwc.changeProjectFacetVersion(IJ2EEFacetConstants.DYNAMIC_WEB_25);
            while (shell.getDisplay().readAndDispatch()) {
            }
            assertEquals("2.5", combo.getText());
        } finally {
            shell.dispose();
        }
    }
}
