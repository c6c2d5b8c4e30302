/*
 * Fixed startup dialog configuration: LAUNCH as main page, the five basic pages in order, and no
 * welcome-mode pages.
 */
package com.privavik.eclipse.startup.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SimpleWelcomeDialogConfig implements IWelcomeDialogConfig {

	private StartupDialogWelcomePage[] BASIC_PAGES = new StartupDialogWelcomePage[] {
		    StartupDialogWelcomePage.START,
	        StartupDialogWelcomePage.LAUNCH,
	        StartupDialogWelcomePage.WORKSPACE,
	        StartupDialogWelcomePage.RECENT,
	        StartupDialogWelcomePage.HOWTO 
    };

    @Override
    public StartupDialogWelcomePage getMainPage() {
    	return StartupDialogWelcomePage.LAUNCH;
    }

    @Override
    public List<StartupDialogWelcomePage> getRegularPages() {
        // Arrays.asList gives a fixed-size view over this instance's array: add or remove throws,
        // and set writes through to the array.
        return Arrays.asList(BASIC_PAGES);
    }

    @Override
    public List<StartupDialogWelcomePage> getWelcomeModePages() {
        return Collections.emptyList();
    }
}
