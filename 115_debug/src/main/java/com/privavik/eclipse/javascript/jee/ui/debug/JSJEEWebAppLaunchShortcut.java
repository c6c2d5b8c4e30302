/*
 * Launch shortcut that reuses or creates JavaScript debug configurations for Java EE Web and EAR
 * projects. A server and EAR module, when given, narrow which existing configurations count as
 * suitable. They are also passed to JSJEEQuickLaunchConfigWizard when a new configuration is
 * needed.
 */
package com.privavik.eclipse.javascript.jee.ui.debug;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.javascript.debug.ui.launching.AbstractJSAppLaunchShortcut;
import com.privavik.eclipse.javascript.debug.ui.launching.LaunchingDelegateType;
import com.privavik.eclipse.javascript.jee.ui.JSJEEUI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

public class JSJEEWebAppLaunchShortcut extends AbstractJSAppLaunchShortcut {

	/**
	 * Both stay null with the no-argument constructor.
	 */
	private IServer server;
	private IProject earModule;

	public JSJEEWebAppLaunchShortcut() {
		super(
				"com.privavik.eclipse.javascript.debug.core.jsWebAppLaunchConfigurationType", //$NON-NLS-1$
				LaunchingDelegateType.WEB_APP_TYPE,
				"com.privavik.eclipse.javascript.jee.webAppType"); //$NON-NLS-1$
	}

	public JSJEEWebAppLaunchShortcut(IServer server, IProject earModule) {
		this();
		this.server = server;
		this.earModule = earModule;
	}

	@Override
	protected boolean isSuitableConfig(ILaunchConfiguration lc,
			IResource resource, String mode) throws CoreException {
		if (!super.isSuitableConfig(lc, resource, mode))
			return false;
		// Beyond the base checks, a configuration fits in one of two ways. With no server fixed,
		// its stored server id must still resolve to an existing server; with a server fixed, the
		// stored id must equal that server's. When a module is fixed, the recorded EAR module name
		// must also match.
		if (((server == null && ServerCore.findServer(lc.getAttribute(
				"jee.server.id", ""))!=null) || (server != null && server.getId().equals(lc.getAttribute( //$NON-NLS-1$ //$NON-NLS-2$
				"jee.server.id", (String) null)))) //$NON-NLS-1$
				&& (earModule == null || earModule.getName().equals(lc.getAttribute(
				"jee.ear.module", //$NON-NLS-1$
				(String) null)))) {
			return true;
		}
		return false;
	}

	protected ILaunchConfiguration createLaunchConfig(IResource resource,
			String mode) {
		// Only projects can be launched; anything else, or a failure while building the wizard,
		// gives null, and the failure is logged.
		if (!(resource instanceof IProject)) {
			return null;
		}
		try {
			JSJEEQuickLaunchConfigWizard wizard = new JSJEEQuickLaunchConfigWizard(
					PlatformUIUtil.getActiveShell(), (IProject) resource,
					server, earModule, getLaunchConfigurationType());
			// Returns the saved configuration at once, or after the wizard closes, null if it was
			// cancelled.
			return wizard.getLaunchConfiguration();
		} catch (CoreException e) {
			JSJEEUI.getDefault().log(e);
			return null;
		}
	}

	public String preLaunchValidate(ILaunchConfiguration lc, String mode) {
		return null;
	}

}
