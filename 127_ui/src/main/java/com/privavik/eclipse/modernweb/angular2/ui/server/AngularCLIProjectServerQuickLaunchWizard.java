package com.privavik.eclipse.modernweb.angular2.ui.server;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

/**
 * Quick launch wizard that creates and saves a new launch configuration
 * mapped to the given project.
 */
public class AngularCLIProjectServerQuickLaunchWizard extends Wizard {

    ILaunchConfiguration lc;
    
    /**
     * All work happens in the constructor: the configuration is created and saved before the
     * wizard could be shown. A CoreException from any step reaches the caller.
     */
    public AngularCLIProjectServerQuickLaunchWizard(Shell activeShell, IProject project, ILaunchConfigurationType launchConfigurationType, String mode) throws CoreException {
        // The generated name includes the suffix, so it is unique among existing configurations.
        String name = DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(project.getName() + " on Angular CLI Server");
        // A null container stores the configuration locally in workspace metadata rather than in a
        // project file.
        ILaunchConfigurationWorkingCopy lcw = launchConfigurationType.newInstance(null, name);
        lcw.setMappedResources(new IResource[] {project});
        // doSave returns the saved configuration, which getLaunchConfiguration hands out.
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
