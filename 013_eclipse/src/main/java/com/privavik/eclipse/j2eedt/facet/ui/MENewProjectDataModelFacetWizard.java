/*
 * Base wizard for creating faceted projects, with a helper that sets the targeted runtime and a
 * finish step that files new projects into working sets. After finish, it adds the new project to
 * the working sets picked on the first page, when that page is an
 * MEDataModelFacetCreationWizardPage. If the facet data models include one for "jst.ear", the
 * projects in that model's two project lists join the same sets. The superclass's
 * postPerformFinish then runs.
 */
package com.privavik.eclipse.j2eedt.facet.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.web.ui.internal.WSTWebUIPlugin;
import org.eclipse.wst.web.ui.internal.wizards.NewProjectDataModelFacetWizard;

public abstract class MENewProjectDataModelFacetWizard extends
        NewProjectDataModelFacetWizard {
    public MENewProjectDataModelFacetWizard(IDataModel dataModel) {
        super(dataModel);
    }

    public MENewProjectDataModelFacetWizard() {
        super();
    }

    /**
     * Replaces the working copy's targeted runtimes: a non-null runtime becomes the only target,
     * and null clears all targets.
     */
    protected final void setRuntimeAndDefaultFacets(IRuntime runtime) {
        IFacetedProjectWorkingCopy workingCopy = getFacetedProjectWorkingCopy();

        if (runtime != null) {
            workingCopy.setTargetedRuntimes(Collections.singleton(runtime));
        }
        else {
            workingCopy.setTargetedRuntimes(Collections.EMPTY_SET);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void postPerformFinish() throws InvocationTargetException {
        String projName = getProjectName();
        // The project is looked up by the wizard's project name, and getProject returns a handle
        // for that name.
        IProject newProject = ResourcesPlugin.getWorkspace().getRoot()
                .getProject(projName);

        IWorkbench wb = WSTWebUIPlugin.getDefault().getWorkbench();

        IWizardPage[] pages = getPages();
        // Working sets are handled only when the first page is the ME creation page, because that
        // page is where the sets are chosen; otherwise this whole step is skipped.
        if (newProject != null && pages != null && pages.length > 0
                && pages[0] instanceof MEDataModelFacetCreationWizardPage) {
            MEDataModelFacetCreationWizardPage mainPage = (MEDataModelFacetCreationWizardPage) pages[0];
            IWorkingSet[] sets = mainPage.getSelectedWorkingSets();
            if (sets != null && sets.length > 0) {
                wb.getWorkingSetManager().addToWorkingSets(newProject, sets);
                IDataModel dm = getDataModel();
                if (dm != null) {
                    // FACET_DM_MAP maps facet ids to per-facet data models, and the EAR model is
                    // present only when that facet is part of this creation.
                    IFacetProjectCreationDataModelProperties.FacetDataModelMap map = (IFacetProjectCreationDataModelProperties.FacetDataModelMap) dm
                            .getProperty(IFacetProjectCreationDataModelProperties.FACET_DM_MAP);
                    IDataModel earModel = map.getFacetDataModel("jst.ear");
                    if (earModel != null) {
                        // Add the EAR's module projects to the same working sets
                        Set<IProject> toOrganize = new HashSet<IProject>();
                        toOrganize
                                .addAll((List<IProject>) earModel
                                        .getProperty("IEarFacetInstallDataModelProperties.J2EE_PROJECTS_LIST"));
                        toOrganize
                                .addAll((List<IProject>) earModel
                                        .getProperty("IEarFacetInstallDataModelProperties.JAVA_PROJECT_LIST"));
                        for (IProject project : toOrganize)
                            wb.getWorkingSetManager()
                            .addToWorkingSets(project, sets);
                    }
                }
            }
        }

        // Runs last and on every path, whether or not any working-set work happened above.
        super.postPerformFinish();
    }

}
