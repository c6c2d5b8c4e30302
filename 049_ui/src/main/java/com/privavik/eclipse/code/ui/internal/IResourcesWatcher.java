package com.privavik.eclipse.code.ui.internal;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.WatchKey;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * Watches project resources with the nio WatchService so that the workspace
 * can be refreshed as necessary.
 * 
 */
public interface IResourcesWatcher {
    
    /**
     * Starts watching an open project's location and its folders.
     */
    public void watchForProject(IProject project) throws IOException;
    
    /**
     * Recursively registers the folders of the given resource.
     * 
     * @param rsrc
     *            resource to be registered.
     */
    public void registerAll(IResource rsrc);

    /**
     * Process all events for keys queued to the watcher
     */
    public void processEvents();

    /**
     * stop watching files
     * 
     * @throws IOException
     */
    public void stopWatching() throws IOException;

    /**
     * stop watching files for the provided project
     * 
     * @throws IOException
     */
    public void unregisterProject(IProject project) throws IOException;

    /**
     * Register the given directory
     * 
     * @param dir
     */
    public WatchKey register(Path dir) throws IOException;

}
