/*
 * Receives workspace resource events and turns those about JEE projects into events for the
 * registered listeners. POST_CHANGE deltas are handed to a ProjectDeltaVisitor, while PRE_CLOSE
 * and PRE_DELETE are reported directly while the project can still be wrapped.
 */
package com.privavik.eclipse.j2eedt.core.internal;

import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectEvent;
import com.privavik.eclipse.jee.common.core.JEECommonPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;

/**
 * Listener to intercept project change events
 */
class ProjectResourceChangeListener implements IResourceChangeListener {
	/**
	 * Other event types are ignored; only the three registered kinds reach this switch.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		switch (event.getType()) {
        case IResourceChangeEvent.POST_CHANGE:
            // A POST_CHANGE without a delta carries nothing to walk.
            if(event.getDelta() == null)
				return;
            try {
                event.getDelta().accept(new ProjectDeltaVisitor(this, event));
            } catch (CoreException e) {
            	JEECommonPlugin.getDefault().log("Error", e);
            }
            break;

        case IResourceChangeEvent.PRE_CLOSE:
        case IResourceChangeEvent.PRE_DELETE:
        	// The resource is checked because only project-level close and delete events are
        	// reported.
        	if(!(event.getResource() instanceof IProject))
				return;
            // create requires an accessible project, so deleting a project that is already closed
            // yields null and no event.
            IJEEProject prj = JEEProjectManagerImpl.create((IProject)event.getResource());
            if(prj == null)
				return;
            // The original name is the project's current name, since the project has not been
            // closed or deleted yet.
            IJEEProjectEvent.EventType et = event.getType() == IResourceChangeEvent.PRE_CLOSE ? IJEEProjectEvent.EventType.PROJECT_CLOSE : IJEEProjectEvent.EventType.PROJECT_DELETE;
            JEEProjectManagerImpl.notifyProjectChangeListeners(new JEEProjectEvent(event, prj, prj.getName(), et));
            break;
		}
	}
}
