/*
 * Builds an unsaved launch configuration for serving an npm project. It takes a unique name from
 * the project name plus the suffix, creates an instance of the given type, maps it to the project
 * and stores the npm command as the "serve-command" attribute.
 */
package com.privavik.eclipse.code.npm.server;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class NpmServeProjectLaunchConfigBuilder {

	public static final String LC_NAME_SUFFIX = " on NPM Serve";
	
	private static final String NPM_COMMAND_PREFIX = "npm run ";
	
	ILaunchConfigurationWorkingCopy build(INodejsProject project, ILaunchConfigurationType launchConfigurationType) throws CoreException {
		String name = DebugPlugin
				.getDefault()
				.getLaunchManager()
				.generateLaunchConfigurationName(project.getName() + LC_NAME_SUFFIX);
		
		// A null container makes this a local configuration kept in workspace metadata rather than
		// a file in a project.
		ILaunchConfigurationWorkingCopy lcwc = launchConfigurationType.newInstance(null, name);
		NpmProjectServeCommand serveCommand = NpmServeProjectUtils.getServeCommand(project.getProject());
		
		lcwc.setMappedResources(new IResource[] { project.getProject() });
		// For example, the command key "serve" gives "npm run serve"; the command value is not
		// used here.
		lcwc.setAttribute("serve-command", NPM_COMMAND_PREFIX + serveCommand.getCommandKey());
		return lcwc;

	}
}
