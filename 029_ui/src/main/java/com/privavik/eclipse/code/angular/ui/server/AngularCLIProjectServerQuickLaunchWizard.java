/*
 * Creates and saves a launch configuration inside its constructor without showing any page. The
 * configuration is named after the project and maps only that project. Callers read the result
 * with getLaunchConfiguration.
 */
package com.privavik.eclipse.code.angular.ui.server;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

public class AngularCLIProjectServerQuickLaunchWizard extends Wizard {

	ILaunchConfiguration lc;

	public AngularCLIProjectServerQuickLaunchWizard(Shell activeShell,
			IProject project,
			ILaunchConfigurationType launchConfigurationType,
			String mode) throws CoreException {

		//no UI
		String name = DebugPlugin.getDefault().getLaunchManager().
				generateLaunchConfigurationName(project.getName() + " on Angular CLI Server");

		// A null container makes the configuration local to the workspace rather than stored in a
		// project file.
		ILaunchConfigurationWorkingCopy lcw =
				launchConfigurationType.newInstance(null,
						name);

		lcw.setMappedResources(new IResource[] { project });
		// doSave returns the saved configuration; a CoreException from naming, creating or saving
		// is thrown out of the constructor.
		lc = lcw.doSave();
	}

	@Override
	public boolean performFinish() {
		// The wizard has no pages, and a finish always reports false.
		return false;
	}

	public ILaunchConfiguration getLaunchConfiguration() {
		return lc;
	}
}
