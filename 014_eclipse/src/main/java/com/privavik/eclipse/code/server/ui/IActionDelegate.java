/*
 * Callback for launching Chrome debugging of a Node.js project server in a given launch mode.
 */
package com.privavik.eclipse.code.server.ui;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;

public interface IActionDelegate {

	void launchChromeDebug(INodejsProjectServer server, String launchMode);

}
