/*
 * Describes one resource method, with its HTTP verb, its owning container, its contributors, its
 * parameters and the content types it consumes and produces.
 */
package com.privavik.eclipse.rest.model;

import java.util.Collection;

/**
 * Resource method
 */
public interface IRestMethod extends IRestModelElement {

    public static final String PATH_PREFIX = "~";
    
    /**
     * Narrows the element's parent to the container that holds this method.
     */
    IRestContainer getParent();

    MethodType getMethodType();

    Collection<IRestMethodContributor> getContributors();
    
    Collection<? extends IRestMethodParameter> getParameters();

    Collection<String> getProducedContentTypes();

    Collection<String> getConsumedContentTypes();
}
