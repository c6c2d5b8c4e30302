/*
 * Builds the tabs of the Angular CLI server launch dialog the same way for every mode. The order
 * in the array (Main, Browser, the platform Environment tab and then the Common tab) is the order
 * in which the tabs appear.
 */
package com.privavik.eclipse.modernweb.angular2.ui.server;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class AngularCLIProjectServerLaunchConfigTabGroup extends AbstractLaunchConfigurationTabGroup {

    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        CommonTab ct = new CommonTab();
        EnvironmentTab environmentTab = new EnvironmentTab();
        ILaunchConfigurationTab tabs[] = new ILaunchConfigurationTab[] { 
                new AngularCLIProjectServerMainTab(),
                new AngularCLIProjectServerBrowserTab(),
                environmentTab, ct };
        setTabs(tabs);
    }

}
