/*
 * Starts a Chrome debug session for a Node.js project server, but only when the Chrome debugger
 * extension is installed and enabled. If it is not, a notification offers a "Manage Extensions"
 * command, and choosing it opens the extensions manager editor on the UI thread. If it is, a node
 * script launch shortcut is run on the UI thread with the CHROME debug type and a configuration
 * processor built from the server and its port. Failures in either path are logged rather than
 * thrown.
 */
package com.privavik.eclipse.code.localwebserver.ui.server;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;
import com.privavik.eclipse.code.debug.ui.NodeScriptLaunchShortcut;
import com.privavik.eclipse.code.localwebserver.LocalWebServerCorePlugin;
import com.privavik.eclipse.code.localwebserver.server.LaunchConfigurationProcesor;
import com.privavik.eclipse.code.server.ui.IActionDelegate;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.extensions.CodeMixExtensionsManagerEditor;
import com.privavik.eclipse.code.ui.extensions.CodeMixExtensionsManagerEditorInput;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.INotificationHandle;
import com.privavik.eclipse.notifications.NotificationManager;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

public class DebugInChromeActionDelegate implements IActionDelegate {

    /**
     * Command shown in the notification; its id and label are the same string, and the id is what
     * the future callback compares against. setLabel is ignored.
     */
    private IMessageCommand manageCommand = new IMessageCommand() {

        @Override
        public void setLabel(String label) {
        }

        @Override
        public String getLabel() {
            return "Manage Extensions";
        }

        @Override
        public String getId() {
            return "Manage Extensions";
        }
    };

    public void launchChromeDebug(final INodejsProjectServer server, String mode) {
        InstalledExtension installedExtension = ExtensionsService.getInstance()
                .getInstalledExtensionById("msjsdiag.debugger-for-chrome", false);
        if (installedExtension == null || !installedExtension.isEnabled()) {
            INotificationHandle handle = NotificationManager.getInstance().show(3, null,
                    "Debugger for Chrome extension is not installed or not enabled.",
                    new IMessageCommand[] { manageCommand });
            // The callback only acts on the manage command, and it posts its UI work to the
            // display thread because opening an editor needs the UI thread.
            handle.getCommandFuture().thenAccept(action -> {
                if ("Manage Extensions".equals(action.getId())) {
                    Display display = Display.getDefault();
                    // Skipped when no usable display exists, so the choice then has no effect.
                    if (display != null && !display.isDisposed()) {
                        display.asyncExec(() -> {
                            try {
                                IWorkbenchPage page = PlatformUIUtil.getActivePage();
                                IEditorPart editor = page.openEditor(CodeMixExtensionsManagerEditorInput.INSTANCE,
                                        CodeMixExtensionsManagerEditor.EDITOR_ID);
                                editor.setFocus();
                            } catch (Exception e) {
                                // Any failure, including a missing active page, is logged through
                                // the shared UI plug-in instead of being thrown.
                                CodeUI.getDefault().log("Could not open extensions manager", e);
                            }
                        });
                    }
                }
            });
            // No launch is attempted while the extension is missing or disabled.
            return;
        }

        Display.getDefault().asyncExec(() -> {
            try {
                @SuppressWarnings("restriction")
                NodeScriptLaunchShortcut shortcut = new NodeScriptLaunchShortcut();
                // The processor gets the server and its port so the launch configuration can
                // target that running server.
                shortcut.doLaunch(null, mode, server.getProject(), CodeMixDebugType.CHROME,
                        new LaunchConfigurationProcesor(server, server.getPort()));
            } catch (IOException | CoreException e) {
                LocalWebServerCorePlugin.getDefault().log(e);
            }
        });
    }
}
