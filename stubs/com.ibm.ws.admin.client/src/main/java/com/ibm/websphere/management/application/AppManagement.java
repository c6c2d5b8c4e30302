/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.exception.AdminException;

import java.util.Hashtable;

/** Application management operations of a server. */
public interface AppManagement {

	void installApplication(String earPath, String appName, Hashtable<?, ?> options, String workspaceId)
			throws AdminException;

	void uninstallApplication(String appName, Hashtable<?, ?> options, String workspaceId) throws AdminException;

	String startApplication(String appName, String target, Hashtable<?, ?> options, String workspaceId)
			throws AdminException;

	String stopApplication(String appName, String target, Hashtable<?, ?> options, String workspaceId)
			throws AdminException;

	/** Updates (part of) an installed application from the content at contentPath. */
	void updateApplication(String appName, String contentUri, String contentPath, String contentType,
			String contentOperation, Hashtable<?, ?> options, String workspaceId) throws AdminException;

	boolean checkIfAppExists(String appName, Hashtable<?, ?> options, String workspaceId) throws AdminException;
}
