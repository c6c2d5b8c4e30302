package com.privavik.eclipse.blue.websphere.v85;

import com.privavik.eclipse.blue.websphere.v80.IWebSphere80Constants;

/**
 * Constants for WebSphere 8.5: the admin client jars of an 8.5 install; launching uses the 8.0
 * settings.
 */
public interface IWebSphere85Constants extends IWebSphere80Constants {

	/**
	 * The 8.0 layout with the 8.5 runtime jars. The admin client jar comes second: the admin class
	 * loader looks into it for the ASM classes it bundles.
	 */
	public static final String[] ADMIN_CLIENT_JARS = new String[] {
		"lib/bootstrap.jar",
		"runtimes/com.ibm.ws.admin.client_8.5.0.jar",
		"runtimes/com.ibm.ws.ejb.thinclient_8.5.0.jar",
		"runtimes/com.ibm.ws.orb_8.5.0.jar",
		"plugins/com.ibm.ws.security.crypto.jar",
		"java/jre/lib/ibmjgssprovider.jar",
		"java/jre/lib/ibmorb.jar",
		"java/jre/lib/ibmcfw.jar",
		"lib/j2ee.jar"};
}
