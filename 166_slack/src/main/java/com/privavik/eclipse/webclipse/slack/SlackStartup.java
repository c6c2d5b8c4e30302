/*
 * Defers the silent reconnect until five seconds after workbench startup.
 */
package com.privavik.eclipse.webclipse.slack;

import org.eclipse.ui.IStartup;

public class SlackStartup implements IStartup {
    public void earlyStartup() {
        new StartupJob("Preparing Eclipse Code Sharing...").schedule(5000);
    }
}
