/*
 * Schedules the hidden startup job five seconds after workbench early startup.
 */
package com.privavik.eclipse.code.slack;

import org.eclipse.ui.IStartup;

/**
 * Initiates Slack connection startup.
 */
public class SlackStartup implements IStartup {

	public void earlyStartup() {
		StartupJob job = new StartupJob("Preparing Eclipse Code Sharing...");
		job.schedule(5000);
	}

}
