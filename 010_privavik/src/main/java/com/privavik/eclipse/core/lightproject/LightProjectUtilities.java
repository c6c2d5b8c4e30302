package com.privavik.eclipse.core.lightproject;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A light project is a plain workspace project whose location is an existing folder, so the
 * folder's files are used where they are.
 */
public class LightProjectUtilities {

	/**
	 * Creates and opens the project named projectName over the folder. Fails when the folder is
	 * missing, the name is invalid, or a project of that name exists.
	 */
	public static IProject createLightProject(File folder, String projectName) throws CoreException {
		String pluginId = "com.privavik.eclipse.ui.common.platform"; //$NON-NLS-1$
		if (!folder.isDirectory())
			throw new CoreException(Status.error("Not a folder: " + folder)); //$NON-NLS-1$
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IStatus nameStatus = workspace.validateName(projectName, org.eclipse.core.resources.IResource.PROJECT);
		if (!nameStatus.isOK())
			throw new CoreException(nameStatus);
		IProject project = workspace.getRoot().getProject(projectName);
		if (project.exists())
			throw new CoreException(new Status(IStatus.ERROR, pluginId,
					"A project named " + projectName + " already exists")); //$NON-NLS-1$ //$NON-NLS-2$
		IProjectDescription description = workspace.newProjectDescription(projectName);
		IPath location = IPath.fromOSString(folder.getAbsolutePath());
		// A folder that is the default location of that name is left to the workspace.
		if (!location.equals(workspace.getRoot().getLocation().append(projectName)))
			description.setLocation(location);
		project.create(description, null);
		project.open(null);
		return project;
	}
}
