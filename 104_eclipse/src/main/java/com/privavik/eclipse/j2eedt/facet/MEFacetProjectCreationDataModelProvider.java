package com.privavik.eclipse.j2eedt.facet;

import org.eclipse.wst.common.componentcore.datamodel.FacetProjectCreationDataModelProvider;

/**
 * The product's model of a faceted project to create or to change: the faceted project creation
 * model of the facet framework, which the product's facet wizards (new projects and facet
 * installation) extend.
 */
public class MEFacetProjectCreationDataModelProvider extends FacetProjectCreationDataModelProvider {
}
