/*
 * Launch shortcut that turns a selected file into a saved Node.js standalone launch configuration
 * and checks that configuration before launch. The constructor gives the superclass the
 * configuration type id, the delegate type and the delegate id. createLaunchConfig builds and
 * saves the configuration, and preLaunchValidate turns a validation failure into a message string.
 */
package com.privavik.eclipse.javascript.debug.wip.ui.launching;

import com.privavik.eclipse.javascript.debug.ui.launching.AbstractJSAppLaunchShortcut;
import com.privavik.eclipse.javascript.debug.ui.launching.LaunchingDelegateType;
import com.privavik.eclipse.javascript.debug.wip.core.nodejs.NodeJSLaunchUtils;
import com.privavik.eclipse.javascript.debug.wip.ui.WipDebugPluginUI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Launch shortcut for Node.js to be used when right-mouse clicking e.g. on a file in the Package Explorer
 * 
 */
public class JSNodeJSAppLaunchShortcut extends AbstractJSAppLaunchShortcut {

    /**
     * Creates a new Node.js launch shortcut.
     */
    public JSNodeJSAppLaunchShortcut() {
        super(
            "com.privavik.eclipse.javascript.debug.core.jsStandaloneAppLaunchConfigurationType", 
            LaunchingDelegateType.STANDALONE_APP,
            "com.privavik.eclipse.javascript.debug.nodejs.standalone"
        );
    }

    @Override
    protected ILaunchConfiguration createLaunchConfig(IResource resource, String mode) {
        // Folders, projects and any other non-file resources yield null, so no configuration is
        // created.
        if (!(resource instanceof IFile)) {
            return null; // only files are supported for launching Node.js standalone apps
        }
        try {
            ILaunchConfigurationType launchType = getLaunchConfigurationType();
            // The launch manager supplies a name, based on the file name, that does not clash with
            // existing configurations.
            ILaunchConfigurationWorkingCopy lcwc = launchType.newInstance(null,
                    DebugPlugin.getDefault().getLaunchManager()
                    .generateLaunchConfigurationName(resource.getName()));
            // Stores the same delegate id the constructor passes, which selects the standalone
            // Node.js delegate for this configuration.
            lcwc.setAttribute(LaunchingDelegateType.STANDALONE_APP.getLaunchConfigAttribute(), "com.privavik.eclipse.javascript.debug.nodejs.standalone");
            lcwc.setMappedResources(new IResource[] { resource });
            // doSave persists the working copy and returns the saved configuration; a
            // CoreException here or in the steps above is logged and reported as null.
            return lcwc.doSave();
        } catch (CoreException e) {
            WipDebugPluginUI.getDefault().log(e);
    		return null;
        }
    }
    
    /**
	 * @see com.privavik.eclipse.javascript.debug.ui.launching.AbstractJSAppLaunchShortcut#preLaunchValidate(org.eclipse.debug.core.ILaunchConfiguration, String)
	 */
	@Override
	public String preLaunchValidate(ILaunchConfiguration lc, String mode) {
		try {
			NodeJSLaunchUtils.validateNodeJSStandaloneLaunchConfig(lc);
		} catch (CoreException ex) {
			// The exception message becomes the error text; a null result means the configuration
			// passed.
			return ex.getMessage();
		}
		return null; // successful
	}
}
