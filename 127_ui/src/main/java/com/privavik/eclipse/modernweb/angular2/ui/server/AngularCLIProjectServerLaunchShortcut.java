/*
 * Launch shortcut for the launch configuration type whose id is passed to the base constructor. An
 * existing configuration is reused when its first mapped resource belongs to the selected
 * resource's project; otherwise the quick launch wizard creates and saves a new configuration
 * mapped to that project. Before launching, AngularCLILaunchingUtils.validate runs, and a failure
 * is reported as its message string rather than thrown.
 */
package com.privavik.eclipse.modernweb.angular2.ui.server;

import com.privavik.eclipse.core.ui.launching.AbstractLaunchShortcut;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.modernweb.angular2.core.server.AngularCLILaunchingUtils;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class AngularCLIProjectServerLaunchShortcut extends AbstractLaunchShortcut {

    public AngularCLIProjectServerLaunchShortcut() {
        super("com.privavik.eclipse.modernweb.angular2.core.angularCliProjectServerLaunch");
    }
    
    @Override
    protected boolean isSuitableConfig(ILaunchConfiguration lc, IResource resource, String mode) throws CoreException {
        IResource[] reses = lc.getMappedResources();
        // Only the first mapped resource is compared, by project, so a configuration with no
        // mapped resources never matches.
        if (reses != null && reses.length > 0 && reses[0].getProject().equals(resource.getProject()))
            return true;
        return false;
    }
    
    @Override
    public String preLaunchValidate(ILaunchConfiguration lc, String mode) {
    	try {
	        AngularCLILaunchingUtils.validate(lc, mode);
	        return null;
    	} catch (CoreException ce) {
    		return ce.getMessage();
    	}
    }

    @Override
    protected ILaunchConfiguration createLaunchConfig(IResource resource, String mode) {
        try {
            AngularCLIProjectServerQuickLaunchWizard wizard = new AngularCLIProjectServerQuickLaunchWizard(
                    PlatformUIUtil.getActiveShell(),
                    resource.getProject(),
                    getLaunchConfigurationType(),
                    mode);
            // The wizard has already saved the configuration in its constructor; a CoreException
            // there is logged and null is returned.
            return wizard.getLaunchConfiguration();
        } catch (CoreException e) {
            Angular2UIPlugin.getDefault().log(e);
            return null;
        }
    }
    
}
