/*
 * Timer task that terminates the whole JVM with status -1 when run.
 */
package com.privavik.eclipse.blue.websphere.deployment;

import java.util.TimerTask;

class ProjectDeploymentUtils$1 extends TimerTask {
	public void run() {
		System.exit(-1); 
	}
}
