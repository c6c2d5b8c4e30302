/*
 * Holds what every participant shares: an importance fixed at construction, plus the tutorial and
 * session state map supplied later by init. getTutorial and getState return null until init has
 * run. getResource resolves a tutorial path to a workspace resource.
 */
package com.privavik.eclipse.tutorial.core.participants;

import com.privavik.eclipse.tutorial.core.model.Tutorial;

import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class AbstractTutorialParticipant implements ITutorialParticipant {
    private Tutorial tutorial;
    private int importance;
    private Map<String, Object> state;

    public AbstractTutorialParticipant(int importance) {
        this.importance = importance;
    }

    @Override
    public int importance() {
        return this.importance;
    }

    @Override
    public void init(Tutorial tutorial, Map<String, Object> state) {
        this.tutorial = tutorial;
        this.state = state;
    }

    public Tutorial getTutorial() {
        return this.tutorial;
    }

    public Map<String, Object> getState() {
        return this.state;
    }

    protected IResource getResource(String path) {
        IResource resource = getTutorial().getResourceFor(path);
        if (resource != null) {
            // If the resource does not exist yet, its whole project is refreshed, ignoring refresh
            // failures. The existence test is then repeated, and null is returned if the resource
            // is still missing.
            if (resource == null || !resource.exists()) {
                try {
                    resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
                } catch (CoreException e1) {
                }
            }

            if (resource == null || !resource.exists()) {
                return null;
            }
        }

        return resource;
    }
}
