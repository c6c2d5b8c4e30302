/*
 * Singleton whose adapt call wraps an IProject in a new NodejsProject each time; wrappers are not
 * cached, so each one has its own preference and server-type caches.
 */
package com.privavik.eclipse.code.common.core.project.internal;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;

import org.eclipse.core.resources.IProject;

public class NodejsProjectManagerImpl {

    private static final NodejsProjectManagerImpl INSTANCE = new NodejsProjectManagerImpl();

    public static NodejsProjectManagerImpl getInstance() {
        return INSTANCE;
    }

    public INodejsProject adapt(final IProject project) {
        return new NodejsProject(project);
    }

}
