/*
 * Singleton that reacts to Node.js project server state changes by raising the WST Servers view
 * and expanding its server-type nodes, and that offers helpers for server icons and for editing a
 * server's launch configuration. The listener is added in the private constructor, which runs when
 * INSTANCE is created at class initialisation. This means it is registered once per class loading.
 * showServersView hands its widget work to the display thread through asyncExec, so listener
 * callbacks never touch the workbench directly.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal;

import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerType;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServerListenerAdapter;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServersManager;
import com.privavik.eclipse.modernweb.common.ui.ModernWebUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.wst.server.ui.internal.ServerUIPlugin;
import org.eclipse.wst.server.ui.internal.cnf.ServersView2;

public class NodejsProjectServersUIManagerImpl {

    /**
     * Created eagerly, so the server listener is in place as soon as this class is first used.
     */
    private static NodejsProjectServersUIManagerImpl INSTANCE = new NodejsProjectServersUIManagerImpl();

    public static NodejsProjectServersUIManagerImpl getInstance() {
        return INSTANCE;
    }

    private NodejsProjectServersUIManagerImpl() {
        // listen for server state changes
        NodejsProjectServersManager.addServerListener(new NodejsProjectServerListenerAdapter() {

            @Override
            public void serverStateChanged(INodejsProjectServer server) {
                // This is the only caller and always passes true, so the warnOfContentChange
                // branch is not reached from this class.
                showServersView(true);
            }
        });
    }

    private void showServersView(final boolean bringToFront) {
        // are we configured to show servers view on activity?
        if (!ServerUIPlugin.getPreferences().getShowOnActivity()) {
            return;
        }

        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    IWorkbench workbench = ServerUIPlugin.getInstance().getWorkbench();
                    IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
                    // With no active window there is no page to search, so the update is skipped.
                    if (workbenchWindow == null) {
                        return;
                    }
                    IWorkbenchPage page = workbenchWindow.getActivePage();

                    // Find the Servers view
                    IViewPart view = page.findView("org.eclipse.wst.server.ui.ServersView"); //$NON-NLS-1$
                    if (view != null) {
                        if (bringToFront) {
                            page.bringToTop(view);
                        } else {
                            IWorkbenchSiteProgressService wsps = view.getSite()
                                    .getAdapter(IWorkbenchSiteProgressService.class);
                            wsps.warnOfContentChange();
                        }
                        // Expands every known server-type node so that the server whose state
                        // changed is visible in the tree.
                        if (view instanceof ServersView2) {
                            ServersView2 serversView = (ServersView2) view;
                            serversView.getCommonViewer().setExpandedElements(
                                    NodejsProjectServersContentProvider.serverTypes.values().toArray());
                        }
                    }
                } catch (Exception e) {
                    ModernWebUIPlugin.getDefault().log("Error opening Servers view", e); //$NON-NLS-1$
                }
            }
        });
    }

    public Image getImage(INodejsProjectServerType serverType) {
        // A type's icon is the icon of its launch configuration type, as resolved by DebugUITools.
        return DebugUITools.getImage(serverType.getLaunchConfigurationType());
    }

    public Image getImage(INodejsProjectServer server) {
        return getImage(server.getServerType());
    }

    /**
     * The launch group id is built from the mode, e.g. "run" gives
     * "org.eclipse.debug.ui.launchGroup.run".
     */
    public void editNodejsServer(INodejsProjectServer server, Shell shell, String launchMode) {
        int code = DebugUITools.openLaunchConfigurationPropertiesDialog(shell, server.getLaunchConfiguration(),
                new StringBuilder("org.eclipse.debug.ui.launchGroup.").append(launchMode).toString());
        // Only a working copy needs an explicit save, and only after the user pressed OK; a failed
        // save is logged and does not reach the caller.
        if (code == Window.OK && server.getLaunchConfiguration().isWorkingCopy()) {
            try {
                ILaunchConfigurationWorkingCopy copy = (ILaunchConfigurationWorkingCopy) server
                        .getLaunchConfiguration();
                copy.doSave();
            } catch (CoreException e) {
                ModernWebUIPlugin.getDefault().log(e);
            }
        }
    }

}
