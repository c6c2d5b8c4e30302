/*
 * Static helpers that add, remove and query the TypeScript facet on a project. Adding is skipped
 * when the facet is already present or the project preference TS.project.no.detection is true;
 * otherwise the data model's default operation runs the install. Removing builds an UNINSTALL
 * action for the installed version and applies it to the faceted project. Both operations mark
 * their data model as not user-initiated, so the delegates neither clear nor set the no-detection
 * preference, and both rely on hasTypeScriptFacet to decide whether to act.
 */
package com.privavik.eclipse.typescript.facet;

import com.privavik.eclipse.typescript.TypeScriptPlugin;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class TypeScriptFacetHelper implements ITypeScriptFacetConstants {

    /**
     * Adds TypeScript facet to the WTP faceted project.
     */
    public static IStatus addFacet(IProject project, IProgressMonitor monitor)
            throws ExecutionException {
        ProjectScope projectScope = new ProjectScope(project);
        IEclipsePreferences prefs = projectScope
                .getNode("com.privavik.eclipse.typescript"); //$NON-NLS-1$
        // The no-detection flag is written by the uninstall delegate after a user removes the
        // facet; reading false when it is unset means automatic installation proceeds by default.
        if (!hasTypeScriptFacet(project) && !prefs.getBoolean(
                "TS.project.no.detection", false)) { //$NON-NLS-1$
            // TypeScript facet is not installed, install it
            IDataModel dm = DataModelFactory
                    .createDataModel(new TypeScriptInstallDataModelProvider());
            dm.setProperty(ITypeScriptFacetInstallDataModelProperties.FACET_PROJECT_NAME,
                    project.getName());
            // A non-user install leaves the no-detection preference as it is, since the install
            // delegate clears it only for user actions.
            dm.setBooleanProperty(ITypeScriptFacetInstallDataModelProperties.IS_USER_ACTION, false);
            // The status of the install operation is returned; an ExecutionException from it
            // reaches the caller.
            return dm.getDefaultOperation().execute(monitor, null);
        }
        return Status.OK_STATUS;
    }

    /**
     * Removes TypeScript facet from the WTP faceted project.
     */
    public static void removeFacet(IProject project,
            IProgressMonitor monitor) {
        try {
            if (hasTypeScriptFacet(project)) {
                IFacetedProject facetedProject = ProjectFacetsManager
                        .create(project);
                IDataModel dm = DataModelFactory.createDataModel(
                        new TypeScriptInstallDataModelProvider());
                // Non-user so the uninstall delegate does not write the opt-out flag, leaving
                // addFacet free to install the facet again later.
                dm.setBooleanProperty(ITypeScriptFacetInstallDataModelProperties.IS_USER_ACTION, false);

                // Uses whichever facet version the project currently has, so the action matches
                // the installed version.
                IFacetedProject.Action uninstallAction = new IFacetedProject.Action(
                        IFacetedProject.Action.Type.UNINSTALL,
                        facetedProject.getProjectFacetVersion(TYPESCRIPT_FACET),
                        dm);
                facetedProject
                        .modify(Collections.singleton(uninstallAction), monitor);
            }
        } catch (CoreException e) {
            // Failures are only logged, so the caller cannot tell whether the removal happened.
            TypeScriptPlugin.getDefault().log(e.getStatus());
        }
    }

    /**
     * Returns true if the given project has TypeScript facet installed and
     * false otherwise.
     * 
     * @return true if the given project has TypeScript facet installed and
     *         false otherwise.
     */
    public static boolean hasTypeScriptFacet(IProject project) {
        try {
            IFacetedProject facetedProject = ProjectFacetsManager
                    .create(project);
            // A null result from create means the project is not faceted, which counts as having
            // no TypeScript facet.
            if (facetedProject == null) {
                return false;
            }
            IProjectFacet facet = ProjectFacetsManager
                    .getProjectFacet(TYPESCRIPT_FACET_ID);
            return facetedProject.hasProjectFacet(facet);
        } catch (CoreException e) {
            // Wrapped as unchecked, so a RuntimeException escapes removeFacet's CoreException
            // handler and addFacet's declared ExecutionException.
            throw new RuntimeException(e);
        }
    }
}
