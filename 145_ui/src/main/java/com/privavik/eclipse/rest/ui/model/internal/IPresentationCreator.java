package com.privavik.eclipse.rest.ui.model.internal;

import java.util.List;

/**
 * Implementations build the list once and return that same list on every call.
 */
public interface IPresentationCreator {
    
    /**
     * Return managed (and cached!) presentation. 
     * 
     * @return Managed presentation. Must not be NULL! Must be cached! should be lightweight
     */
    List<ModelPresentationNode> getPresentation();
}
