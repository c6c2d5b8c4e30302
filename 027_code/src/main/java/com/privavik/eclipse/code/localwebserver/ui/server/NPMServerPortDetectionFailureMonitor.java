/*
 * Handles a server-startup timeout by showing a warning dialog on the UI thread that offers to
 * configure the server's listening URL. The message depends on the configuration: if
 * "auto-detect-url" is on (the default), it explains that scanning the output failed; otherwise it
 * names the configured "url" that could not be reached. Choosing the first button opens the server
 * editor in run mode.
 */
package com.privavik.eclipse.code.localwebserver.ui.server;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.npm.server.IServerPortDetectionFailureListener;
import com.privavik.eclipse.code.server.ui.server.NodejsProjectServersUIManager;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class NPMServerPortDetectionFailureMonitor
		implements IServerPortDetectionFailureListener {

	/**
	 * Both texts are shown as is, except that "[URL]" in the second is replaced with the
	 * configured URL.
	 */
	private static final String AUTO_DETECT_FAILED_MESSAGE = "CodeMix has been unable to automatically detect the URL that the server is listening on. This is done by scanning the output for http://(localhost):(port).\n\nIf not detected by the server, you can manually configure the listening URL on this server now.";
	private static final String NO_CONNECT_MESSAGE = "CodeMix has been unable to connect to the URL that has been configured on the server. This is done by attempting to connect to the configured [URL].\n\nIf the hostname or port is wrong, you can reconfigure the listening URL on this server now.";

	@Override
	public void serverStartupTimedOut(INodejsProjectServer server,
			ILaunchConfiguration configuration) {
		// Runs asynchronously on the display thread because dialogs must be created there, while
		// the timeout callback may arrive from another thread.
		Display.getDefault().asyncExec(() -> {
			try {
				String message = NO_CONNECT_MESSAGE;
				if (configuration.getAttribute("auto-detect-url", true)) {
					message = AUTO_DETECT_FAILED_MESSAGE;
				} else {
					message = message.replace("[URL]", configuration.getAttribute(
							"url",
							"http://(localhost):(port)"));
				}

				Shell activeShell = PlatformUIUtil.getActiveShell();
				MessageDialog mc = new MessageDialog(activeShell, "Server Start Timed Out",
						null, message, MessageDialog.WARNING, 0,
						new String[] { "Configure URL", "Cancel" });
				int result = mc.open();
				// Index 0 is "Configure URL"; any other result, including Cancel, does nothing.
				if (result == 0) {
					NodejsProjectServersUIManager.editNodejsServer(server, activeShell, ILaunchManager.RUN_MODE);
				}
			} catch (Exception e) {
				// Any failure while reading attributes or opening the dialogs is logged rather
				// than thrown into the display's event loop.
				CodeCore.getDefault().log(e);
			}
		});
	}
}
