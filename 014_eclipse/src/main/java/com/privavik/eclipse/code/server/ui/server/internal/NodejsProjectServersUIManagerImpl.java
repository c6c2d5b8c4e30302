/*
 * Wires Node.js project server events to the workbench Servers view and supplies server images and
 * a dialog for editing a server's launch configuration. Creating the single instance registers a
 * listener on NodejsProjectServersManager. Each state change then calls showServersView, which
 * posts its workbench work to the display thread. Images come from the debug UI image of the
 * server type's launch configuration type. editNodejsServer opens the properties dialog and saves
 * a working copy when the user confirms.
 */
package com.privavik.eclipse.code.server.ui.server.internal;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.common.core.node.server.NodejsProjectServerListenerAdapter;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.server.ui.CodeServerUI;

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
	 * Eager creation registers the listener as soon as this class is initialised.
	 */
	private static NodejsProjectServersUIManagerImpl INSTANCE = new NodejsProjectServersUIManagerImpl();

	public static NodejsProjectServersUIManagerImpl getInstance() {
		return INSTANCE;
	}

	private NodejsProjectServersUIManagerImpl() {
		NodejsProjectServersManager
				.addServerListener(new NodejsProjectServerListenerAdapter() {
					@Override
					public void serverStateChanged(INodejsProjectServer server) {
						showServersView(false);
					}
				});
	}

	private void showServersView(final boolean bringToFront) {
		// When the server UI preference for showing the view on activity is off, state changes do
		// nothing here.
		if (!ServerUIPlugin.getPreferences().getShowOnActivity())
			return;

		// Workbench and view access must run on the display thread, so the work is queued with
		// asyncExec rather than run in the listener's thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					IWorkbench workbench = ServerUIPlugin.getInstance()
							.getWorkbench();

					IWorkbenchWindow workbenchWindow = workbench
							.getActiveWorkbenchWindow();
					if (workbenchWindow == null)
						return;

					IWorkbenchPage page = workbenchWindow.getActivePage();
					IViewPart view = page.findView("org.eclipse.wst.server.ui.ServersView");
					if (view != null) {
						// The listener always passes false, so state changes only mark the view's
						// content as changed instead of raising it.
						if (bringToFront) {
							page.bringToTop(view);
						} else {
							IWorkbenchSiteProgressService wsps = view.getSite().getAdapter(
									IWorkbenchSiteProgressService.class);
							wsps.warnOfContentChange();
						}

						// Ensure parent element is expanded
						if (view instanceof ServersView2) {
							((ServersView2) view).getCommonViewer()
									.setExpandedElements(
											new Object[] { "Web Applications" });
						}
					}
				} catch (Exception e) {
					CodeServerUI.getDefault().log("Error opening Servers view",
							e);
				}
			}
		});
	}

	public Image getImage(INodejsProjectServerType serverType) {
		return DebugUITools.getImage(serverType.getLaunchConfigurationType());
	}

	public Image getImage(INodejsProjectServer server) {
		return getImage(server.getServerType());
	}

	public void editNodejsServer(INodejsProjectServer server, Shell shell,
			String launchMode) {
		int fd = DebugUITools.openLaunchConfigurationPropertiesDialog(shell,
				server.getLaunchConfiguration(),
				"org.eclipse.debug.ui.launchGroup." + launchMode);

		// A save happens only after the user confirms with OK, and only when the configuration is
		// a working copy.
		if (fd == Window.OK) {
			if (server.getLaunchConfiguration().isWorkingCopy()) {
				try {
					((ILaunchConfigurationWorkingCopy) server
							.getLaunchConfiguration()).doSave();
				} catch (CoreException e) {
					CodeServerUI.getDefault().log(e);
				}
			}
		}
	}
}
