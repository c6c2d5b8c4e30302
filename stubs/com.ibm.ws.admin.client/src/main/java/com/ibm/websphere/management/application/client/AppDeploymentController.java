/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.websphere.management.application.client;

import java.util.Hashtable;

/** Reads an archive's install tasks; reading archives needs the WebSphere admin client. */
public abstract class AppDeploymentController {

	public static AppDeploymentController readArchive(String earPath, Hashtable<?, ?> preferences)
			throws AppDeploymentException {
		throw new AppDeploymentException("The WebSphere admin client is not installed; cannot read " + earPath);
	}

	public abstract AppDeploymentTask getFirstTask();

	public abstract AppDeploymentTask getNextTask();

	public abstract void saveAndClose() throws AppDeploymentException;

	@SuppressWarnings("rawtypes")
	public abstract Hashtable getAppDeploymentSavedResults();
}
