package com.privavik.eclipse.ast.deploy.core;

import com.privavik.eclipse.j2eedt.core.IJ2EEProject;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * Takes part in packaging a project: told before the packaging starts, and asked for each resource
 * whether it goes into the archive.
 */
public interface IPackagingContributor {

	/**
	 * @param folder the folder whose contents are packaged (the web root of a web project), or null
	 */
	void beforePackagingStart(IJ2EEProject project, IFolder folder);

	boolean isDeployableArtifact(IResource resource);
}
