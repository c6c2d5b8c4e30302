package com.privavik.eclipse.blue.websphere.admin.proxy.internal;

import java.util.Hashtable;

/**
 * What an install needs from a deployment mode: the application's name, the archive to install and
 * the install options.
 */
public interface IDeploymentConfig {

	String getAppName();

	String getEARLocation();

	Hashtable<String, Object> getConfig();
}
