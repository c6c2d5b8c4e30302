// Stand-in for WTP's Web Services Explorer (org.eclipse.wst.ws.explorer, served by no registry): the command that
// starts the explorer, a web application that WTP serves from an embedded web server and shows in a browser. That
// application is not rebuilt here: the command starts nothing and answers that the explorer is not installed.
package org.eclipse.wst.ws.internal.explorer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WSExplorerLauncherCommand {

	public static final String PLUGIN_ID = "org.eclipse.wst.ws.explorer"; //$NON-NLS-1$

	/** Starts the explorer; the status tells whether it was started. */
	public IStatus execute() {
		return new Status(IStatus.ERROR, PLUGIN_ID, "The Web Services Explorer is not installed."); //$NON-NLS-1$
	}
}
