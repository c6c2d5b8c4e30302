/*
 * Creates and saves a launch configuration for a project in its constructor, before any page is
 * shown, and exposes it through getLaunchConfiguration. performFinish always returns false.
 */
package com.privavik.eclipse.code.localwebserver.ui.server;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

public class LocalWebServerQuickLaunchWizard extends Wizard {

    ILaunchConfiguration lc;

    public LocalWebServerQuickLaunchWizard(final Shell activeShell,
            IProject project, ILaunchConfigurationType launchConfigurationType,
            String mode) throws CoreException {
        // The launch manager makes the name unique among existing configurations, starting from
        // the project name followed by " on Local Web Server".
        String name = DebugPlugin.getDefault().getLaunchManager()
                .generateLaunchConfigurationName(project.getName() + " on Local Web Server");
        // A null container makes the new configuration local to the workspace instead of a file
        // inside a project.
        ILaunchConfigurationWorkingCopy lcw = launchConfigurationType
                .newInstance(null, name);
        lcw.setMappedResources(new IResource[] { project });
        // Saving happens at construction time, so a CoreException here propagates out of the
        // constructor and no wizard is created.
        lc = lcw.doSave();
    }
    
    public ILaunchConfiguration getLaunchConfiguration() {
        return lc;
    }

    @Override
    public boolean performFinish() {
        return false;
    }
}
