package com.privavik.eclipse.rest.model;

import java.util.Collection;

/**
 * 
 * The representation of REST resource (may be intermediate e.g. /branches or
 * leaf e.g. /branch/{branchName}).
 *
 */
public interface IRestContainer extends IRestModelElement {
    /**
     * The wildcard lets implementations return collections of their own method subtypes.
     */
    Collection<? extends IRestMethod> getMethods();

    Collection<? extends IRestContainer> getSubContainers();
}
