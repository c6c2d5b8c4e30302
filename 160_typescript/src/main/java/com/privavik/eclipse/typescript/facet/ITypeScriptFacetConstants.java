/*
 * Holds the TypeScript facet id and, when the interface is first initialized, looks up the
 * matching facet and its version 1.0 from the facet manager, so the facet must already be
 * registered at that point.
 */
package com.privavik.eclipse.typescript.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public interface ITypeScriptFacetConstants {

    public static final String TYPESCRIPT_FACET_ID = "webclipse.typescript"; //$NON-NLS-1$

    public static final IProjectFacet TYPESCRIPT_FACET = ProjectFacetsManager
            .getProjectFacet(TYPESCRIPT_FACET_ID);
    public static final IProjectFacetVersion TYPESCRIPT_10 = TYPESCRIPT_FACET
            .getVersion("1.0"); //$NON-NLS-1$
}
