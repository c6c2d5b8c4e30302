/*
 * Decides whether a Maven dependency tied to a JPA platform applies to a project by comparing the
 * project's platform ID with the given parameter. For a working copy, a pending JPA facet action
 * takes precedence over the platform stored in the project's preferences.
 */
package com.privavik.eclipse.persistence.jpa.core;

import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.maven.dependencies.ISelectionDelegate;

import java.util.Iterator;

import org.eclipse.jpt.jpa.core.JpaPlatform;
import org.eclipse.jpt.jpa.core.JpaPreferences;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectBase;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;

public class MavenDependencySelectionDelegate implements ISelectionDelegate {

    /**
     * True when both are equal non-null IDs or both are null. For example, platform "generic" with
     * parameter "generic" gives true, while platform null with parameter "generic" gives false.
     */
    public boolean shouldSelected(IFacetedProjectBase project, String parameter) {
        String platformId = getJpaPlatform(project);
        if (platformId != null && platformId.equals(parameter)
                || (platformId == null && parameter == null))
            return true;
        return false;
    }

    private String getJpaPlatform(IFacetedProjectBase project) {
        // The first pending action on the JPA facet decides, with the facet compared by reference.
        // An uninstall means no platform; otherwise the platform config comes from the action's
        // data model, and it may also be null.
        if (project instanceof IFacetedProjectWorkingCopy) {
            Iterator iterator = ((IFacetedProjectWorkingCopy) project)
                    .getProjectFacetActions().iterator();
            while (iterator.hasNext()) {
                IFacetedProject.Action action = (IFacetedProject.Action) iterator.next();
                if (action.getProjectFacetVersion().getProjectFacet() == IFacetConstants.JPA_FACET) {
                    if (action.getType() == IFacetedProject.Action.Type.UNINSTALL)
                        return null;
                    IDataModel model = (IDataModel) action.getConfig();
                    JpaPlatform.Config descr = (JpaPlatform.Config) model
                            .getProperty("JpaFacetDataModelProperties.PLATFORM");
                    return descr != null ? descr.getId() : null;
                }
            }
        }
        // Reached for projects that are not working copies and for working copies with no pending
        // JPA facet action.
        String jpaPlatformID = JpaPreferences.getJpaPlatformID(project.getProject());
        return jpaPlatformID;
    }

}
