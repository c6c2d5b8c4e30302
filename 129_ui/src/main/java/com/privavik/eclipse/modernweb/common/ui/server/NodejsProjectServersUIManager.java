/*
 * Static entry points that forward image lookup and server editing to the shared
 * NodejsProjectServersUIManagerImpl instance, so callers never reach into the internal package.
 */
package com.privavik.eclipse.modernweb.common.ui.server;

import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerType;
import com.privavik.eclipse.modernweb.common.ui.server.internal.NodejsProjectServersUIManagerImpl;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class NodejsProjectServersUIManager {
	
	public static Image getImage(INodejsProjectServerType serverType)
	{
		return NodejsProjectServersUIManagerImpl.getInstance().getImage(serverType);
	}
	
	public static Image getImage(INodejsProjectServer server)
	{
		return NodejsProjectServersUIManagerImpl.getInstance().getImage(server);
	}
	
	/**
	 * The launch mode string is handed through unchanged to the implementation.
	 */
	public static void editNodejsServer(INodejsProjectServer server, Shell shell, String launchMode)
	{
		NodejsProjectServersUIManagerImpl.getInstance().editNodejsServer(server, shell, launchMode);
	}
	
}
