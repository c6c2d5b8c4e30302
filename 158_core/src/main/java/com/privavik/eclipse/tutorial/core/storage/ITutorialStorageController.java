package com.privavik.eclipse.tutorial.core.storage;

import com.privavik.eclipse.tutorial.core.model.Tutorial;

/**
 * An implementation of this class is provided to
 * {@link ITutorialStorage#connectTo(ITutorialStorageController)}.
 * 
 *
 */
public interface ITutorialStorageController {
    /**
     * Show the given tutorial to the user. This is called by the tutorial
     * storage once it has loaded its configuration.
     * 
     * @param tutorial
     *            Tutorial to display to the user.
     */
    public void showTutorial(Tutorial tutorial);
}
