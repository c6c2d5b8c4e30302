/*
 * Walks a workspace resource delta and records the project of each changed folder named
 * node_modules that sits directly under a project, for PackageJsonChangeListener to pass on.
 */
package com.privavik.eclipse.modernweb.common.core.npm;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

class NodeModulesDeltaVisitor implements IResourceDeltaVisitor {

	final PackageJsonChangeListener listener;
	private final List projectsToValidate;

	NodeModulesDeltaVisitor(PackageJsonChangeListener listener, List projectsToValidate) {
		this.listener = listener;
		this.projectsToValidate = projectsToValidate;
	}

	@Override
	public boolean visit(IResourceDelta delta) throws CoreException {
		IResource resource = delta.getResource();
		switch (resource.getType()) {
		case IResource.FOLDER:
			if ("node_modules".equals(resource.getName())) {
				projectsToValidate.add(resource.getProject());
			}
			// Folders are never descended into, so only a node_modules folder at a project's top
			// level is seen.
			return false;
		case IResource.PROJECT:
		case IResource.ROOT:
			return true;
		default:
			return false;
		}
	}

}
