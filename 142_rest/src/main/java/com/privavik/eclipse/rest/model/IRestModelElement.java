package com.privavik.eclipse.rest.model;

/**
 * Common base of methods, containers and contributors; getType tells which of the three an element
 * is.
 */
public interface IRestModelElement {

    IRestModelRoot getModelRoot();
    
    IRestModelElement getParent();

    /**
     * @return item name
     */
    String getName();

    /**
     * @return resource path relative to the parent model root
     */
    RestPath getPath();

    /**
     * @return resource path relative to the parent model root including model
     *         type qualifier
     */
    RestPath getRelativePath();

    /**
     * @return parent root id + full path
     */
    String getCanonicalPath();
    
    /**
     * One of METHOD, CONTAINER or CONTRIBUTOR, matching the concrete interface.
     */
    RestModelElementType getType();
}
