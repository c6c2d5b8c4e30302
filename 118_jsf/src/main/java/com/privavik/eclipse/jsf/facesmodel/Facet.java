package com.privavik.eclipse.jsf.facesmodel;

/**
 * A facet element of a renderer in the faces-config model. Renderer only collects facets in a
 * list (addFacet/getFacets), so it holds no values of its own yet.
 */
public class Facet {
}
