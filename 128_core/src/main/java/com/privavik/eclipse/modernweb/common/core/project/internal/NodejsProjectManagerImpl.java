/*
 * Eagerly created singleton whose adapt builds a new NodejsProject on every call, so each wrapper
 * keeps its own preference and server-type caches.
 */
package com.privavik.eclipse.modernweb.common.core.project.internal;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;

import org.eclipse.core.resources.IProject;

public class NodejsProjectManagerImpl {

	private static final NodejsProjectManagerImpl INSTANCE = new NodejsProjectManagerImpl();

	public static NodejsProjectManagerImpl getInstance() {
		return INSTANCE;
	}

	public INodejsProject adapt(IProject project) {
		return new NodejsProject(project);
	}
}
