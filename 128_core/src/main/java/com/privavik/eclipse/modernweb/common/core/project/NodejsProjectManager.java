/*
 * Static entry point that passes a project to the singleton manager implementation, which wraps it
 * as an INodejsProject.
 */
package com.privavik.eclipse.modernweb.common.core.project;

import com.privavik.eclipse.modernweb.common.core.project.internal.NodejsProjectManagerImpl;

import org.eclipse.core.resources.IProject;

public class NodejsProjectManager {

	public static INodejsProject adapt(IProject project) {
		return NodejsProjectManagerImpl.getInstance().adapt(project);
	}

}
