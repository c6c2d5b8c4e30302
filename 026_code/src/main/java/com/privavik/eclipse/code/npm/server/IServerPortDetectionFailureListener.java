/*
 * Callback interface that receives a project server and its launch configuration when that
 * server's startup timed out.
 */
package com.privavik.eclipse.code.npm.server;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;

import org.eclipse.debug.core.ILaunchConfiguration;

public interface IServerPortDetectionFailureListener {
	
	void serverStartupTimedOut(INodejsProjectServer server,
			ILaunchConfiguration launchConfiguration);
}
