package com.privavik.eclipse.j2eedt.core;

import java.util.EventListener;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/**
 * Implement this interface to get notified when a change happens on a JEE project.
 */
public interface IJEEProjectChangeListener extends EventListener {

    /**
     * Invoked when a change happens on a JEE project.
     */
    void projectChanged( IJEEProjectEvent event );

    /**
     * Identifies the resources being monitored for change.
     * 
     * <p>
     * Only these resources will be monitored.
     * 
     * @return null if all resources are of interest, and a collection otherwise.
     */
    Set<IPath> getMonitoredResources( IJEEProject project );
}
