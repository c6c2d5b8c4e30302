package com.privavik.eclipse.startup.config;

/**
 * Interface for various startup/launch configuration
 * values which are used for controlling the appearance of a custom
 * startup dialog.
 */
public interface IStartupDialogConfig extends IWelcomeDialogConfig {

    /**
     * @return true if the classic workbench startup should be used, false otherwise
     */
    public boolean showClassicDialog();

    /**
     * @return the popup to show in the workbench
     */
    public WorkbenchPopup getWorkbenchPopup();

    /**
     * @return the launch state for the custom dialog.
     */
    public ILaunchState getLaunchState();

}
