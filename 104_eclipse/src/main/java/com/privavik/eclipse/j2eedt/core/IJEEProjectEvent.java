package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;

/**
 * Passed to IJEEProjectChangeListener.projectChanged. Which getters carry data depends on getType.
 */
public interface IJEEProjectEvent {

    /**
     * Check this type before reading an event. getResourceEvent and getOriginalProjectName are
     * documented as filled for one type each, and getJEEProject is null on PROJECT_DELETE.
     */
    public static enum EventType {

        /**
         * Event is a JEE project has been created.
         */
        PROJECT_CREATED,

        /**
         * Event if a JEE project has been opened.
         */
        PROJECT_OPENED,

        /**
         * Event if a JEE project change has been identified.
         * 
         * <p>
         * Standard resource change event with underlying information in {@link #getResourceEvent()}
         */
        PROJECT_CHANGED,

        /**
         * Event if a JEE project has been renamed.
         * 
         * <p>
         * Old project name is available by invoking {@link #getOriginalProjectName()}
         */
        PROJECT_RENAMED,

        /**
         * Event if a JEE project is about to get closed.
         */
        PROJECT_CLOSE,

        /**
         * Event if a JEE project is about to get deleted.
         */
        PROJECT_DELETE,

        /**
         * Event if a resource being monitored has changed.
         * 
         * @see IJEEProjectChangeListener#getMonitoredResources(IJEEProject)
         */
        MONITORED_RESOURCE_CHANGED,
    }

    /**
     * Resource change event that caused this event.
     * 
     * <p>
     * Will be available for {@link EventType#PROJECT_CHANGED} events.
     */
    public IResourceChangeEvent getResourceEvent();

    /**
     * Identifies the subject of the event, a JEE project.
     * 
     * <p>
     * <code>null</code> in case of {@link EventType#PROJECT_DELETE} event.
     */
    public IJEEProject getJEEProject();

    /**
     * Identifies the subject of the event, a workspace project.
     * 
     * <p>
     * This method should be used in case {@link #getJEEProject()} returned value is null, indicating a JEE project
     * that is in process of get deleted and a resource delta event that does not represent a resource that was
     * contributing to a JEE project.
     */
    public IProject getProject();

    /**
     * When project is renamed this method returns the previous name of the subject project.
     * 
     * <p>
     * Will return <code>null</code> if the event is not a {@link EventType#PROJECT_RENAMED}.
     */
    public String getOriginalProjectName();

    /**
     * Type of this event.
     */
    public EventType getType();

}
