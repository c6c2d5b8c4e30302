/*
 * Static facade that forwards image lookups for server types and servers, and the editing of a
 * server in a given shell and launch mode, to the singleton NodejsProjectServersUIManagerImpl, so
 * callers need no reference to the internal class.
 */
package com.privavik.eclipse.code.server.ui.server;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.server.ui.server.internal.NodejsProjectServersUIManagerImpl;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class NodejsProjectServersUIManager {


	public static Image getImage(INodejsProjectServerType serverType) {
		return NodejsProjectServersUIManagerImpl.getInstance().getImage(serverType);
	}
	
	public static Image getImage(INodejsProjectServer server) {
		return NodejsProjectServersUIManagerImpl.getInstance().getImage(server);
	}
	
	public static void editNodejsServer(INodejsProjectServer server, Shell shell, String launchMode) {
		NodejsProjectServersUIManagerImpl.getInstance().editNodejsServer(server, shell, launchMode);
	}
}
