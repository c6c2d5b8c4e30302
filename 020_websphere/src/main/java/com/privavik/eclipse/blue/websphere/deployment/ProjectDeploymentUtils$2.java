/*
 * Timer task that reports a failed integrity check and then shuts the application down. The
 * constructor keeps a Status whose message is placed in the alert text. When the timer fires, run
 * builds the message, shows it as an error through UIDelegationUtils.openError and then exits the
 * JVM with status -1.
 */
package com.privavik.eclipse.blue.websphere.deployment;

import com.privavik.eclipse.core.util.UIDelegationUtils;

import java.util.TimerTask;

import org.eclipse.core.runtime.Status;

class ProjectDeploymentUtils$2 extends TimerTask {
	
	private final Status coreSigned;

	ProjectDeploymentUtils$2(Status coreSigned) {
		this.coreSigned = coreSigned;
	}

	public void run() {
		StringBuilder securityMsg= new StringBuilder("SECURITY ALERT:  INTEGRITY CHECK ERROR\n\n");
		securityMsg.append("This product did not pass the MyEclipse integrity check.  ");
		securityMsg.append("This security check is a prerequisite for launch of MyEclipse.  Please reinstall MyEclipse and try again.\n\n");
		securityMsg.append("Specific Error: ");
		securityMsg.append(coreSigned.getMessage());
		securityMsg.append("\n\n");
		securityMsg.append("For additional assistance contact support@vendor.example");
		
		UIDelegationUtils.openError(true, "MyEclipse Security Alert", securityMsg.toString());
		
		System.exit(-1);     
	}
}
