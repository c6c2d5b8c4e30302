/*
 * Supplies the Browser tab of the Angular CLI server launch dialog by reusing the JavaScript app
 * main tab, limited to the web-app-browser delegate. Validation is relaxed: a configuration
 * without the browser attribute always passes, and only one that sets it goes through the
 * inherited checks.
 */
package com.privavik.eclipse.modernweb.angular2.ui.server;

import com.privavik.eclipse.javascript.debug.ui.launching.LaunchingDelegateType;
import com.privavik.eclipse.javascript.debug.ui.launching.internal.JSAppMainTab;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.graphics.Image;

public class AngularCLIProjectServerBrowserTab extends JSAppMainTab {

	public AngularCLIProjectServerBrowserTab() {
		super(new LaunchingDelegateType[] { LaunchingDelegateType.WEB_APP_BROWSER } );
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
        try {
            // A null browser attribute means no browser launch is configured, so the inherited
            // checks are skipped; if reading it fails, the error is logged and the inherited
            // checks decide.
            if (launchConfig.getAttribute(LaunchingDelegateType.WEB_APP_BROWSER.getLaunchConfigAttribute(), (String) null) == null)
                return true;
        } catch (CoreException e) {
            Angular2UIPlugin.getDefault().log(e);
        }
        return super.isValid(launchConfig);
	}

    @Override
    public String getName() {
        return "Browser";
    }
    
    @Override
    public Image getImage() {
        return Angular2UIPlugin.getDefault().getImage("icons/web.png");
    }
}
