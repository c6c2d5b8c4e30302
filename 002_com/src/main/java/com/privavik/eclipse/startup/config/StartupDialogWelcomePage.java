/*
 * Pages of the startup dialog: the first group for welcome mode, the second for regular pages,
 * whose display order BASIC_PAGES gives.
 */
package com.privavik.eclipse.startup.config;

public enum StartupDialogWelcomePage {
    WELCOME_DEVSTYLE_INSTALL,
    WELCOME_UPGRADE_TO_CI9,
    WELCOME_AIDE_WC_TS_INSTALL,
    WELCOME_AIDE_STANDALONE,
    WELCOME_ME,
    RELEASE_NOTES,
    STYLES,
    JAVA_9_NOTICE,
    
    START,
    LAUNCH,
    WORKSPACE,
    RECENT,
    HOWTO;
    
    /**
     * Public and mutable; StartupDialogConfig copies it before removing START.
     */
    public static StartupDialogWelcomePage[] BASIC_PAGES = new StartupDialogWelcomePage[] {
        START, LAUNCH, WORKSPACE, RECENT, HOWTO 
    };

}
