/*
 * Provides the shortcut for launching a web application that is already deployed. It passes the
 * launch configuration type, the WEB_APP_TYPE delegate and APP_TYPE to the base shortcut. It
 * builds new configurations by running GenericWebAppQuickLaunchConfigWizard on the selected
 * resource.
 */
package com.privavik.eclipse.javascript.debug.ui.webgeneric.launching;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.javascript.debug.ui.launching.AbstractJSAppLaunchShortcut;
import com.privavik.eclipse.javascript.debug.ui.launching.LaunchingDelegateType;

import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GenericWebAppLaunchShortcut extends AbstractJSAppLaunchShortcut {

	public static final String APP_TYPE = "com.privavik.eclipse.javascript.core.generic.webAppType";

	public GenericWebAppLaunchShortcut() {
		super( "com.privavik.eclipse.javascript.debug.core.jsWebAppLaunchConfigurationType", //$NON-NLS-1$
				LaunchingDelegateType.WEB_APP_TYPE, APP_TYPE );
	}

	@Override
	public String preLaunchValidate( ILaunchConfiguration lc, String mode ) {
		// Returns null without looking at the configuration or the mode.
		return null;
	}

	@Override
	protected ILaunchConfiguration createLaunchConfig( IResource resource, String mode ) {
		// The wizard seeds a working copy from the resource and shows its dialog. The result is
		// the saved configuration, or null if the user cancels or saving fails.
		GenericWebAppQuickLaunchConfigWizard wizard = new GenericWebAppQuickLaunchConfigWizard(
				PlatformUIUtil.getActiveShell(),
				getLaunchConfigurationType(), 
				resource );
		return wizard.getLaunchConfiguration();
	}

}
