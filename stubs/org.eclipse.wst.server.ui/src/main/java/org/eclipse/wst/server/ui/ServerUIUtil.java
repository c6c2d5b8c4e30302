// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
// The new server wizard offers the server types the plug-ins declare to the server core stand-in.
package org.eclipse.wst.server.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.server.ui.internal.wizard.NewServerWizard;

public final class ServerUIUtil {
	private ServerUIUtil() {
	}

	/**
	 * Opens the wizard that defines a new server for the given module type and version; returns
	 * whether a server was created. When no installed server type runs that module type, it tells
	 * the user so and returns false.
	 */
	public static boolean showNewServerWizard(Shell shell, String typeId, String versionId, String serverTypeId) {
		if (NewServerWizard.getServerTypes(typeId, versionId).length > 0)
			return new WizardDialog(shell, new NewServerWizard(typeId, versionId)).open() == Window.OK;
		MessageDialog.openInformation(shell, "New Server", //$NON-NLS-1$
				"No server type that can run modules of type " + typeId + " is installed."); //$NON-NLS-1$ //$NON-NLS-2$
		return false;
	}

	/**
	 * Opens the wizard that defines a new runtime environment of the given module type and version
	 * (null: any); returns whether a runtime was created. No runtime type is installed, so it tells
	 * the user so and returns false.
	 */
	public static boolean showNewRuntimeWizard(Shell shell, String type, String version) {
		MessageDialog.openInformation(shell, "New Server Runtime Environment", //$NON-NLS-1$
				type == null ? "No server runtime type is installed." //$NON-NLS-1$
						: "No server runtime type that supports " + type + (version == null ? "" : " " + version) + " is installed."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return false;
	}
}
