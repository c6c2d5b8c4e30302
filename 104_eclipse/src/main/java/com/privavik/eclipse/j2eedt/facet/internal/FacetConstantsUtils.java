/*
 * Looks up a project facet by id and a version of a facet, returning null whenever the facet
 * registry throws. loadFacetVersion returns null for a null facet, so the result of loadFacet can
 * be passed straight in without a check.
 */
package com.privavik.eclipse.j2eedt.facet.internal;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class FacetConstantsUtils {
    public static IProjectFacet loadFacet(String id ) {
        try {
            return ProjectFacetsManager.getProjectFacet(id);
        } catch (Exception e) {
            // not available
        }
        // Callers must treat null as "facet or version not available"; the cause is not reported.
        return null;
    }
    
    public static IProjectFacetVersion loadFacetVersion(
           IProjectFacet projectFacet, String version) {
        try {
            return projectFacet!=null ? projectFacet.getVersion(version) : null;
        } catch (Exception e) {
            // not available
        }
        return null;
    }
    
    private FacetConstantsUtils() {} //prevent instantiation
}
