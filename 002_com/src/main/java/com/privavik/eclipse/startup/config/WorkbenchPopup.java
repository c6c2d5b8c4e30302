/*
 * Popups after startup; StartupDialogConfig returns RELEASE_NOTES or null.
 */
package com.privavik.eclipse.startup.config;

public enum WorkbenchPopup {
    RELEASE_NOTES;
}
