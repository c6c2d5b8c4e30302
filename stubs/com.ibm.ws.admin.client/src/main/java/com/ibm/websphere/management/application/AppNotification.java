/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.websphere.management.application;

import java.io.Serializable;
import java.util.Hashtable;

/** The user data of an application management notification. */
public class AppNotification implements Serializable {
	private static final long serialVersionUID = 1L;

	public String taskName;
	public String taskStatus;
	public String subtaskName;
	public String message;
	public Hashtable<Object, Object> props = new Hashtable<>();

	@Override
	public String toString() {
		return taskName + " " + taskStatus + (subtaskName != null ? " " + subtaskName : "") + ": " + message;
	}
}
