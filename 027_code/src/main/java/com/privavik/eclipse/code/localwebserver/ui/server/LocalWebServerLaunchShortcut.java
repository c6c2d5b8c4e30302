/*
 * Local web server launch shortcut that fills in the three base-class hooks. A configuration
 * counts as suitable when its first mapped resource shares the project of the launched resource.
 * Validation turns a CoreException from the launching utilities into the message the base class
 * shows. New configurations come from a quick launch wizard; a wizard failure is logged and yields
 * null, which the base class treats as nothing to launch.
 */
package com.privavik.eclipse.code.localwebserver.ui.server;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.localwebserver.server.LocalWebServerLaunchingUtils;
import com.privavik.eclipse.code.localwebserver.ui.LocalWebServerUIPlugin;
import com.privavik.eclipse.code.localwebserver.ui.launching.AbstractLaunchShortcut;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LocalWebServerLaunchShortcut extends AbstractLaunchShortcut {

    public LocalWebServerLaunchShortcut() {
        super("com.privavik.eclipse.code.local.web.server.launch");
    }

    @Override
    protected boolean isSuitableConfig(ILaunchConfiguration lc, IResource res,
            String mode) throws CoreException {
        // Only the first mapped resource is compared; a configuration with no mapped resources
        // never matches.
        IResource[] reses = lc.getMappedResources();
        if (reses == null || reses.length <= 0
                || !reses[0].getProject().equals(res.getProject())) {
            return false;
        }
        return true;
    }

    @Override
    public String preLaunchValidate(ILaunchConfiguration lc, String mode) {
        try {
            // Throws when the configuration is not valid for this mode; its message becomes the
            // error shown before launch.
            LocalWebServerLaunchingUtils.validate(lc, mode);
        } catch (CoreException ce) {
            return ce.getMessage();
        }
        return null;
    }

    @Override
    protected ILaunchConfiguration createLaunchConfig(IResource res,
            String mode) {
        try {
            LocalWebServerQuickLaunchWizard wizard = new LocalWebServerQuickLaunchWizard(
                    PlatformUIUtil.getActiveShell(), res.getProject(),
                    getLaunchConfigurationType(),
                    mode);
            // Returns the wizard's configuration, which may be null.
            return wizard.getLaunchConfiguration();
        } catch (CoreException e) {
            LocalWebServerUIPlugin.getDefault().log(e);
            return null;
        }
    }
}
