/*
 * Base for model change events: it holds the project, the change type and the changed object.
 * Equality and hash cover all three, which lets the notification queue's set drop repeated events.
 */
package com.privavik.eclipse.rest.events;

import com.privavik.eclipse.rest.IRestProject;

public abstract class AbstractRestEvent {

    private IRestProject project;
    private ModelEventType type;
    private Object source;

    /**
     * Project, type and source must be non-null, because hashCode dereferences all three and
     * equals dereferences project and source without checks.
     */
    protected AbstractRestEvent(IRestProject project,ModelEventType type,Object source) {
        this.project = project;
        this.type = type;
        this.source = source;
    }

    public IRestProject getProject() {
        return project;
    }

    public ModelEventType getType() {
        return type;
    }

    /**
     * Protected so that subclasses can expose the source through their own typed cast.
     */
    protected Object getSource() {
        return source;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + project.hashCode();
        result = result * 31 + type.hashCode();
        result = result * 31 + source.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AbstractRestEvent)) {
            return false;
        }
        AbstractRestEvent that = (AbstractRestEvent)obj;
        // Type is compared by identity, which is enough for enum constants.
        if (project.equals(that.project)
            && type == that.type
            && source.equals(that.source))
        {
            return true;
        }
        return false;
    }

}
