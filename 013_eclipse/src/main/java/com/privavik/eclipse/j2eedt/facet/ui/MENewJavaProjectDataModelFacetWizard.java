/*
 * Adds a libraries page and an optional Maven dependencies page to the base project-creation
 * wizard, but exposes at most one of them through getPages, depending on which one has contents.
 * init creates both pages lazily against the faceted project working copy, and both addPages and
 * getPages call it when needed, so either may run first. createPageControls hides the added pages'
 * controls and expects init to have already run.
 */
package com.privavik.eclipse.j2eedt.facet.ui;

import com.privavik.eclipse.j2eedt.core.MavenUtil;
import com.privavik.eclipse.runtime.ui.internal.FacetedProjectWizardLibrariesPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public abstract class MENewJavaProjectDataModelFacetWizard extends
        MENewProjectDataModelFacetWizard {

    private FacetedProjectWizardLibrariesPage libPage;
    /**
     * May stay null, since init stores whatever MavenUtil returns; every use checks it first.
     */
    private MavenUtil.IMavenDependenciesWizardPage mavenPage;

    public MENewJavaProjectDataModelFacetWizard(IDataModel dataModel) {
        super(dataModel);
    }

    public MENewJavaProjectDataModelFacetWizard() {
        super();
    }

    @Override
    public void addPages() {
        super.addPages();
        if (libPage == null) {
            init();
        }
        addPage(libPage);
        if (mavenPage != null) {
            addPage(mavenPage);
        }
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        // The extra pages are only shown through getPages(), so hide their
        // controls initially
        super.createPageControls(pageContainer);
        // libPage is used without a null check here, so addPages or getPages must have run init
        // before this call.
        libPage.getControl().setVisible(false);
        if (mavenPage != null) {
            mavenPage.getControl().setVisible(false);
        }
    }

    @Override
    public IWizardPage[] getPages() {
        IWizardPage[] basePages = super.getPages();
        if (libPage == null) {
            init();
        }
        if (!libPage.hasContents()
                && (mavenPage == null || !mavenPage.hasContents())) {
            return basePages;
        }
        // Only one slot is added: with 2 base pages the result holds 3, and index 2 holds the
        // Maven page if it has contents, otherwise the libraries page.
        IWizardPage[] newPages = new IWizardPage[basePages.length + 1];
        if (mavenPage != null && mavenPage.hasContents()) {
            newPages[basePages.length] = mavenPage;
        } else {
            newPages[basePages.length] = libPage;
        }
        System.arraycopy(basePages, 0, newPages, 0, basePages.length);
        return newPages;
    }

    private void init() {
        libPage = new FacetedProjectWizardLibrariesPage(this,
                getFacetedProjectWorkingCopy());
        mavenPage = MavenUtil.createMavenDependenciesWizardPage(this,
                getFacetedProjectWorkingCopy());
    }

}
