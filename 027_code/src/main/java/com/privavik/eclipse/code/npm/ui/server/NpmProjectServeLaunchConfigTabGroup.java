/*
 * Builds the tabs for a launch configuration dialog, calling a utility that starts an engine if
 * needed, then setting the npm serve main tab first, followed by the platform's environment and
 * common tabs.
 */
package com.privavik.eclipse.code.npm.ui.server;

import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class NpmProjectServeLaunchConfigTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		CodeUIUtil.startCodeMixEngineIfNecessary();
		CommonTab commonTab = new CommonTab();
		EnvironmentTab environmentTab = new EnvironmentTab();
		// The order of this array is the order in which the tabs appear in the dialog.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new NpmProjectServeMainTab(), environmentTab, commonTab };
		setTabs(tabs);
	}

}
