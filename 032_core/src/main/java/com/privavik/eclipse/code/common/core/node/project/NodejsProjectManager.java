/*
 * A static entry point that gives the Node.js project view of an Eclipse project by delegating to
 * the shared NodejsProjectManagerImpl instance.
 */
package com.privavik.eclipse.code.common.core.node.project;

import com.privavik.eclipse.code.common.core.project.internal.NodejsProjectManagerImpl;

import org.eclipse.core.resources.IProject;

public class NodejsProjectManager {
	
	public static INodejsProject adapt(IProject project) {
		return NodejsProjectManagerImpl.getInstance().adapt(project);
	}
}
