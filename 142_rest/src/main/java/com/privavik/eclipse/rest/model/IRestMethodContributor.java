/*
 * A contributor attached to a method, with its own parameters and its own consumed and produced
 * content types; getParent narrows to that method.
 */
package com.privavik.eclipse.rest.model;

import java.util.Collection;

/**
 * Method contributor
 *
 */
public interface IRestMethodContributor extends IRestModelElement {
    /**
     * @return parent method
     */
    IRestMethod getParent();

    Collection<String> getConsumedContentTypes();

    Collection<String> getProducedContentTypes();

    Collection<IRestMethodParameter> getParameters();

    @Override
    String getName();
}
