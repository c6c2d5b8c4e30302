/*
 * Builds the tab list for this launch configuration type, calling
 * CodeUIUtil.startCodeMixEngineIfNecessary before any tab is created.
 */
package com.privavik.eclipse.code.angular.ui.server;

import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class AngularCLIProjectServerLaunchConfigTabGroup extends
		AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		CodeUIUtil.startCodeMixEngineIfNecessary();
		CommonTab ct = new CommonTab();
		
		EnvironmentTab environmentTab = new EnvironmentTab();
		// The order of the array sets the order of the tabs, so the main tab comes first and the
		// common tab last.
		ILaunchConfigurationTab tabs[] = new ILaunchConfigurationTab[] {
				
				new AngularCLIProjectServerMainTab(),
				environmentTab, ct };
		
		setTabs(tabs);
	}
}
