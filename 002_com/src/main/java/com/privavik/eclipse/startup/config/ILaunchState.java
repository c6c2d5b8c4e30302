package com.privavik.eclipse.startup.config;

import com.privavik.eclipse.code.core.common.PrivavikProduct;

/**
 * Interface for various startup/launch state configuration
 * values which are used for controlling the appearance of a custom
 * startup dialog.
 */
public interface ILaunchState {

    /**
     * The latest welcome flow version. 
     */
    public static final int CURRENT_WELCOME_FLOW_VERSION = 3;

    /**
     * @return whether the enhanced startup (the new welcome flow/dialog) is allowed to work
     * in this configuration / scenario.
     */
    public boolean isEnhancedStartupEnabled();

    /**
     * @return the current workspace selection state (e.g. whether the workspace was provided via a startup parameter).
     */
    public WorkspaceSelectionState getWorkspaceSelectionState();

    /**
     * @return the product for the current launch
     */
    public PrivavikProduct getProduct();

    /**
     * @return true if the current install / product is standalone.
     */
    public boolean isStandalone();

    /**
     * @return the IDE launch count (e.g. how many times the product has been launched)
     */
    public int getLaunchCount();

    /**
     * @return the current install/update state of the IDE
     */
    public InstallState getInstallState();

    /**
     * @return true if this specific feature is installed, false otherwise.
     */
    public boolean isInstalled(PrivavikFeature feature);

    /**
     * @return the launch count for this feature
     */
    public int getLaunchCount(PrivavikFeature feature);

    /**
     * @return true if the feature has been updated since the last time it was launched.
     */
    public boolean isUpdated(PrivavikFeature feature);

    /**
     * @return the version of the welcome flow that was last shown
     */
    public int getWelcomeFlowVersionShown();

    /**
     * @return true if release notes are available
     */
    public boolean hasReleaseNotes();

    /**
     * Overwrite the previous feature version values and launch counters with the current ones.
     */
    public void persistUpdatedLaunchCounts();

}
