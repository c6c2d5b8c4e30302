/*
 * Callback that receives the changed REST UI elements of a project; a null list means the whole
 * presentation should be refreshed.
 */
package com.privavik.eclipse.rest.ui.model;

import java.util.List;

public interface IProjectPresentationChangeListener {
    public void projectPresentationChanged( List<IRestUIModelElement> changedNodes );
}
