/*
 * Resolves the JSTL facet and five of its versions directly through ProjectFacetsManager, without
 * the helper that IFacetConstants uses.
 */
package com.privavik.eclipse.j2eedt.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * This interface contains constants used for versions of the JSTL facet. 
 */
public interface IJSTLFacetConstants {

	public final static String JSTL = "jst.web.jstl"; //$NON-NLS-1$
    
    /**
     * Set only when this interface itself is initialized, because initializing IFacetConstants
     * does not initialize its superinterfaces; a throwing lookup fails it.
     */
    public final static IProjectFacet JSTL_FACET = ProjectFacetsManager.getProjectFacet(JSTL);
    /**
     * Names drop the dots, so JSTL_121 is "1.2.1".
     */
    public final static IProjectFacetVersion JSTL_10 = JSTL_FACET.getVersion("1.0"); //$NON-NLS-1$
    public final static IProjectFacetVersion JSTL_11 = JSTL_FACET.getVersion("1.1"); //$NON-NLS-1$
    public final static IProjectFacetVersion JSTL_12 = JSTL_FACET.getVersion("1.2"); //$NON-NLS-1$
    public final static IProjectFacetVersion JSTL_121 = JSTL_FACET.getVersion("1.2.1"); //$NON-NLS-1$
    public final static IProjectFacetVersion JSTL_122 = JSTL_FACET.getVersion("1.2.2"); //$NON-NLS-1$
}
