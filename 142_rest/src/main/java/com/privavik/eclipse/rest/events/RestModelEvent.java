/*
 * Event about a single model; the model is stored as the generic source and cast back by
 * getRestModel.
 */
package com.privavik.eclipse.rest.events;

import com.privavik.eclipse.rest.IRestProject;
import com.privavik.eclipse.rest.model.IRestModel;

public class RestModelEvent extends AbstractRestEvent {

    public RestModelEvent(IRestProject project,ModelEventType type,IRestModel model) {
        super(project,type,model);
    }

    public IRestModel getRestModel() {
        return (IRestModel)getSource();
    }

}
