package com.privavik.eclipse.ws.xfire.actions;

import com.privavik.eclipse.code.ui.action.LicenseValidatingAction;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.wst.ws.internal.explorer.WSExplorerLauncherCommand;

/**
 * Action that launches the Web Services Explorer (WTP's), the first item of the explorers
 * pulldown.
 */
public class LaunchWSEAction extends LicenseValidatingAction {

	public LaunchWSEAction() {
		setText(Messages.LaunchWSEAction_title);
		setImageDescriptor(XFireCore.getDefault().getImageDescriptor("icons/wsdl_perspective_highlighted.gif")); //$NON-NLS-1$
	}

	/**
	 * Starts the explorer; when it cannot be started the launcher's status is shown.
	 */
	public void basicRun() {
		IStatus status = new WSExplorerLauncherCommand().execute();
		if (!status.isOK())
			ErrorDialog.openError(null, Messages.LaunchWSEAction_title, null, status);
	}
}
