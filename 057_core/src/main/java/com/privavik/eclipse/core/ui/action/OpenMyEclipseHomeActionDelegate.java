/*
 * Opens the home page address, read from the core plugin's resource strings, in
 * MyEclipseWebsiteView when the action runs.
 */
package com.privavik.eclipse.core.ui.action;

import com.privavik.eclipse.core.MyEclipseWebsiteView;
import com.privavik.eclipse.core.ViperCore;

import org.eclipse.jface.action.IAction;

public class OpenMyEclipseHomeActionDelegate extends AbstractActionDelegate {
    public void run(IAction action) {
        MyEclipseWebsiteView.showUrl(ViperCore.getDefault()
                .getResourceString("OpenMyEclipseHomeActionDelegate_link_homewebsite"));
    }
}
