/*
 * Base wizard for new faceted projects that adds runtime targeting and working-set assignment to
 * the inherited data-model wizard. Subclasses call setRuntimeAndDefaultFacets to target one
 * runtime or none. After finish, postPerformFinish finds the new project by name and adds it to
 * the working sets chosen on the first page, then runs the parent's finishing steps.
 */
package com.privavik.eclipse.j2eedt.facet.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.web.ui.internal.WSTWebUIPlugin;
import org.eclipse.wst.web.ui.internal.wizards.NewProjectDataModelFacetWizard;

/**
 * Toplevel wizard.
 */

public abstract class MENewProjectDataModelFacetWizard extends NewProjectDataModelFacetWizard {
    
    public MENewProjectDataModelFacetWizard (IDataModel model){
        super(model);
    }

    public MENewProjectDataModelFacetWizard () {
    }

    protected final void setRuntimeAndDefaultFacets(IRuntime runtime) {
        
        final IFacetedProjectWorkingCopy facetedProject = getFacetedProjectWorkingCopy();
       
        if (runtime != null) {
            facetedProject.setTargetedRuntimes(Collections.singleton(runtime));
        } else {
            // A null runtime clears every targeted runtime instead of keeping the previous
            // selection.
            facetedProject.setTargetedRuntimes(Collections.EMPTY_SET);
        }
    }
    
    @Override
    protected void postPerformFinish() throws InvocationTargetException {
        String projName = getProjectName();
        // Look up the newly created project by its name.
        IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);

        IWorkbench workbench = WSTWebUIPlugin.getDefault().getWorkbench();
        final IWizardPage[] pages = getPages();
        
        // Working sets are only assigned when the first page is the custom creation page;
        // otherwise this step is skipped silently.
        if (newProject != null && pages != null && pages.length > 0 && pages[0] instanceof MEDataModelFacetCreationWizardPage) {
            MEDataModelFacetCreationWizardPage mainPage = (MEDataModelFacetCreationWizardPage)pages[0];
            IWorkingSet[] workingSets = mainPage.getSelectedWorkingSets();
            workbench.getWorkingSetManager().addToWorkingSets(newProject, workingSets);
        }
        
        // Runs whether or not working sets were assigned, so the inherited finishing behaviour is
        // always kept.
        super.postPerformFinish();
    }



}
