package com.privavik.eclipse.j2eedt.facet.internal;

import com.privavik.eclipse.j2eedt.facet.MEJeeFacetProjectCreationDataModelProvider;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jst.common.project.facet.core.JavaFacet;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;

/**
 * The model of a new web fragment project: a Java EE project that must have the Java and the web
 * fragment facets.
 */
public class WebFragmentFacetProjectCreationDataModelProvider extends MEJeeFacetProjectCreationDataModelProvider {

    @Override
    public void init() {
        super.init();
        Collection<IProjectFacet> requiredFacets = new ArrayList<IProjectFacet>();
        requiredFacets.add(JavaFacet.FACET);
        requiredFacets.add(IJ2EEFacetConstants.WEBFRAGMENT_FACET);
        setProperty(REQUIRED_FACETS_COLLECTION, requiredFacets);
    }
}
