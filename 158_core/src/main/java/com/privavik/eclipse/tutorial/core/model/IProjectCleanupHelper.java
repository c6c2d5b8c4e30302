package com.privavik.eclipse.tutorial.core.model;

import org.eclipse.core.resources.IProject;

/**
 * A helper interface that can be implemented to clean up a tutorial project
 */
public interface IProjectCleanupHelper {
    /**
     * Receives the tutorial project to clean up and reports no result back.
     */
    public void cleanup(IProject forTutorialProject);
}
