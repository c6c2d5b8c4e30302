package com.privavik.eclipse.j2eedt.facet.internal;

import com.privavik.eclipse.j2eedt.facet.MEJeeFacetProjectCreationDataModelProvider;

import java.util.Collections;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;

/**
 * The model of a new enterprise application (EAR) project: a Java EE project that must have the
 * EAR facet.
 */
public class EARFacetProjectCreationDataModelProvider extends MEJeeFacetProjectCreationDataModelProvider {

    @Override
    public void init() {
        super.init();
        setProperty(REQUIRED_FACETS_COLLECTION,
                Collections.singletonList(IJ2EEFacetConstants.ENTERPRISE_APPLICATION_FACET));
    }
}
