/*
 * Binds the base launch shortcut to one launch configuration type id and supplies its three hooks.
 * An existing configuration counts as suitable when its first mapped resource is in the same
 * project as the chosen resource. Validation errors are turned into a message string. A new
 * configuration is built and saved by the quick-launch wizard for the resource's project.
 */
package com.privavik.eclipse.code.angular.ui.server;

import com.privavik.eclipse.code.angular.server.AngularCLILaunchingUtils;
import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.angular.ui.launching.AbstractLaunchShortcut;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class AngularCLIProjectServerLaunchShortcut extends AbstractLaunchShortcut {

	public AngularCLIProjectServerLaunchShortcut() {
		super("com.privavik.eclipse.code.angular.server.angularCliProjectServerLaunch"); //$NON-NLS-1$ 
	}

	@Override
	protected boolean isSuitableConfig(ILaunchConfiguration lc,
			IResource resource, String mode) throws CoreException {

		IResource[] reses = lc.getMappedResources();
		// Only the first mapped resource is compared, so a configuration with no mapped resources
		// never matches.
		if (reses != null && reses.length > 0
				&& reses[0].getProject().equals(resource.getProject()))
			return true;
		return false;
	}

	@Override
	public String preLaunchValidate(ILaunchConfiguration lc, String mode) {
		try {
			AngularCLILaunchingUtils.validate(lc, mode);
			// A null result means the configuration passed validation; otherwise the exception's
			// message is shown as the reason.
			return null;
		} catch (CoreException ce) {
			return ce.getMessage();
		}
	}

	@Override
	protected ILaunchConfiguration createLaunchConfig(IResource resource,
			String mode) {

		try {
			// create and save a launch configuration for the resource's project
			AngularCLIProjectServerQuickLaunchWizard wizard = new AngularCLIProjectServerQuickLaunchWizard(PlatformUIUtil.getActiveShell(), resource.getProject(), getLaunchConfigurationType(), mode);
			return wizard.getLaunchConfiguration();
		} catch (CoreException ce) {
			// On failure the error is logged and null is returned instead of a configuration.
			AngularUI.getDefault().log(ce);
		}
		return null;
	}
}
