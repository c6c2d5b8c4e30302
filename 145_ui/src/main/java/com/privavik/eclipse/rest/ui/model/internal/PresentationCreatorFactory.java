/*
 * Maps a presentation mode to its creator. Each creator builds its whole tree in its constructor,
 * so every call to create runs a full build of the model.
 */
package com.privavik.eclipse.rest.ui.model.internal;

import com.privavik.eclipse.rest.model.IRestModelRoot;
import com.privavik.eclipse.rest.ui.model.PresentationMode;

public class PresentationCreatorFactory {
    public static IPresentationCreator create(PresentationMode presentationMode, IRestModelRoot model) {
        switch(presentationMode) {
        case FLAT:
            return new FlatPresentationCreator(model);
        case HIERARCHICAL:
            return new HierarchicalPresentationCreator(model);
        default:
        }
        return null;
    }
}
