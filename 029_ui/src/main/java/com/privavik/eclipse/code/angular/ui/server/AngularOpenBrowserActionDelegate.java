/*
 * Starts a Chrome debug launch for a Node.js project server, running it on the SWT display thread
 * and logging any launch failure through the Angular core plugin.
 */
package com.privavik.eclipse.code.angular.ui.server;

import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.angular.server.AngularLaunchConfigurationProcesor;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;
import com.privavik.eclipse.code.debug.ui.NodeScriptLaunchShortcut;
import com.privavik.eclipse.code.server.ui.IActionDelegate;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

public class AngularOpenBrowserActionDelegate implements IActionDelegate {

    @Override
    public void launchChromeDebug(INodejsProjectServer server, String mode) {
        // asyncExec queues the launch on the UI thread and returns at once, so callers are not
        // blocked and launch errors never reach them.
        Display.getDefault().asyncExec(() -> {
            try {
                NodeScriptLaunchShortcut shortcut = new NodeScriptLaunchShortcut();
                // The processor gets both the server and the server's port.
                shortcut.doLaunch(null, mode, server.getProject(), CodeMixDebugType.CHROME,
                        new AngularLaunchConfigurationProcesor(server, server.getPort()));
            } catch (IOException | CoreException e) {
                AngularCorePlugin.getDefault().log(e);
            }
        });
    }
}
