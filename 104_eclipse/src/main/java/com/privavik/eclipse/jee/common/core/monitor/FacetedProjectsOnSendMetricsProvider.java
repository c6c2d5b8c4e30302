/*
 * Adds facet usage metrics for one project to a collector when metrics are sent. For each
 * installed facet version it increments three counters under the facet path: a count by facet id,
 * a count by id and version string, and the editor time by id. A project without a faceted project
 * instead increments the count under "none".
 */
package com.privavik.eclipse.jee.common.core.monitor;

import com.privavik.eclipse.monitor.collector.IOnSendServerMetricsProvider;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class FacetedProjectsOnSendMetricsProvider implements IOnSendServerMetricsProvider {
    private static final IPath PATH_FACET = new Path("facet");
    private static final IPath PATH_FACET_COUNT = PATH_FACET.append("count");
    private static final IPath PATH_FACET_VERSION_COUNT = PATH_FACET.append("version").append("count");
    /**
     * IPath is immutable, so append builds new paths and these constants are never altered.
     */
    private static final IPath PATH_FACET_EDITORTIME = PATH_FACET.append("editorTime");

    public void provideMetrics(IOnSendServerMetricsCollector collector, IProject project, long editorTime) {
        IFacetedProject fProject = null;
        try {
            fProject = ProjectFacetsManager.create(project);
        } catch (CoreException e) {
            // no facets
        }

        // A CoreException also leaves fProject null, so such projects fall into the "none" bucket.
        if (fProject != null) {
            Set<IProjectFacetVersion> facets = fProject.getProjectFacets();
            for (IProjectFacetVersion facetVersion : facets) {
                String id = facetVersion.getProjectFacet().getId();
                collector.inc(PATH_FACET_COUNT.append(id), 1);
                // For example, facet "x" at version "1.0" adds one to facet/version/count/x/1.0.
                collector.inc(PATH_FACET_VERSION_COUNT.append(id).append(facetVersion.getVersionString()), 1);
                // The full editorTime is added for every facet, so a project with three facets
                // records it under three ids.
                collector.inc(PATH_FACET_EDITORTIME.append(id), editorTime);
            }
        } else {
            collector.inc(PATH_FACET_COUNT.append("none"), 1);
        }
    }
}
