// Stand-in for the EasyStruts library's plug-in class (no registry serves EasyStruts): the workbench access its callers use.
package org.easystruts.eclipse;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class EasyStrutsPlugin {

	private EasyStrutsPlugin() {
	}

	/** The active workbench window; null off the UI thread or when no window is active. */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}
}
