/*
 * Event about one model root; the root is stored as the generic source and cast back by
 * getRestModelRoot.
 */
package com.privavik.eclipse.rest.events;

import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.model.IRestModelRoot;

public class RestModelRootEvent extends AbstractRestEvent {

    public RestModelRootEvent(IRestProject project,ModelEventType type,IRestModelRoot modelRoot) {
        super(project,type,modelRoot);
    }

    public IRestModelRoot getRestModelRoot() {
        return (IRestModelRoot)getSource();
    }

}
