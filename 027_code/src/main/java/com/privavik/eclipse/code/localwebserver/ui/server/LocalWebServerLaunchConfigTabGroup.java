/*
 * Builds the launch configuration dialog tabs for the local web server type in the order main,
 * environment, common. The engine is started first, if needed, so the tabs can use it when they
 * are created.
 */
package com.privavik.eclipse.code.localwebserver.ui.server;

import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class LocalWebServerLaunchConfigTabGroup extends
		AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
	    CodeUIUtil.startCodeMixEngineIfNecessary();
        CommonTab ct = new CommonTab();
        EnvironmentTab environmentTab = new EnvironmentTab();
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { 
		    new LocalWebServerMainTab(),
            environmentTab,
			ct
        };
		setTabs(tabs);
	}

}
