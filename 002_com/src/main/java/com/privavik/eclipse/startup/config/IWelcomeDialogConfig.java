package com.privavik.eclipse.startup.config;

import java.util.List;

/**
 * Interface for various startup/launch configuration
 * values which are used for controlling the appearance of a custom welcome dialog.
 */
public interface IWelcomeDialogConfig {

    /**
     * @return the main page of the welcome dialog
     */
    public StartupDialogWelcomePage getMainPage();

    /**
     * @return the "regular" style welcome pages
     */
    public List<StartupDialogWelcomePage> getRegularPages();

    /**
     * @return the collection of "welcome" mode pages
     */
    public List<StartupDialogWelcomePage> getWelcomeModePages();

}
