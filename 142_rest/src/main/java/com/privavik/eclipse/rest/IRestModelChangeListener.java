/*
 * Callback that receives each REST model change event, which carries the project, the change type
 * and the changed object.
 */
package com.privavik.eclipse.rest;

import com.privavik.eclipse.rest.events.AbstractRestEvent;

public interface IRestModelChangeListener {
    public void restModelChanged(AbstractRestEvent restEvent);
}
